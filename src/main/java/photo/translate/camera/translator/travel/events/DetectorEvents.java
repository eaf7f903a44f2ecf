/*
 * Holds the state of one detection screen (mode, source image URI, text line mode, history flag)
 * and turns its results into stored history rows and redrawn previews. Labels from the vision
 * processor reach whichever LabelDoneEvents is registered, through the listener returned by
 * getLabelDetectorListener. saveOrigBitmap writes the source image to app-private storage and
 * points imageUri at that file, so later history ids are keyed on it. The two history writers run
 * as tasks on the executor from AsyncExecutorUtil, and HistoryEvents callbacks are made from
 * inside those tasks. drawTextHistoryLines repaints stored text lines onto a copy of a bitmap and
 * shows it in the preview.
 */
package photo.translate.camera.translator.travel.events;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.mlkit.vision.label.ImageLabel;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDBDao;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;
import photo.translate.camera.translator.travel.utils.CryptUtils;
import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.FB_TextGraphic;

public class DetectorEvents {
    /**
     * Gets each label list passed to labelDetectorListener, but only while it is the registered
     * instance.
     */
    public interface LabelDoneEvents{
        void OnDoneDetect(List<ImageLabel> labels);
    }

    /**
     * Both methods are called from inside the addOrUpdateHistoryItem task with the same data id:
     * getExtInfo before the insert, and OnHistorySaved after it.
     */
    public interface HistoryEvents{
        void OnHistorySaved(String data_id);
        HistoryExtInfo getExtInfo(String data_id);
    }
    public interface DoneEvents{

        void OnDoneDetect();
    }
    /**
     * Only the exact value "Image Labeling" changes anything here: it marks saved entries as
     * labeling. Every other value is recorded as text detection.
     */
    protected String selectedMode= "Object Detection";
    /**
     * When true, addOrUpdateHistoryItem returns at once, so reopening a stored item does not write
     * a new entry.
     */
    protected boolean isFromHistory = false;
    protected int from_activity = HistoryEntry.HE_FROM_IMAGE;


    /**
     * Passed unchanged to each FB_TextGraphic.drawLine call in drawTextHistoryLines.
     */
    protected String txtLineMode = "BY_PARAGRAPH";

    private final GraphicOverlay graphicOverlay;
    private final ImageView preview;
    /**
     * May be null. In that case each history id comes from a fresh random id, so separate saves
     * never share an id.
     */
    protected Uri imageUri;
    protected Activity context;

    private final DoneEvents doneEvents;
    private LabelDoneEvents labelDoneEvents = null;
    private HistoryEvents historyEvents = null;
    /**
     * The field is read at call time, so a LabelDoneEvents set after this listener was handed out
     * still receives results. With none set, the results are dropped.
     */
    private final VisionProcessorBase.LabelDetectorListener labelDetectorListener= new VisionProcessorBase.LabelDetectorListener() {
        @Override
        public void OnLabelDetected(List<ImageLabel> result) {
            if(DetectorEvents.this.labelDoneEvents!=null){
                DetectorEvents.this.labelDoneEvents.OnDoneDetect(result);
            }
        }
    };

    /**
     * A plain holder whose values are copied field by field into a HistoryEntry. All fields start
     * at 0, the same default the 1→2 migration gives these columns.
     */
    public static class HistoryExtInfo{
        private int imageMaxWidth,imageMaxHeight;
        private int screenRotation;
        private int lensFacing;

        public int getImageMaxWidth() {
            return imageMaxWidth;
        }

        public void setImageMaxWidth(int imageMaxWidth) {
            this.imageMaxWidth = imageMaxWidth;
        }

        public int getImageMaxHeight() {
            return imageMaxHeight;
        }

        public void setImageMaxHeight(int imageMaxHeight) {
            this.imageMaxHeight = imageMaxHeight;
        }

        public int getScreenRotation() {
            return screenRotation;
        }

        public void setScreenRotation(int screenRotation) {
            this.screenRotation = screenRotation;
        }

        public int getLensFacing() {
            return lensFacing;
        }

        public void setLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
        }

        public int getOrigImgWidth() {
            return origImgWidth;
        }

        public void setOrigImgWidth(int origImgWidth) {
            this.origImgWidth = origImgWidth;
        }

        public int getOrigImgHeight() {
            return origImgHeight;
        }

        public void setOrigImgHeight(int origImgHeight) {
            this.origImgHeight = origImgHeight;
        }

