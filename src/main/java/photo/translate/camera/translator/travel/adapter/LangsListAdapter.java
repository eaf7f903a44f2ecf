/*
 * Shows languages sorted by display name, each with a flag, its localized name and a status icon.
 * The mode is fixed when the adapter is built. In download mode a download icon appears only on
 * languages that can be downloaded, and tapping it reports that language to the delegate.
 * Otherwise every row shows a downloaded icon with no action. List changes go through a SortedList
 * bound to this adapter, so they notify the view themselves.
 */
package photo.translate.camera.translator.travel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.Collection;
import java.util.Locale;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.translator.CTranslator;

public class LangsListAdapter extends RecyclerView.Adapter<LangsListAdapter.ViewHolder> {

  private Context context;
  private LayoutInflater inflater;
  private Resources resources;

  private LangListEvents delegate = null;

  /**
   * Set only by the constructor, so every row of one adapter uses the same mode.
   */
  private boolean isCanDownload = false;

  private SortedList<CTranslator.Language> origList;

  public LangsListAdapter(Context pContext, boolean pCanDownload) {
    this.isCanDownload = pCanDownload;
    context = pContext;
    inflater = LayoutInflater.from(context);
    resources = context.getResources();
    origList = new SortedList<>(CTranslator.Language.class,
        new SortedListAdapterCallback<CTranslator.Language>(this) {
          @Override
          public int compare(CTranslator.Language o1, CTranslator.Language o2) {
            // Case-sensitive comparison: uppercase names sort before lowercase ones.
            return o1.getDisplayName().compareTo(o2.getDisplayName());
          }

          @Override
          public boolean areContentsTheSame(CTranslator.Language oldItem, CTranslator.Language newItem) {
            return oldItem.equals(newItem);
          }

          @Override
          public boolean areItemsTheSame(CTranslator.Language item1, CTranslator.Language item2) {
            // An equal language added again replaces the existing row instead of duplicating it.
            return item1.equals(item2);
          }
        });
  }

  @NonNull
  @Override
  public LangsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v = inflater.inflate(R.layout.lang_list_item, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
    final CTranslator.Language curItem = origList.get(position);

    // Drawable name built from the English name, e.g. "French" gives "flag_french"; getIdentifier
    // below yields 0 if there is no such drawable.
    final String flagName = "flag_" + curItem.getDisplayName_EN().toLowerCase(Locale.ENGLISH);


    int resId = resources.getIdentifier(flagName, "drawable", context.getPackageName());

    holder.langFlag.setImageResource(resId);
    holder.langName.setText(curItem.getDisplayName());
    // Holders are recycled, so each branch sets the icon's visibility explicitly rather than
    // relying on what an earlier bind left.
    if (isCanDownload) {
      if (curItem.isCanDownload()) {
        holder.langIcon.setVisibility(View.VISIBLE);
        holder.langIcon.setImageResource(R.drawable.ic_download_lang);
        // A new listener is attached on every bind so it captures this row's language, replacing
        // the one from the holder's previous item.
        holder.langIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (delegate != null) {
              delegate.OnIconClick(curItem);

            }
          }
        });
      } else {
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned with rows that
        // do show an icon.
        holder.langIcon.setVisibility(View.INVISIBLE);
      }
    } else {
      holder.langIcon.setVisibility(View.VISIBLE);
      holder.langIcon.setImageResource(R.drawable.ic_downloaded);
      // In this mode the icon only marks status, so any listener is removed.
      holder.langIcon.setOnClickListener(null);
    }
  }

  public void setDelegate(LangListEvents delegate) {
    this.delegate = delegate;
  }

  public void clear() {
    origList.clear();
  }

  @Override
  public int getItemCount() {
    return origList.size();
  }

  public void addAll(Collection<CTranslator.Language> pListLang) {
    origList.addAll(pListLang);
  }

  public void addItem(CTranslator.Language item) {
    origList.add(item);
  }

  public void deleteItem(CTranslator.Language item) {
    // Finds the item through compare and areItemsTheSame; if it is not in the list, nothing
    // changes.
    origList.remove(item);
  }

  /**
   * The row itself has no click handler; only the icon reacts, and only in download mode.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    ImageView langFlag;
    TextView langName;
    ImageButton langIcon;

    ViewHolder(View itemView) {
      super(itemView);

      langFlag = itemView.findViewById(R.id.langFlag);
      langName = itemView.findViewById(R.id.langName);
      langIcon = itemView.findViewById(R.id.langIcon);
    }
  }

  public interface LangListEvents {

    void OnIconClick(CTranslator.Language item);
  }
}
