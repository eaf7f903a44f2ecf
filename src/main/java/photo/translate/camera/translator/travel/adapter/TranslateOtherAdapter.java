/*
 * Lists alternative translations, ordered with the highest confidence first, and lets the user
 * pick one. A tap sets exactly the tapped item as selected, clears the rest, redraws every row and
 * then reports that item to the delegate. Selection lives in the items themselves, and the
 * selected row gets a highlighted border. TranslateTextItem does not override equals, so two items
 * count as the same only if they are the same instance.
 */
package photo.translate.camera.translator.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.Collection;

import photo.translate.camera.translator.travel.R;

public class TranslateOtherAdapter extends RecyclerView.Adapter<TranslateOtherAdapter.ViewHolder> {

  private Context context;
  private ItemEvents delegate;
  private LayoutInflater inflater;

  /**
   * Sorted by conf, descending; the callback bound to this adapter notifies the view on add.
   */
  private SortedList<TranslateTextItem> origList;

  public TranslateOtherAdapter(Context pContext) {
    context = pContext;
    inflater = LayoutInflater.from(context);
    origList = new SortedList<>(TranslateTextItem.class,
        new SortedListAdapterCallback<TranslateTextItem>(this) {
          @Override
          public int compare(TranslateTextItem o1, TranslateTextItem o2) {
            // Arguments are reversed to sort descending: conf 0.9 comes before 0.4. Distinct items
            // with equal conf both stay in the list.
            return Float.compare(o2.getConf(), o1.getConf());
          }

          @Override
          public boolean areContentsTheSame(TranslateTextItem oldItem, TranslateTextItem newItem) {
            // Identity comparison: re-adding the same instance is treated as unchanged and does
            // not redraw its row.
            return oldItem.equals(newItem);
          }

          @Override
          public boolean areItemsTheSame(TranslateTextItem item1, TranslateTextItem item2) {
            return item1.equals(item2);
          }
        });
  }

  @NonNull
  @Override
  public TranslateOtherAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v = inflater.inflate(R.layout.tr_other_item, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(@NonNull final TranslateOtherAdapter.ViewHolder holder, final int position) {
    TranslateTextItem item = origList.get(position);

    holder.tvText.setText(item.getTrText());

    // Each bind sets one of the two backgrounds, so recycled rows don't keep a stale highlight.
    if (item.isSelected()) {
      holder.rlBorder.setBackgroundResource(R.drawable.tr_button_bg);
    } else {
      holder.rlBorder.setBackgroundResource(R.drawable.tr_chooser_bg);
    }
  }

  @Override
  public int getItemCount() {
    return origList.size();
  }

  public void setDelegate(ItemEvents delegate) {
    this.delegate = delegate;
  }

  public void addAll(Collection<TranslateTextItem> items) {
    origList.addAll(items);
  }

  public void add(TranslateTextItem item) {
    origList.add(item);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout rlBorder;
    TextView tvText;

    ViewHolder(View itemView) {
      super(itemView);

      rlBorder = itemView.findViewById(R.id.rlBorder);
      tvText = itemView.findViewById(R.id.tvText);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // With NO_POSITION (-1) the loop clears every selection, and the range check below skips
          // the delegate.
          int position = getAdapterPosition();

          // With three items and a tap on index 1, items 0 and 2 become unselected and item 1
          // selected.
          for (int i = 0; i < origList.size(); i++) {
            if (i != position) {
              origList.get(i).setSelected(false);
            } else {
              origList.get(i).setSelected(true);
            }
          }
          // setSelected changes items directly, bypassing SortedList, so the rows must be redrawn
          // here.
          notifyDataSetChanged();

          // Runs after the selection update, so the reported item is already marked selected.
          if (delegate != null) {
            if (position >= 0 && position < origList.size()) {
              TranslateTextItem item = origList.get(position);
              delegate.OnClicked(item);
            }
          }
        }
      });
    }
  }

  /**
   * Holds one candidate translation: the text shown in the row, a confidence used only for
   * ordering, a selection flag and a second text this adapter never shows.
   */
  public static class TranslateTextItem {

    private boolean isSelected = false;
    private String trText = "";
    private String resText = "";
    private float conf = 0;

    public TranslateTextItem(boolean pIsSelected, float pConf, String pText, String pResText) {
      isSelected = pIsSelected;
      trText = pText;
      conf = pConf;
      resText = pResText;
    }

    public boolean isSelected() {
      return isSelected;
    }

    public String getTrText() {
      return trText;
    }

    public float getConf() {
      return conf;
    }

    public void setSelected(boolean selected) {
      isSelected = selected;
    }

    public void setTrText(String trText) {
      this.trText = trText;
    }

    /**
     * Changing conf on an item already in the list does not move it, so the list is no longer
     * ordered by conf.
     */
    public void setConf(float conf) {
      this.conf = conf;
    }

    public String getResText() {
      return resText;
    }

    public void setResText(String resText) {
      this.resText = resText;
    }
  }

  public interface ItemEvents {

    void OnClicked(TranslateTextItem item);
  }
}
