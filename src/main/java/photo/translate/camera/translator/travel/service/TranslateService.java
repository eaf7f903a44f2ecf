/*
 * Bound Android service that takes a saved photo, fits it into a portrait box, runs text
 * recognition on it, translates the recognized text, draws the translations onto a copy of the
 * image and records the result in the history database. startTranslate stores the request fields
 * and starts a worker thread that builds a recognizer and feeds it the reloaded bitmap. The
 * recognizer's listener calls textDetected, which picks a cloud, MS or ML Kit path. Each path ends
 * in doProcessLine or an error helper, which redraw the shared resizedBitmap and, for the last
 * element, save a history entry. Results reach clients through the TranslateServiceEvents
 * callbacks or through getDataID and getErrorMess, which clearData resets.
 */
package photo.translate.camera.translator.travel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDBDao;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CloudTranslator;
import photo.translate.camera.translator.travel.translator.MSTranslator;
import photo.translate.camera.translator.travel.translator.TranslatedObject;
import photo.translate.camera.translator.travel.translator.TranslatorUtils;
import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;
import photo.translate.camera.translator.travel.utils.BitmapUtils;
import photo.translate.camera.translator.travel.utils.CryptUtils;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;
import photo.translate.camera.translator.travel.utils.TrUtils;
import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.VisionImageProcessor;
import photo.translate.camera.translator.travel.vision.VisionProcessorBase;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.FB_DocumentRecognitionProcessor;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.FB_Text;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.FB_TextGraphic;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.FB_TextRecognitionProcessor;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.TextRecognitionProcessor;

public class TranslateService extends Service {
    private static final String TAG = "TranslateService";

    /**
     * Handed to every client in onBind, so bound clients in this process share this one service
     * instance.
     */
    protected TranslateServiceBinder binder = new TranslateServiceBinder();
    /**
     * Both callbacks are null-checked before use, so events raised while no listener is set are
     * dropped. onHistorySaved and the history onError are called on the executor thread, not the
     * main thread.
     */
    protected TranslateServiceEvents translateServiceEvents = null;
    /**
     * Compared with "Image Labeling" to choose the history detect type, and included in the log
     * when processor creation fails.
     */
    private String selectedMode = "BY_LINE";
    /**
     * Only elements whose own line mode equals this value are drawn and can trigger the history
     * save; elements in other modes still get a details row.
     */
    protected String txtLineMode = "BY_LINE";

    private GraphicOverlay graphicOverlay;
    private VisionImageProcessor imageProcessor;
    private Uri imageUri;
    private int imageMaxWidth;
    private int imageMaxHeight;
    private int from_activity;
    /**
     * Holds the ID of the last history entry built by addOrUpdateHistoryItem; getDataID returns it
     * and clearData resets it to empty.
     */
    private String dataID = "";
    private String errorMess = "";
    private int screenRotation;
    private int lensFacing;
    private int imageOrigWidth;
    private int imageOrigHeight;
    /**
     * Current composite image. Each drawn line copies it into a new bitmap and replaces it, so the
     * translations pile up across calls.
     */
    private Bitmap resizedBitmap = null;
    private CTranslator.Language langSource = null;
    private CTranslator.Language langTarget = null;
    /**
     * Passed to TextRecognitionProcessor when only ML Kit is available; startTranslate overwrites
     * the default of 1.
     */
    private int currentLO = 1;

    public interface TranslateServiceEvents {
        void onError(String message);
        void onHistorySaved(String dataID);
    }

    public class TranslateServiceBinder extends Binder {
        public TranslateService getService() {
            return TranslateService.this;
        }
    }