        private int origImgWidth, origImgHeight;
    }

    /**
     * isFromHistory stays false and txtLineMode stays "BY_PARAGRAPH" until their setters are
     * called.
     */
    public DetectorEvents(Activity context, String selectedMode, Uri imageUri, ImageView preview, GraphicOverlay graphicOverlay, int from_activity,DoneEvents doneEvents) {
        this.context = context;
        this.selectedMode = selectedMode;
        this.imageUri = imageUri;
        this.preview = preview;
        this.graphicOverlay = graphicOverlay;

        this.doneEvents = doneEvents;
        this.from_activity = from_activity;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setSelectedMode(String selectedMode) {
        this.selectedMode = selectedMode;
    }

    public void setFromHistory(boolean fromHistory) {
        isFromHistory = fromHistory;
    }
    public boolean isFromHistory(){
        return this.isFromHistory;
    }
    public void setTxtLineMode(String txtLineMode) {
        this.txtLineMode = txtLineMode;
    }

    public void setLabelDoneEvents(LabelDoneEvents labelDoneEvents) {
        this.labelDoneEvents = labelDoneEvents;
    }

    public void setHistoryEvents(HistoryEvents historyEvents) {
        this.historyEvents = historyEvents;
    }

    public VisionProcessorBase.LabelDetectorListener getLabelDetectorListener(){
        return this.labelDetectorListener;
    }

    /**
     * Runs on the caller's thread and writes a lossless PNG named "or_" plus a fresh id. If any
     * step throws, the stack trace is printed and imageUri keeps its old value.
     */
    public void saveOrigBitmap(Bitmap orig_bitmap){
        try{
            String origFileName = "or_" + HistoryEntry.generateID() + ".png";
            try (FileOutputStream fos = context.openFileOutput(origFileName, Context.MODE_PRIVATE)) {
                orig_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            // openFileOutput writes into the app's private files directory, and getFileStreamPath
            // resolves the same name there.
            Uri origImgUri = Uri.fromFile(context.getFileStreamPath(origFileName));

            // From here on, getDataIDFromURI and addOrUpdateHistoryItem derive their ids from this
            // file's URI.
            setImageUri(origImgUri);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the md5 of imageUri's string, so repeated calls give the same id while imageUri is
     * unchanged. With imageUri null, each call hashes a new random id, so two calls return
     * different ids.
     */
    public String getDataIDFromURI(){
        final String random_id = HistoryEntry.generateID();
        String parentUri = random_id;

        if(imageUri !=null){
            parentUri = this.imageUri.toString();
        }
        else {
            parentUri = random_id;
        }

        return CryptUtils.md5(parentUri);
    }
    /**
     * The insert runs later on the executor. A null or empty source language is replaced on the
     * caller's own object before the insert. REPLACE means a row that conflicts is overwritten
     * rather than rejected.
     */
    public void addHistoryDetails(final HistoryDetails historyDetails) {
        final HistoryDBDao historyDBDao = HistoryDB.getInstance(context).historyDBDao();
        Executor executor = AsyncExecutorUtil.getInstance().getExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(historyDetails.getSourceLang())){
                    historyDetails.setSourceLang("und");
                }

                historyDBDao.insert_HistoryDetails(historyDetails);
            }
        });
    }
    /**
     * Runs off the caller's thread. It saves tempBitmap as "tr_<dataId>.png", builds a
     * HistoryEntry keyed on imageUri, lets HistoryEvents add image metadata, inserts the entry and
     * then reports its id.
     */
    public void addOrUpdateHistoryItem(final Bitmap tempBitmap, final String srcLang, final String destLang){
        // Checked on the caller's thread, so calling setFromHistory after this call does not stop
        // an already queued task.
        if(this.isFromHistory) return;

        final HistoryDBDao historyDBDao = HistoryDB.getInstance(context).historyDBDao();
        Executor executor = AsyncExecutorUtil.getInstance().getExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String random_id = HistoryEntry.generateID();

                    String parentUri = random_id;

                    // imageUri is read when the task runs, not when it was queued, so a
                    // setImageUri call in between changes which entry is written.
                    if(imageUri !=null){
                        parentUri = imageUri.toString();
                    }
                    else {
                        parentUri = random_id;
                    }

                    final HistoryEntry historyEntry = new HistoryEntry(parentUri);

                    // The same imageUri gives the same data id, so saving again overwrites this
                    // file (MODE_PRIVATE truncates it) and, through REPLACE, the row. This is the
                    // "update" in the method name.
                    String detectedFileName = "tr_" + historyEntry.getDataID() + ".png";

                    try (FileOutputStream fos = context.openFileOutput(detectedFileName, Context.MODE_PRIVATE)) {
                        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }
                    Uri translatedImageUri = Uri.fromFile(context.getFileStreamPath(detectedFileName));

                    int detect_type = HistoryEntry.HE_DETECT_TYPE_TEXT;
                    if(TextUtils.equals(selectedMode, "Image Labeling")){
                        detect_type = HistoryEntry.HE_DETECT_TYPE_LABELING;
                    }

                    // The DAO's history lists sort on this date, newest first.
                    historyEntry.setCreateDate(Calendar.getInstance().getTime());
                    historyEntry.setDetect_type(detect_type);
                    historyEntry.setFrom_activity(from_activity);
                    historyEntry.setFrom_lang(srcLang);
                    historyEntry.setTo_lang(destLang);
                    historyEntry.setPreview_translated_uri(translatedImageUri.toString());
                    // The preview and the full translated URI both point at the same PNG.
                    historyEntry.setTranslated_uri(translatedImageUri.toString());

                    // The saved entry's own id: the same as getDataIDFromURI while imageUri is set,
                    // and the entry's random one when imageUri is null.
                    String parent_data_id = historyEntry.getDataID();
                    // With no listener or a null extInfo, the six image metadata fields are left
                    // unset on the entry.
                    if(historyEvents!=null){
                        HistoryExtInfo extInfo = historyEvents.getExtInfo(parent_data_id);
                        if(extInfo!=null){
                            historyEntry.setImageMaxWidth(extInfo.getImageMaxWidth());
                            historyEntry.setImageMaxHeight(extInfo.getImageMaxHeight());

                            historyEntry.setScreenRotation(extInfo.getScreenRotation());
                            historyEntry.setLensFacing(extInfo.getLensFacing());
                            historyEntry.setOrigImgWidth(extInfo.getOrigImgWidth());
                            historyEntry.setOrigImgHeight(extInfo.getOrigImgHeight());
                        }

                    }


                    historyDBDao.insert_HistoryEntry(historyEntry);
                    // Reached only if the file write and the insert did not throw. Any exception
                    // skips this callback and is only printed.
                    if(historyEvents!=null){
                        historyEvents.OnHistorySaved(parent_data_id);
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Converts rectangles stored against the original image size to the current image size.
     * Example: original 1000x500 and current 500x250 give scale factors 0.5 and 0.5.
     */
    public static class HistoryImageInfo{
        private int origImgWidth = 0;
        private int origImgHeight = 0;
        private int currImgWidth = 0;
        private int currImgHeight = 0;

        public HistoryImageInfo(int origImgWidth, int origImgHeight, int currImgWidth, int currImgHeight) {
            this.origImgWidth = origImgWidth;
            this.origImgHeight = origImgHeight;
            this.currImgWidth = currImgWidth;
            this.currImgHeight = currImgHeight;
        }


        /**
         * True when either dimension differs. Both must match for the stored coordinates to be
         * used unscaled.
         */
        public boolean isNeedToScaleXY(){
            return origImgWidth!=currImgWidth || origImgHeight!=currImgHeight;
        }
        /**
         * This is float division, so an original width of 0 (as on rows from before migration 1→2)
         * gives Infinity or NaN rather than an exception.
         */
        public float getScaleX(){
            return  ((float)currImgWidth/(float)origImgWidth);
        }
        public float getScaleY(){
            return ((float)currImgHeight/(float)origImgHeight);
        }
    }

    /**
     * Does nothing after clearing the overlay if the preview has not been laid out yet (width or
     * height 0) or sourceBitmap is null. Lines are drawn in list order, so later lines paint over
     * earlier ones.
     */
    public void drawTextHistoryLines(Bitmap sourceBitmap, List<HistoryDetails> historyDetailsList, HistoryImageInfo historyImageInfo) {
        graphicOverlay.clear();
        int width = preview.getWidth();
        int height = preview.getHeight();

        if (width > 0 && height > 0) {
            if(sourceBitmap ==null) return;
            // A mutable copy is needed because Canvas draws into its bitmap. RGB_565 keeps no
            // alpha, and sourceBitmap itself stays unchanged.
            Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.RGB_565, true);

            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(context.getResources().getColor(R.color.trPaintColor));
            // Fills the whole bitmap, whatever the preview's size.
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

            // Used here only to draw onto this canvas. It is not added to graphicOverlay.
            FB_TextGraphic textGraphic = new FB_TextGraphic(this.graphicOverlay, null);

            for(int i=0;i<historyDetailsList.size();i++){
                textGraphic.drawLine(canvas,
                        historyDetailsList.get(i),
                        txtLineMode, historyImageInfo);
            }

            // The preview shows the painted copy in place of whatever it showed before.
            preview.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
