/*
 * Shows a history list in which HistoryItemWrapper rows are either history entries or banner ads.
 * Each wrapper's type decides the view type, which chooses the layout and holder in
 * onCreateViewHolder and what onBindViewHolder does. Ad holders create and load their banner once,
 * when they are built. Entry holders show the detected source language, the target language and
 * the date, and load the preview image on a background thread, posting it back only if the holder
 * still shows the same image. Taps and long presses on entries reach HistoryAdapterListener as the
 * wrapper itself.
 */
package photo.translate.camera.translator.travel.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.translator.CTranslator;

public class HistoryAdapterAd extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private final LayoutInflater inflater;
    private final Context context;
    private final HistoryAdapterListener historyAdapterListener;



    /**
     * Plain list in insertion order; positions map directly to rows, and ad and entry wrappers
     * share the same index range.
     */
    private final ArrayList<HistoryItemWrapper> historyList;


    public HistoryAdapterAd(Context context, HistoryAdapterListener listener) {

        this.context = context;
        this.historyAdapterListener = listener;


        inflater = LayoutInflater.from(context);

        historyList = new ArrayList<>();

    }




    /**
     * The banner is built in the constructor rather than in bind, so each ad holder requests an ad
     * once, and rebinding it to another ad row keeps the banner it already has.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {
        protected AdView mAdView;

        public ViewHolderAd(View itemView) {
            super(itemView);

            LinearLayout adContainer = itemView.findViewById(R.id.ad_view);

            String strAdUnitID = context.getString(R.string.banner_ad_unit_id);


            mAdView = new AdView(context);
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(strAdUnitID);
            adContainer.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            // Loads a medium rectangle banner into the ad_view container with the unit id from
            // resources.
            mAdView.loadAd(adRequest);

        }

    }



    private class ViewHolder extends RecyclerView.ViewHolder {


        protected CircleImageView imgPreview;
        protected TextView fromLang;
        protected TextView toLang;
        protected TextView dtCreated;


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

                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return true;
                        // Ad rows have no click listeners, so every wrapper passed to the listener
                        // here is an entry wrapper.
                        HistoryItemWrapper wrapper = historyList.get(pos);

                        historyAdapterListener.onLongClick(wrapper);
                    }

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
                        HistoryItemWrapper wrapper = historyList.get(pos);

                        historyAdapterListener.onClick(wrapper);
                    }
                }
            });


        }





    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The view type comes from getItemViewType, which is the wrapper's type, so TYPE_NORMAL
        // and TYPE_AD choose the layout and holder class.
        switch (viewType) {
            case HistoryItemWrapper.TYPE_NORMAL:
                View viewNormal = inflater.inflate(R.layout.history_item, parent, false);

                holder = new ViewHolder(viewNormal);
                break;
            case HistoryItemWrapper.TYPE_AD:
                View adView = inflater.inflate(R.layout.history_item_ad, parent, false);

                holder = new ViewHolderAd(adView);
                break;


        }




        return holder;
    }


    /**
     * Only for TYPE_NORMAL rows; it reads the wrapped HistoryEntry, which is set only by the entry
     * constructor of HistoryItemWrapper.
     */
    protected void onNormalBindViewHolder(final ViewHolder holder, int position) {
        HistoryItemWrapper wrapper = historyList.get(position);

        HistoryEntry item = wrapper.getItem();


        String sourceLang = item.getFrom_lang();
        String targetLang = item.getTo_lang();
        Uri uri = Uri.parse(item.getPreview_translated_uri());

        new CTranslator.Language(sourceLang);
        CTranslator.Language toLang = new CTranslator.Language(targetLang);

        String targetText = toLang.toString();


        // Source language is shown as the detected one
        String detectedLang = wrapper.getDetectedLanguage();

        // Shows the wrapper's detected language instead of the entry's stored source language; if
        // none was set, this is built from "und".
        String sourceLangText = (new CTranslator.Language(detectedLang)).toString();


        holder.fromLang.setText(sourceLangText);
        holder.toLang.setText(targetText);

        String strDate = DateUtils.getRelativeTimeSpanString(
                item.getCreateDate().getTime(),
                Calendar.getInstance().getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();


        // The date is set only when the inflated layout has the dtCreated view.
        if (holder.dtCreated != null)
            holder.dtCreated.setText(strDate);




        // Load the preview off the UI thread; it shows only if the holder still shows this entry,
        // as a recycled holder may be bound to another one by then
        holder.imgPreview.setImageDrawable(null);
        // The tag marks which image this holder is waiting for: if the holder is bound to entry A,
        // then recycled and bound to B before A's image is decoded, the tag is now B's URI and A's
        // bitmap is dropped.
        holder.imgPreview.setTag(uri);
        new Thread(() -> {
            try {
                // The result is posted through the context cast to Activity, so previews appear
                // only when the adapter was built with an Activity; any failure, including that
                // cast, is caught and leaves the image empty.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

                ((Activity)context).runOnUiThread(() -> {
                    if (uri.equals(holder.imgPreview.getTag()))
                        holder.imgPreview.setImageBitmap(bitmap);
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        }).start();



    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Ad rows need no binding, since their holder already loaded its banner when it was
        // created.
        switch (holder.getItemViewType()) {
            case HistoryItemWrapper.TYPE_NORMAL:
                onNormalBindViewHolder((ViewHolder) holder, position);
            break;

            case HistoryItemWrapper.TYPE_AD:
                break;

        }

    }



    @Override
    public int getItemViewType(int position) {
        // The row's view type is its wrapper's TYPE_NORMAL or TYPE_AD value.
        return historyList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public void addAll(Collection<HistoryItemWrapper> historyCollection) {

        // Appends the wrappers after the existing ones in their given order; no notify call is
        // made here.
        historyList.addAll(historyCollection);

    }


    public void clearAll() {
        historyList.clear();

        notifyDataSetChanged();

    }

    public interface HistoryAdapterListener {
        void onClick(HistoryItemWrapper item);

        void onLongClick(HistoryItemWrapper item);
    }

    public void deleteItem(HistoryItemWrapper item) {
        // Removes the first wrapper equal to the given one; no notify call is made here.
        historyList.remove(item);
    }
}
