/*
 * Shows history entries in a RecyclerView, newest first, with a language pair, a relative creation
 * time and a preview image for each. Entries are kept in a SortedList whose
 * SortedListAdapterCallback passes inserts, removals and moves on to this adapter, so addAll and
 * deleteItem refresh the list without any extra notify call. Each ViewHolder turns taps and long
 * presses into HistoryAdapterListener calls for the entry at its current position.
 * onBindViewHolder decodes the preview image synchronously while binding.
 */
package photo.translate.camera.translator.travel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.translator.CTranslator;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {


    private static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private final LayoutInflater inflater;
    private final Context context;
    private final HistoryAdapterListener historyAdapterListener;
    /**
     * Holds the entries in sorted order; positions used for binding and clicks index into it
     * directly.
     */
    private final SortedList<HistoryEntry> historyEntrySortedList;

    public HistoryAdapter(Context context, HistoryAdapterListener listener) {

        this.context = context;
        this.historyAdapterListener = listener;

        inflater = LayoutInflater.from(context);


        // Newest entries first
        historyEntrySortedList = new SortedList<HistoryEntry>(HistoryEntry.class, new SortedListAdapterCallback<HistoryEntry>(HistoryAdapter.this) {
            @Override
            public int compare(HistoryEntry item1, HistoryEntry item2) {
                // The arguments are reversed to sort in descending order: for entries created at
                // 10:00 and 11:00, compare(10:00 entry, 11:00 entry) is positive, so the 11:00
                // entry comes first.
                return (item2.getCreateDate().compareTo(item1.getCreateDate()));
            }


            @Override
            public boolean areContentsTheSame(HistoryEntry oldItem, HistoryEntry newItem) {
                // Both checks rely on HistoryEntry.equals; the SortedList treats an entry equal to
                // one it already holds as that same item instead of a new row.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(HistoryEntry item1, HistoryEntry item2) {
                return item1.equals(item2);
            }




        });

    }



    public class ViewHolder extends RecyclerView.ViewHolder {


        CircleImageView imgPreview;
        TextView fromLang;
        TextView toLang;
        TextView dtCreated;


        /**
         * Click listeners are attached once per holder and look up the entry when they fire, so
         * they stay correct after the holder is bound to another position.
         */
        ViewHolder(View convertView) {
            super(convertView);

            imgPreview = itemView.findViewById(R.id.imgPreview);
            fromLang = itemView.findViewById(R.id.fromLang);
            toLang = itemView.findViewById(R.id.toLang);
            dtCreated = itemView.findViewById(R.id.dtCreated);


            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (historyAdapterListener != null) {

                        // NO_POSITION is returned while the holder's item is being removed or the
                        // layout is pending; the event is then ignored.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return true;
                        HistoryEntry item = historyEntrySortedList.get(pos);

                        historyAdapterListener.onLongClick(item);
                    }

                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }


            });
            // Handle item click
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (historyAdapterListener != null) {

                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        HistoryEntry item = historyEntrySortedList.get(pos);

                        historyAdapterListener.onClick(item);
                    }
                }
            });


        }





    }


    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = inflater.inflate(R.layout.history_item, parent, false);


        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.ViewHolder holder, int position) {
        // Fills a recycled holder completely, including a cleared image on failure, so no view
        // keeps data from a previous entry.
        HistoryEntry item = historyEntrySortedList.get(position);

        String sourceLang = item.getFrom_lang();
        String targetLang = item.getTo_lang();
        Uri uri = Uri.parse(item.getPreview_translated_uri());

        // Builds Language objects from the stored codes only to get their display text through
        // toString.
        CTranslator.Language fromLang = new CTranslator.Language(sourceLang);
        CTranslator.Language toLang = new CTranslator.Language(targetLang);

        String sourceText = fromLang.toString();
        String targetText = toLang.toString();

        holder.fromLang.setText(sourceText);
        holder.toLang.setText(targetText);


        // The time is shown relative to now with minute resolution; for example, an entry created
        // five minutes ago shows as "5 minutes ago" in an English locale.
        String strDate = DateUtils.getRelativeTimeSpanString(
                item.getCreateDate().getTime(),
                Calendar.getInstance().getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();

        holder.dtCreated.setText(strDate);



        try {
            // Decodes the full image on the UI thread during binding; any failure, such as a
            // missing file, falls through to the catch.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

            holder.imgPreview.setImageBitmap(bitmap);


        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the image keeps a recycled holder from showing another entry's preview.
            holder.imgPreview.setImageDrawable(null);
        }


    }


    @Override
    public int getItemCount() {
        return historyEntrySortedList.size();
    }

    /**
     * Each entry is inserted at its sorted position, and the callback reports the inserted rows to
     * the RecyclerView.
     */
    public void addAll(Collection<HistoryEntry> historyCollection) {

        historyEntrySortedList.addAll(historyCollection);

    }


    public void clearAll() {
        // The SortedList reports its removals on its own; notifyDataSetChanged then redraws the
        // whole list.
        historyEntrySortedList.clear();
        notifyDataSetChanged();

    }

    public interface HistoryAdapterListener {
        void onClick(HistoryEntry item);

        void onLongClick(HistoryEntry item);
    }

    public void deleteItem(HistoryEntry item) {
        // Finds the entry by the list's comparison and equality rules; the callback then reports
        // the removed row.
        historyEntrySortedList.remove(item);
    }
}