    public TranslateService() {
        Log.d(TAG, "TranslateService create");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "TranslateService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TranslateService onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "TranslateService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "TranslateService onStartCommand");
        // START_STICKY asks the system to recreate the service if its process is killed; the
        // restart intent may be null, and this method does not read it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns at once; the insert runs later on the shared executor. Because the blank-language
     * fix-up changes the passed object on that thread, callers should not reuse a details object
     * after handing it over.
     */
    public void addHistoryDetails(HistoryDetails details) {
        // init s_db:
        HistoryDBDao historyDBDao = HistoryDB.getInstance(this).historyDBDao();

        // exec insert:
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // An empty or null source language is stored as "und".
                if (TextUtils.isEmpty(details.getSourceLang()))
                    details.setSourceLang("und");

                historyDBDao.insert_HistoryDetails(details);
            }
        });
    }

    /**
     * Every field it reads (imageUri, selectedMode, sizes and the rest) is read when the runnable
     * runs, not when it is queued. A later startTranslate can therefore change what a queued save
     * records.
     */
    public void addOrUpdateHistoryItem(Bitmap tempBitmap, String sourceLang, String targetLang) {
        // init s_db:
        HistoryDBDao historyDBDao = HistoryDB.getInstance(this).historyDBDao();

        // exec insert:
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Any exception is printed and reported through onError instead of onHistorySaved.
                try {
                    String originalID = HistoryEntry.generateID();
                    // With no image URI, a freshly generated ID stands in for the key. This is the
                    // same fallback getDataIDFromURI uses.
                    String originalUri = imageUri != null ? imageUri.toString() : originalID;
                    HistoryEntry historyEntry = new HistoryEntry(originalUri);

                    //save preview
                    String translated_file_name = "tr_" + historyEntry.getDataID() + ".png";
                    // The preview is written as lossless PNG to app-private storage under "tr_"
                    // plus the entry's ID. Both the preview URI and the translated URI below point
                    // at this one file.
                    try (FileOutputStream outputStream = openFileOutput(translated_file_name, Context.MODE_PRIVATE)) {
                        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    }
                    Uri translated_uri = Uri.fromFile(getFileStreamPath(translated_file_name));
                    // set other data
                    int detect_type;
                    // Any mode other than "Image Labeling" is recorded as text detection.
                    if (TextUtils.equals(selectedMode, "Image Labeling")) {
                        detect_type = HistoryEntry.HE_DETECT_TYPE_LABELING;
                    } else {
                        detect_type = HistoryEntry.HE_DETECT_TYPE_TEXT;
                    }
                    //set and save data:
                    historyEntry.setCreateDate(Calendar.getInstance().getTime());
                    historyEntry.setDetect_type(detect_type);
                    historyEntry.setFrom_activity(from_activity);
                    historyEntry.setFrom_lang(sourceLang);
                    historyEntry.setTo_lang(targetLang);
                    historyEntry.setPreview_translated_uri(translated_uri.toString());
                    historyEntry.setTranslated_uri(translated_uri.toString());
                    // The field is assigned before the insert, so if the insert throws, getDataID
                    // still returns this ID while onError is raised.
                    dataID = historyEntry.getDataID();

                    historyEntry.setImageMaxWidth(imageMaxWidth);
                    historyEntry.setImageMaxHeight(imageMaxHeight);
                    historyEntry.setScreenRotation(screenRotation);
                    historyEntry.setLensFacing(lensFacing);
                    historyEntry.setOrigImgWidth(imageOrigWidth);
                    historyEntry.setOrigImgHeight(imageOrigHeight);

                    historyDBDao.insert_HistoryEntry(historyEntry);

                    if (translateServiceEvents != null)
                        translateServiceEvents.onHistorySaved(dataID);

                } catch (Exception e) {
                    // log the exception
                    e.printStackTrace();
                    errorMess = "Can not save history: " + e.getMessage();
                    if (translateServiceEvents != null)
                        translateServiceEvents.onError(errorMess);
                }
            }
        });
    }

    /**
     * Entry point for recognizer results. It may run once per recognizer, because processBitmap
     * can start two of them.
     */
    protected void textDetected(FB_Text results) {
        Log.d(TAG, "textDetected");
        errorMess = "";
        // The early return happens only when a listener is set; with no listener the method goes
        // on with an empty element list.
        if (results.getElements().size() <= 0) {
            errorMess = getString(R.string.txtnotfound);
            if (translateServiceEvents != null) {
                translateServiceEvents.onError(errorMess);
                return;
            }
        }

        //create main bitmap, that we already translated:
        Bitmap tempResizedBitmap = Bitmap.createBitmap(imageMaxWidth, imageMaxHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(tempResizedBitmap);
        canvas.drawBitmap(resizedBitmap, 0, 0, null);
        // fill paint:
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.trPaintColor));
        canvas.drawRect(0, 0, imageMaxWidth, imageMaxHeight, paint);
        //
        resizedBitmap = tempResizedBitmap;

        CTranslator trInst = CTranslator.getInstance();

        boolean needToDetectLang = trInst.isNeedToDetectLang();
        // Paid users with a network get the cloud translator. Paid users offline get ML Kit.
        // Unpaid users get the MS translator when the remote flag allows it, and ML Kit otherwise.
        // Only the cloud path uses isNeedToDetectLang; the other two treat a source code of "und"
        // as the request to detect.
        if (PurchaseUtils.isAlreadyPurchasedSP(this)) {
            // use gogle cloud
            if (TrUtils.isNetworkAvailable(this)) {
                doProcessCloudTranslate(results, trInst, needToDetectLang);
            } else {
                doProcessMLKIT(results, trInst, TextUtils.equals(trInst.getSourceLang().getCode(),
                        "und"));
            }
        } else if (RemoteConfigUnit.getIsCloudAPIEnabled(this)) {
            //use ms
            doProcessMS(results, trInst, TextUtils.equals(trInst.getSourceLang().getCode(),
                    "und"));
        } else {
            // use ML KIT
            doProcessMLKIT(results, trInst, TextUtils.equals(trInst.getSourceLang().getCode(),
                    "und"));
        }
    }

    /**
     * Sends every element's text in one batch. The callback pairs results with elements by
     * position, so it relies on translatedList matching the element order.
     */
    private void doProcessCloudTranslate(FB_Text results, CTranslator trInst, boolean needToDetectLang) {
        List<String> textList = new ArrayList<>();
        for (FB_Text.Element element : results.getElements()) {
            String sourceText = element.getText();
            textList.add(sourceText);
        }
        // "und" asks the translator to detect the language. The detected code from each result is
        // what ends up in the details rows.
        String sourceLang = needToDetectLang ? "und" : trInst.getSourceLang().getCode();
        String targetLang = trInst.getTargetLang().getCode();
        CloudTranslator.translateList(this, textList, sourceLang, targetLang, new CloudTranslator.CloudTranslatorEvents() {
            @Override
            public void OnCompleteTranslate(List<String> sourceList, List<CloudTranslator.TranslatedTextObject> translatedList) {
                int current = 0;
                for (FB_Text.Element element : results.getElements()) {
                    String sourceText = element.getText();
                    CloudTranslator.TranslatedTextObject to = translatedList.get(current);
                    String translatedString = to.translatedText;
                    String detectedLang = to.detectedLanguage;
                    // The pre-increment flags only the last element. With 3 elements, current
                    // becomes 1, 2, 3, so the flags are false, false, true, and only the final
                    // drawn composite is saved.
                    boolean needToSaveHistory = (++current >= results.getElements().size());

                    doProcessLine(element, results, needToSaveHistory, sourceLang, targetLang, sourceText, translatedString, detectedLang);
                }
            }

            @Override
            public void OnErrorTranslate() {
                // A failed batch still produces a history entry from the painted background, with
                // no translations drawn on it.
                doProcessErrorLine_ex(trInst);
            }
        });
    }

    /**
     * Same batch flow as the cloud path, but it goes through MSTranslator and reuses the cloud
     * callback types.
     */
    private void doProcessMS(FB_Text results, CTranslator trInst, boolean needToDetectLang) {
        List<String> textList = new ArrayList<>();
        for (FB_Text.Element element : results.getElements()) {
            String sourceText = element.getText();
            textList.add(sourceText);
        }
        String sourceLang = needToDetectLang ? "und" : trInst.getSourceLang().getCode();
        String targetLang = trInst.getTargetLang().getCode();
        MSTranslator.translateList(this, textList, sourceLang, targetLang, new CloudTranslator.CloudTranslatorEvents() {
            @Override
            public void OnCompleteTranslate(List<String> sourceList, List<CloudTranslator.TranslatedTextObject> translatedList) {
                int current = 0;
                for (FB_Text.Element element : results.getElements()) {
                    String sourceText = element.getText();
                    CloudTranslator.TranslatedTextObject to = translatedList.get(current);
                    String translatedString = to.translatedText;
                    String detectedLang = to.detectedLanguage;
                    boolean needToSaveHistory = (++current >= results.getElements().size());

                    doProcessLine(element, results, needToSaveHistory, sourceLang, targetLang, sourceText, translatedString, detectedLang);
                }
            }

            @Override
            public void OnErrorTranslate() {
                doProcessErrorLine_ex(trInst);
            }
        });
    }


    /**
     * Translates element by element. Each element is sent twice: once as recognized, and once as a
     * "BY_PARAGRAPH" copy with the same text, languages and box. Both copies get a details row,
     * while txtLineMode decides which of them is drawn.
     */
    private void doProcessMLKIT(FB_Text results, CTranslator trInst, boolean needToDetectLang) {
        int current = 0;
        int all = results.getElements().size();
        for (FB_Text.Element element : results.getElements()) {
            String sourceText = element.getText();
            String sourceLang = trInst.getSourceLang().getCode();
            // A per-element language is used only when the source is "und" and the recognizer
            // reported a code.
            if (needToDetectLang && !TextUtils.isEmpty(element.getRecognizedLanguageCode()))
                sourceLang = element.getRecognizedLanguageCode();

            // draw each Line
            // check EXTRA mode
            boolean needToSaveHistory = (++current >= all);
            // Both the line and the paragraph copy carry the same save flag. The mode check in
            // doProcessLine makes sure only the copy that matches txtLineMode can save.
            doTranslateAndDrawLine(sourceText, sourceLang, element, results, needToSaveHistory);

            // draw each Paragraph
            // create extra element with paragraph mode:
            FB_Text.Element paragraph_element = new FB_Text.Element(element.getText()
                    , 100f,
                    element.getRecognizedLanguages(),
                    element.getBoundingBox(),
                    "BY_PARAGRAPH");
            doTranslateAndDrawLine(sourceText, sourceLang, paragraph_element, results, needToSaveHistory);
        }
    }

    /**
     * Shared by every translation path. For an element in the active mode, it copies the
     * composite, draws the translated text over the element, and keeps the result as the new
     * composite. When the element is flagged as last, it hands that composite to the history save.
     * Every call, whatever the mode, queues a details row.
     */
    private void doProcessLine(FB_Text.Element element
            , FB_Text results
            , boolean needToSaveHistory
            , String sourceLang
            , String targetLang
            , String sourceText
            , String translatedString
            , String detectedLang) {
        if (TextUtils.equals(txtLineMode, element.getTxtLineMode())) {
            FB_TextGraphic graphic = new FB_TextGraphic(graphicOverlay, results);
            Bitmap tempResizedBitmap = Bitmap.createBitmap(imageMaxWidth, imageMaxHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(tempResizedBitmap);
            canvas.drawBitmap(resizedBitmap, 0, 0, null);
            graphic.drawLine(canvas, element, translatedString, txtLineMode);
            resizedBitmap = tempResizedBitmap;

            // add/update item tp s_db
            if (needToSaveHistory)
                addOrUpdateHistoryItem(tempResizedBitmap, sourceLang, targetLang);
        }

        // add line details in eny case
        String dataID = getDataIDFromURI();
        HistoryDetails details = new HistoryDetails(dataID);
        details.setDetect_type(HistoryEntry.HE_DETECT_TYPE_OBJECT);
        details.setFrom_activity(HistoryEntry.HE_FROM_CAMERA);
        details.setSourceLang(detectedLang);
        details.setTargetLang(targetLang);
        details.setSourceText(sourceText);
        details.setTargetText(translatedString);
        // add rect
        RectF rect = new RectF(element.getBoundingBox());
        details.setRectBottom(rect.bottom);
        details.setRectLeft(rect.left);
        details.setRectRight(rect.right);
        details.setRectTop(rect.top);
        // Recording both the element's mode and the active mode lets the stored rows be told apart
        // later.
        details.setTxtCurrentLineMode(element.getTxtLineMode());
        details.setTxtLineMode(txtLineMode);

        // save details:
        addHistoryDetails(details);
    }

    /**
     * Used when a whole batch fails. It saves a copy of the composite as it stands, labelled with
     * the translator's configured languages.
     */
    private void doProcessErrorLine_ex(CTranslator trInst) {
        Bitmap tempResizedBitmap = Bitmap.createBitmap(imageMaxWidth, imageMaxHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(tempResizedBitmap);
        canvas.drawBitmap(resizedBitmap, 0, 0, null);
        // add/update item tp s_db
        addOrUpdateHistoryItem(tempResizedBitmap, trInst.getSourceLang().getCode(), trInst.getTargetLang().getCode());
    }

    /**
     * Used when one ML Kit line fails. The failed line is neither drawn nor given a details row. A
     * history entry is written only if this was the last element and it is in the active mode.
     */
    private void doProcessErrorLine(CTranslator trInst, FB_Text.Element element, boolean needToSaveHistory) {
        if (needToSaveHistory && TextUtils.equals(txtLineMode, element.getTxtLineMode())) {
            Bitmap tempResizedBitmap = Bitmap.createBitmap(imageMaxWidth, imageMaxHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(tempResizedBitmap);
            canvas.drawBitmap(resizedBitmap, 0, 0, null);
            // add/update item tp s_db
            addOrUpdateHistoryItem(tempResizedBitmap, trInst.getSourceLang().getCode(), trInst.getTargetLang().getCode());
        }
    }

    /**
     * Reads the target language once, before the asynchronous translate call. The given source
     * language is also recorded as the detected language.
     */
    private void doTranslateAndDrawLine(String sourceText
            , String sourceLang
            , FB_Text.Element element
            , FB_Text results
            , boolean needToSaveHistory) {
        CTranslator trInst = CTranslator.getInstance();
        String targetLang = trInst.getTargetLang().getCode();
        // translate each line:
        trInst.translate(this, sourceText, sourceLang, new CTranslator.TranslateEvents() {
            @Override
            public void onCompleteTranslate(String translatedString) {
                doProcessLine(element, results, needToSaveHistory, sourceLang, targetLang, sourceText, translatedString, sourceLang);
            }

            @Override
            public void onCompleteTranslate(TranslatedObject to) {
            }

            @Override
            public void onErrorTranslate() {
                // add/update item tp s_db
                doProcessErrorLine(trInst, element, needToSaveHistory);
            }
        });
    }

    /**
     * Both recognizer types report through the same listener into textDetected, so the rest of the
     * pipeline does not depend on which one was built.
     */
    private void createImageProcessor() {
        Log.d(TAG, "createImageProcessor");
        try {
            // Chooses the ML Kit processor, with the chosen script, when it is the only
            // option. If construction throws, imageProcessor is left as it was, and processBitmap
            // then only logs.
            if (TranslatorUtils.isOnlyMLKITAvailable(this)) {
                imageProcessor = new TextRecognitionProcessor(this, currentLO);
            } else {
                imageProcessor = new FB_TextRecognitionProcessor(this);
            }
            imageProcessor.setStillImage(true);
            imageProcessor.setTextDetectorListener(new VisionProcessorBase.TextDetectorListener() {
                @Override
                public void OnTextDetected(FB_Text res) {
                    textDetected(res);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor: " + selectedMode, e);
            errorMess = "Can not create image processor: " + e.getMessage();
            if (translateServiceEvents != null)
                translateServiceEvents.onError(errorMess);
        }
    }

    /**
     * Runs on the worker thread from startTranslate. resizedBitmap is replaced even when loading
     * fails and returns null; in that case nothing is processed.
     */
    private void tryReloadAndDetectInImage() {
        Log.d(TAG, "Try reload and detect image");

        Bitmap tempResizedBitmap = reloadImageURIBitmap();
        resizedBitmap = tempResizedBitmap;
        if (tempResizedBitmap != null)
            processBitmap(tempResizedBitmap);
    }

    /**
     * Scales the image to fit the box, keeping its aspect ratio, then centers it on a box-sized
     * canvas. Example: a 3000x4000 image in a 1080x1920 box scales by min(0.36, 0.48) = 0.36 to
     * 1080x1440, and is drawn at (0, 240).
     */
    private Bitmap reloadImageURIBitmap() {
        if (imageUri == null) {
            return null;
        }
        Bitmap imageBitmap;
        try {
            imageBitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);
        } catch (IOException e) {
            // Clearing imageUri makes later history keys fall back to generated IDs.
            Log.e(TAG, "Error retrieving saved image");
            imageUri = null;
            return null;
        }

        if (imageBitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight())
                , new RectF(0, 0, imageMaxWidth, imageMaxHeight)
                , Matrix.ScaleToFit.CENTER);

        Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);

        //create main bitmap, that we already translated
        if (resizedBitmap.getWidth() < imageMaxWidth || resizedBitmap.getHeight() < imageMaxHeight) {
            Bitmap tempResizedBitmap = Bitmap.createBitmap(imageMaxWidth, imageMaxHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(tempResizedBitmap);
            canvas.drawBitmap(resizedBitmap,
                    (imageMaxWidth - resizedBitmap.getWidth()) / 2,
                    (imageMaxHeight - resizedBitmap.getHeight()) / 2,
                    null);
            resizedBitmap = tempResizedBitmap;
        }

        return resizedBitmap;
    }

    /**
     * Saves the original first, which points imageUri at the saved PNG, so history and details
     * rows key off that copy. With the non-ML Kit processor and a network, a document recognizer
     * also runs on the same bitmap, and each recognizer calls textDetected on its own.
     */
    private void processBitmap(Bitmap targetedBitmap) {
        try {
            // processing and drawing text:
            if (imageProcessor != null) {
                saveOrigBitmap(targetedBitmap);
                graphicOverlay.setImageSourceInfo(targetedBitmap.getWidth(), targetedBitmap.getHeight(), /* isFlipped= */ false);
                imageProcessor.processBitmap(targetedBitmap, graphicOverlay);
                if (imageProcessor instanceof FB_TextRecognitionProcessor && TrUtils.isNetworkAvailable(this)) {
                    // check DOCUMENT TEXT:
                    FB_DocumentRecognitionProcessor docRecProcessor = new FB_DocumentRecognitionProcessor(this);
                    docRecProcessor.setStillImage(true);
                    docRecProcessor.setTextDetectorListener(new VisionProcessorBase.TextDetectorListener() {
                        @Override
                        public void OnTextDetected(FB_Text docText) {
                            textDetected(docText);
                        }
                    });
                    docRecProcessor.processBitmap(targetedBitmap, graphicOverlay);
                }
            } else {
                Log.e(TAG, "Null imageProcessor, please check adb logs for imageProcessor creation error");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving saved image");
            imageUri = null;
        }
    }

    /**
     * Writes the bitmap to app-private storage as "or_" plus a new ID and makes its file URI the
     * current imageUri. If this fails, the exception is only printed and imageUri keeps its
     * previous value.
     */
    private void saveOrigBitmap(Bitmap targetedBitmap) {
        try {
            String original_file_name = "or_" + HistoryEntry.generateID() + ".png";
            try (FileOutputStream outputStream = openFileOutput(original_file_name, Context.MODE_PRIVATE)) {
                targetedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }
            Uri original_uri = Uri.fromFile(getFileStreamPath(original_file_name));
            setImageUri(original_uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Hashes the image URI string with MD5. With no URI, it hashes a newly generated ID, which
     * gives a different value on each call.
     */
    public String getDataIDFromURI() {
        String originalID = HistoryEntry.generateID();
        String originalUri = imageUri != null ? imageUri.toString() : originalID;

        return CryptUtils.md5(originalUri);
    }


    public void setTranslateServiceEvents(TranslateServiceEvents translateServiceEvents) {
        this.translateServiceEvents = translateServiceEvents;
    }

    /**
     * Stores the request and returns at once. The work runs on a new thread, so callers learn the
     * outcome only through the events or the getters. Each call overwrites the shared fields that
     * any earlier, still-running request is also reading.
     */
    public void startTranslate(GraphicOverlay graphicOverlay
            , String imageUri
            , String langSource
            , String langTarget
            , int imageMaxWidth
            , int imageMaxHeight
            , int from_activity
            , int screenRotation
            , int lensFacing
            , int imageOrigWidth
            , int imageOrigHeight
            , int currentLO) {

        // Swaps the sizes so the box is always portrait: for example, 1920x1080 becomes 1080x1920.
        if (imageMaxWidth > imageMaxHeight) {
            int tmp = imageMaxHeight;
            imageMaxHeight = imageMaxWidth;
            imageMaxWidth = tmp;
        }

        this.graphicOverlay = graphicOverlay;
        this.imageUri = Uri.parse(imageUri);
        this.langSource = new CTranslator.Language(langSource);
        this.langTarget = new CTranslator.Language(langTarget);
        this.imageMaxWidth = imageMaxWidth;
        this.imageMaxHeight = imageMaxHeight;

        this.from_activity = from_activity;
        this.screenRotation = screenRotation;
        this.lensFacing = lensFacing;
        this.imageOrigWidth = imageOrigWidth;
        this.imageOrigHeight = imageOrigHeight;
        this.currentLO = currentLO;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                createImageProcessor();
                tryReloadAndDetectInImage();
            }
        });

        // A fresh thread is started per request. createImageProcessor must finish before
        // tryReloadAndDetectInImage, which uses the processor it sets.
        thread.start();
    }

    /**
     * Empty until a history entry has been built since the last clearData.
     */
    public String getDataID() {
        return dataID;
    }

    /**
     * Holds the most recent error text. It is reset at the start of each textDetected call and by
     * clearData.
     */
    public String getErrorMess() {
        return errorMess;
    }

    /**
     * Resets only the result fields; image, size and language settings stay as they were.
     */
    public void clearData() {
        dataID = "";
        errorMess = "";
    }
}
