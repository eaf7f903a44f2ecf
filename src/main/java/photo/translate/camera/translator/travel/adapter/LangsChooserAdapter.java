/*
 * Shows a list of languages in a RecyclerView, kept sorted by display name, and reports which
 * language the user taps. Each row gets a flag drawable looked up by name from the English display
 * name, plus the localized name. The SortedList's callback is bound to this adapter, so add,
 * remove and clear calls notify the RecyclerView themselves. A tap reads the holder's current
 * position from the same list and passes that language to the delegate.
 */
package photo.translate.camera.translator.travel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LangsChooserAdapter extends RecyclerView.Adapter<LangsChooserAdapter.ViewHolder> {

  private Context context;
  private LayoutInflater inflater;
  private Resources resources;

  private LangListEvents delegate = null;

  /**
   * Ordered by compare below; equal items decide whether an add inserts a new row or replaces one.
   */
  private SortedList<CTranslator.Language> origList;

  public LangsChooserAdapter(Context pContext) {
    context = pContext;
    inflater = LayoutInflater.from(context);
    resources = context.getResources();
    origList = new SortedList<>(CTranslator.Language.class,
        new SortedListAdapterCallback<CTranslator.Language>(this) {
          @Override
          public int compare(CTranslator.Language o1, CTranslator.Language o2) {
            // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zulu" sorts
            // before "afrikaans".
            return o1.getDisplayName().compareTo(o2.getDisplayName());
          }

          @Override
          public boolean areContentsTheSame(CTranslator.Language oldItem, CTranslator.Language newItem) {
            return oldItem.equals(newItem);
          }

          @Override
          public boolean areItemsTheSame(CTranslator.Language item1, CTranslator.Language item2) {
            // An added language that compares equal to and equals one already present replaces it
            // rather than adding a duplicate row.
            return item1.equals(item2);
          }
        });
  }

  @NonNull
  @Override
  public LangsChooserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v = inflater.inflate(R.layout.lang_list_item, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
    final CTranslator.Language curItem = origList.get(position);

    // For example, an English name "French" gives "flag_french"; Locale.ENGLISH keeps the
    // lowercasing independent of the device locale.
    final String flagName = "flag_" + curItem.getDisplayName_EN().toLowerCase(Locale.ENGLISH);


    // getIdentifier returns 0 when no drawable of that name exists in this package.
    int resId = resources.getIdentifier(flagName, "drawable", context.getPackageName());

    holder.langFlag.setImageResource(resId);
    holder.langName.setText(curItem.getDisplayName());
  }

  /**
   * While no delegate is set, row taps do nothing.
   */
  public void setDelegate(LangsChooserAdapter.LangListEvents delegate) {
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
    origList.remove(item);
  }

  /**
   * Inner, not static, so the click handler can read delegate and origList.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    ImageView langFlag;
    TextView langName;

    ViewHolder(View itemView) {
      super(itemView);

      langFlag = itemView.findViewById(R.id.langFlag);
      langName = itemView.findViewById(R.id.langName);

      // Set once per holder; the item is resolved at tap time, so rebinding to another position
      // needs no new listener.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (delegate != null) {
            int index = getAdapterPosition();
            // NO_POSITION means the row was removed or a layout update is pending, so there is no
            // item to report.
            if (index == RecyclerView.NO_POSITION) return;
            CTranslator.Language item = origList.get(index);
            delegate.onClick(item);
          }
        }
      });
    }
  }

  public interface LangListEvents {
    void onClick(CTranslator.Language item);
  }
}
