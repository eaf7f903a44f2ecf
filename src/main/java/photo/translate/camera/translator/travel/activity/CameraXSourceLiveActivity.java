/*
 * Runs a live camera screen that recognizes text in each preview frame with ML Kit, translates
 * every recognized line in the background and draws the result over the preview.
 * createThenStartCameraXSource builds a CameraXSource whose callback sends each detection to
 * onDetectionTaskSuccess or onDetectionTaskFailure. On success the GraphicOverlay is redrawn and
 * startTranslate fills the shared CTranslatorCache with translations of lines it does not hold
 * yet. The language pair lives in the CTranslator singleton; it is restored from preferences,
 * changed through a chooser activity or the swap button, and its models are downloaded on demand
 * behind a spinner. The capture button saves the composed preview and the original frame to
 * history.
 */
package photo.translate.camera.translator.travel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.mlkit.vision.camera.CameraSourceConfig;
import com.google.mlkit.vision.camera.CameraXSource;
import com.google.mlkit.vision.camera.DetectionTaskCallback;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.historydb.HistoryUtils;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CTranslatorCache;
import photo.translate.camera.translator.travel.translator.TranslatedObject;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;
import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.vision.detectors.textdetector.FBL_TextGraphic;

public class CameraXSourceLiveActivity extends AppCompatActivity {
    private static final String TAG = CameraXSourceLiveActivity.class.getSimpleName();

    private CircularProgressBar circularProgressBar;

    private CameraXSource cameraXSource;
    private PreviewView previewView;
    private GraphicOverlay graphicOverlay;
    /**
     * Only read, never changed here: its first word in lower case is the preference key for the
     * language pair, and the full string is stored with history entries.
     */
    private String selectedMode = "Text Recognition";
    /**
     * Toggled by the switch button but applied only when the camera source is rebuilt; it is also
     * stored with saved history items.
     */
    private int lensFacing = CameraSourceConfig.CAMERA_FACING_BACK;
    /**
     * Set each time a camera source is built so the next successful detection sends the preview
     * size and flip state to the overlay; it stays set while the preview size is null.
     */
    private boolean needUpdateGraphicOverlayImageSourceInfo = false;
    /**
     * Number of model downloads in flight; the spinner hides only when this drops back to zero.
     */
    private int downloadsRunning = 0;

    /**
     * The same singleton that setCurrentLang, chooseLang and populateLanguages fetch again through
     * getInstance, so all of them share one language state.
     */
    private final CTranslator cTranslator = CTranslator.getInstance();

    private DetectionTaskCallback<Text> detectionTaskCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CTranslator.setUseOnlyMLKITLangs(true); // will use only MLKIT langs and MLKIT online translator

        setContentView(R.layout.activity_camera_xsource_live);

        previewView = findViewById(R.id.preview_view);
        if (previewView == null) {
            Log.d(TAG, "previewView is null");
        }
        graphicOverlay = findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }

        circularProgressBar = findViewById(R.id.circularProgressBar);
        // stopAnimation acts only while the bar is visible, so this call hides it and enables the
        // selectors only if the layout starts with it shown.
        circularProgressBar.setIndeterminateMode(true);
        stopAnimation();

        ImageButton btnCameraSwitch = findViewById(R.id.btnCameraSwitch);
        btnCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle camera facing
                Log.d(TAG, "Set facing");
                // The new facing takes effect only because the source is closed and rebuilt right
                // after.
                if (lensFacing == CameraSourceConfig.CAMERA_FACING_BACK) {
                    lensFacing = CameraSourceConfig.CAMERA_FACING_FRONT;
                } else {
                    lensFacing = CameraSourceConfig.CAMERA_FACING_BACK;
                }
                createThenStartCameraXSource();
            }
        });

        ImageButton btnLigth = findViewById(R.id.btnLigth);
        btnLigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setTorchMode needs API 23, so on older devices this button does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (cameraXSource != null) {
                        // The running source is closed before the torch is switched on and then
                        // rebuilt with the same facing.
                        cameraXSource.close();
                    }
                    CameraManager cameraManager = (CameraManager)getSystemService(Context.CAMERA_SERVICE);
                    try {
                        // Uses the first camera id the system reports.
                        String cameraId = cameraManager.getCameraIdList()[0];
                        cameraManager.setTorchMode(cameraId, true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    createThenStartCameraXSource();
                }
            }
        });

        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back by starting MainActivity and finishing this one.
                Intent myIntent = new Intent(CameraXSourceLiveActivity.this, MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

        FloatingActionButton fabCamera = findViewById(R.id.fabCamera);
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dofabCameraClicked();
            }
        });

        // Must be assigned before createThenStartCameraXSource first runs from onResume, because
        // the builder takes this callback; each detection Task gets one success and one failure
        // listener.
        detectionTaskCallback =
                task -> {
                        task.addOnSuccessListener(
                                CameraXSourceLiveActivity.this::onDetectionTaskSuccess)
                                .addOnFailureListener(CameraXSourceLiveActivity.this::onDetectionTaskFailure);
                }
        ;

        // Restores the saved pair and may start model downloads, which show the spinner.
        populateLanguages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume the existing source is restarted; the first resume builds it.
        if (cameraXSource != null) {
            cameraXSource.start();
        } else {
            createThenStartCameraXSource();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped rather than closed so onResume can restart the same instance; it is closed only
        // in onDestroy.
        if (cameraXSource != null) {
            cameraXSource.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraXSource != null) {
            cameraXSource.close();
        }
    }

    /**
     * whichLang == LANG_SOURCE sets the source language and any other value sets the target.
     * Choosing "und" as the source turns on language detection.
     */
    protected void setCurrentLang(int whichLang, String lang) {
        CTranslator cTranslator = CTranslator.getInstance();
        CTranslator.Language language = new CTranslator.Language(lang);
        // For "Text Recognition" this yields the key "text".
        String modKey = selectedMode.toLowerCase().split(" ")[0];
        if (whichLang == LanguageChooserActivity.LANG_SOURCE) {
            cTranslator.setNeedToDetectLang(TextUtils.equals(language.getCode(), "und"));
            cTranslator.setSourceLang(language);
            PreferenceUtils.setCurrentSourceLang(this, language.getCode(), HistoryEntry.HE_FROM_CAMERA, modKey);
            TextView tv = findViewById(R.id.sourceLang);
            tv.setText(language.getDisplayName());
            // The tag keeps the raw code that the swap button reads back.
            tv.setTag(lang);
        } else {
            cTranslator.setTargetLang(language);
            PreferenceUtils.setCurrentTargetLang(this, language.getCode(), HistoryEntry.HE_FROM_CAMERA, modKey);
            TextView tv = findViewById(R.id.targetLang);
            tv.setText(language.getDisplayName());
            tv.setTag(lang);
        }
        downloadLanguageIfNeeded(cTranslator, language);
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    ActivityResultLauncher<Intent> mStartLanguageChooser = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "mStartLanguageChooser result");
                    // A cancelled chooser or a result without data leaves both languages
                    // unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent resultData = result.getData();
                        if (resultData != null) {
                            // A missing extra is treated as a source change.
                            int whichLang = resultData.getIntExtra("which_lang", LanguageChooserActivity.LANG_SOURCE);
                            String lang = resultData.getStringExtra("current_lang");
                            CameraXSourceLiveActivity.this.setCurrentLang(whichLang, lang);
                        }
                    }
                }
        }
    );

    /**
     * The chooser gets the current source code unless the target (whichLang == LANG_TARGET) is
     * being picked.
     */
    protected void chooseLang(int whichLang) {
        Intent intent = new Intent(this, LanguageChooserActivity.class);
        intent.putExtra("which_lang", whichLang);
        CTranslator cTranslator = CTranslator.getInstance();
        String curLang = cTranslator.getSourceLang().getCode();
        if (whichLang == LanguageChooserActivity.LANG_TARGET) {
            curLang = cTranslator.getTargetLang().getCode();
        }
        intent.putExtra("current_lang", curLang);
        mStartLanguageChooser.launch(intent);
    }

    protected void populateLanguages() {
        final TextView sourceLangSelector = findViewById(R.id.sourceLang);
        final TextView targetLangSelector = findViewById(R.id.targetLang);
        sourceLangSelector.setGravity(Gravity.CENTER_VERTICAL);
        targetLangSelector.setGravity(Gravity.CENTER_VERTICAL);

        sourceLangSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseLang(LanguageChooserActivity.LANG_SOURCE);
            }
        });

        targetLangSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseLang(LanguageChooserActivity.LANG_TARGET);
            }
        });

        final CTranslator cTranslator = CTranslator.getInstance();

        // retrieve saved sourcelang and targetlang
        String modKey = selectedMode.toLowerCase().split(" ")[0];
        String srcLang = PreferenceUtils.getCurrentSourceLang(this, HistoryEntry.HE_FROM_CAMERA, modKey);
        String tgtLang = PreferenceUtils.getCurrentTargetLang(this, HistoryEntry.HE_FROM_CAMERA, modKey);

        CTranslator.Language sl = new CTranslator.Language(srcLang);
        CTranslator.Language tl = new CTranslator.Language(tgtLang);

        sourceLangSelector.setText(sl.getDisplayName());
        targetLangSelector.setText(tl.getDisplayName());
        sourceLangSelector.setTag(srcLang);
        targetLangSelector.setTag(tgtLang);

        // The detection flag is not set here; startTranslate still checks for "und" itself when
        // picking each line's language.
        cTranslator.setSourceLang(sl);
        cTranslator.setTargetLang(tl);

        // Both models are requested; downloadLanguageIfNeeded skips "und" and models already
        // ready.
        downloadLanguageIfNeeded(cTranslator, sl);
        downloadLanguageIfNeeded(cTranslator, tl);

        final ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);
        btnSwitchLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swap reads the codes from the selector tags, not from CTranslator.
                CTranslator.Language sourceLang = new CTranslator.Language((String) sourceLangSelector.getTag());
                CTranslator.Language targetLang = new CTranslator.Language((String) targetLangSelector.getTag());
                // "und" cannot become a target, so it is swapped as English: source "und" with
                // target "fr" becomes source "fr" with target "en".
                if (TextUtils.equals(sourceLang.getCode(), "und")) {
                    sourceLang = new CTranslator.Language("en");
                }
                sourceLangSelector.setText(targetLang.getDisplayName());
                targetLangSelector.setText(sourceLang.getDisplayName());
                sourceLangSelector.setTag(targetLang.getCode());
                targetLangSelector.setTag(sourceLang.getCode());
                cTranslator.setSourceLang(targetLang);
                cTranslator.setTargetLang(sourceLang);
                // Detection is switched off because the new source is always a concrete code.
                cTranslator.setNeedToDetectLang(false);
            }
        });
    }

    /**
     * "und" has no model to fetch. For other languages the spinner shows and the selectors are
     * disabled until every running download has succeeded or failed. This screen translates only
     * on the device, so the model is fetched even while the cloud API is enabled (ignoreCloud).
     */
    protected void downloadLanguageIfNeeded(final CTranslator cTranslator, CTranslator.Language language) {
        if (TextUtils.equals(language.getCode(), "und")) return;
        if (!cTranslator.isLangReady(language.getCode())) {
            // Counted before the request so each success or failure callback has one increment to
            // undo.
            downloadsRunning++;
            startAnimation();
            CTranslator.downloadLanguage(this, true, language, new CTranslator.ModelManagerDLEvents2() {
                @Override
                public void OnCompleteDownload(CTranslator.Language language) {
                    // Marking the code ready makes later calls for it skip the download.
                    cTranslator.addLangToReady(language.getCode());
                    if (--downloadsRunning == 0) stopAnimation();
                }

                @Override
                public void OnFailureDownload(CTranslator.Language language, Exception e) {
                    // A failed language is not marked ready, so choosing it again retries the
                    // download.
                    if (--downloadsRunning == 0) stopAnimation();
                }
            });
        }
    }

    private void startAnimation() {
        // The selectors are disabled while a download runs, so no new pair can be picked
        // mid-download.
        enableUI(false);
        circularProgressBar.setVisibility(View.VISIBLE);
    }
    private void stopAnimation() {
        // The visibility check makes extra calls harmless and keeps the selectors from being
        // re-enabled while nothing was shown.
        if (isAnimationVisible()) {
            enableUI(true);
            circularProgressBar.setVisibility(View.GONE);
        }
    }

    private boolean isAnimationVisible() {
        return circularProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Only the two language selectors are toggled; the swap and camera buttons stay active.
     */
    private void enableUI(boolean enabled) {
        TextView sourceLangSelector = findViewById(R.id.sourceLang);
        TextView targetLangSelector = findViewById(R.id.targetLang);
        sourceLangSelector.setEnabled(enabled);
        targetLangSelector.setEnabled(enabled);
    }

    private void createThenStartCameraXSource() {
        // The old source is closed before a new one replaces it, so only one source holds the
        // camera.
        if (cameraXSource != null) {
            cameraXSource.close();
        }
        // A new recognizer is created for every rebuild.
        TextRecognizer textRecognizer = createRecognizer();
        // Set the selected camera facing.
        // @see CameraSourceConfig.CAMERA_FACING_FRONT, @see CameraSourceConfig.CAMERA_FACING_BACK
        CameraSourceConfig.Builder builder = new CameraSourceConfig
                .Builder(getApplicationContext(), textRecognizer, detectionTaskCallback)
                .setFacing(lensFacing);

        cameraXSource = new CameraXSource(builder.build(), previewView);
        // The next successful frame must resend size and flip state, since facing or preview size
        // may have changed.
        needUpdateGraphicOverlayImageSourceInfo = true;
        cameraXSource.start();
    }

    private TextRecognizer createRecognizer() {
        // Default options of the Latin-script recognizer.
        return TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    }

    private void onDetectionTaskSuccess(Text results) {

        // Cleared first so only graphics for the latest frame remain.
        graphicOverlay.clear();

        Bitmap originalCameraImage = previewView.getBitmap();
        graphicOverlay.setOriginalCameraImage(originalCameraImage);

        if (needUpdateGraphicOverlayImageSourceInfo) {


            Size size = cameraXSource.getPreviewSize();
            if (size != null) {

                Log.d(TAG, "preview width: " + size.getWidth());
                Log.d(TAG, "preview height: " + size.getHeight());

                // Frames from the front camera are mirrored, so the overlay must flip its
                // coordinates.
                boolean isImageFlipped = (cameraXSource.getCameraFacing() == CameraSourceConfig.CAMERA_FACING_FRONT);

                // For a 1280x720 preview in portrait the overlay gets width 720 and height 1280.
                if (isPortraitMode()) {
                    // Swap width and height sizes when in portrait, since it will be rotated by
                    // 90 degrees
                    graphicOverlay.setImageSourceInfo(
                            size.getHeight(), size.getWidth(), isImageFlipped);
                } else {
                    graphicOverlay.setImageSourceInfo(
                            size.getWidth(), size.getHeight(), isImageFlipped);
                }
                // Cleared only once a size was known, so a null size is retried on the next frame.
                needUpdateGraphicOverlayImageSourceInfo = false;
            } else {
                Log.d(TAG,  "previewsize is null");
            }
        }

        // Translation runs on its own thread; the text graphic below is added at once with the raw
        // results.
        startTranslate(results);
        FBL_TextGraphic textGraphic = new FBL_TextGraphic(graphicOverlay, null);
        textGraphic.setTextObject(results);
        graphicOverlay.add(textGraphic);
    }

    private void dofabCameraClicked() {
        if (graphicOverlay != null) {
            // The current preview frame is the base image that the drawn graphics are composed
            // onto.
            Bitmap origBmp = previewView.getBitmap();

            final List<GraphicOverlay.Graphic> graphics = graphicOverlay.getGraphics();

            // A null composed bitmap ends the save with an error toast before anything is written.
            Bitmap bitmap = graphicOverlay.getBitmapWithTranslateOnImage(origBmp, graphics);
            if (bitmap == null) {
                showToastMessage("Error while saving");
                return;
            }

            HistoryUtils historyUtils = new HistoryUtils();

            // Root view size, bitmap size, orientation and lens facing are stored with the entry
            // beside the image.
            View vwRoot = findViewById(R.id.root);
            final int rW = vwRoot.getWidth();
            final int rH = vwRoot.getHeight();
            final int pW = bitmap.getWidth();
            final int pH = bitmap.getHeight();
            int orient = getResources().getConfiguration().orientation;
            CTranslator ct = CTranslator.getInstance();
            String sl = ct.getSourceLang().getCode();
            String tl = ct.getTargetLang().getCode();
            android.net.Uri origImg = null;

            // The original frame is saved apart from the composed one, and its Uri stays null when
            // the overlay holds no original.
            Bitmap origBmpForSave = graphicOverlay.getBitmapOriginal();
            if (origBmpForSave != null) {
                origImg = historyUtils.saveOrigBitmap(CameraXSourceLiveActivity.this, origBmpForSave);
            }

            // The result arrives through the callbacks, which report success or failure with a
            // toast.
            historyUtils.addOrUpdateHistoryItem(CameraXSourceLiveActivity.this,
                    bitmap,
                    sl, tl,
                    origImg,
                    selectedMode,
                    HistoryEntry.HE_FROM_CAMERA_LIVE, rW, rH, orient, lensFacing, pW, pH,
                    new HistoryUtils.HistoryUtilsEvents() {
                        @Override
                        public void onSaved(String dataID) {
                            showToastMessage("Saved in history");
                        }

                        @Override
                        public void onError() {
                            showToastMessage("Error while saving");
                        }
                    });
        } else {
            showToastMessage("Error while saving");
        }
    }

    private void showToastMessage(final String msg) {
        // Posting to the UI thread lets callers on any thread show a toast.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CameraXSourceLiveActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void onDetectionTaskFailure(Exception e) {
        graphicOverlay.clear();
        // postInvalidate can be called from any thread, unlike invalidate.
        graphicOverlay.postInvalidate();
        String error = "Failed to process. Error: " + e.getLocalizedMessage();
        showToastMessage(error + "\nCause: " + e.getCause());
        Log.d(TAG, error);
    }

    private boolean isPortraitMode() {
        // Any orientation other than landscape, including an undefined one, counts as portrait.
        return getApplicationContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void startTranslate(Text results) {
        // A new thread starts for every successful frame, so the detection callback returns
        // without waiting for translations.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CTranslatorCache cTranslatorCache = CTranslatorCache.getInstance();
                // The pair is read once per run, so a language change mid-run applies from the
                // next frame.
                final String sl = cTranslator.getSourceLang().getCode();
                final String tl = cTranslator.getTargetLang().getCode();
                for (Text.TextBlock block : results.getTextBlocks()) {
                    for (Text.Line line: block.getLines()) {
                        String fLang = sl;
                        // With source "und" each line uses the language ML Kit recognized for it,
                        // falling back to "und" when that is empty.
                        if (TextUtils.equals(sl, "und")) {
                            String lineLang = line.getRecognizedLanguage();
                            if (!TextUtils.isEmpty(lineLang)) {
                                fLang = lineLang;
                            }
                        }
                        String origText = line.getText();
                        // Source "de", target "en" and the line "Ausgang" give the key
                        // "de_en_ausgang"; lines that differ only in case share one entry.
                        String keyForCache = fLang + "_" + tl + "_" + origText.toLowerCase();
                        CTranslatorCache.CacheElement cacheElem = cTranslatorCache.get(keyForCache);
                        String cacheText = "";
                        // An entry whose translated text is empty counts as not cached, so the
                        // line is translated again.
                        if (cacheElem != null) {
                            if (!TextUtils.isEmpty(cacheElem.getTranslatedText())) {
                                cacheText = cacheElem.getTranslatedText();
                            }
                        }
                        // translate only lines that are not cached yet
                        if (TextUtils.isEmpty(cacheText)) {
                            doTranslate(cTranslatorCache, keyForCache, origText, fLang, tl, line.getBoundingBox());
                        }
                    } // lines
                }   // textblocks
                }
            }).start();
    }

    protected void doTranslate(final CTranslatorCache cTranslatorCache,
                               final String keyForCache, final String origText,
                               final String fLang, final String toLang,
                               final Rect bbox) {
        // translateFT reports back through the callbacks; only the string variant of
        // onCompleteTranslate stores anything.
        cTranslator.translateFT(origText, fLang,
                toLang,
                new CTranslator.TranslateEvents() {
                    @Override
                    public void onCompleteTranslate(String translatedText) {
                        // Only a non-empty result that differs from the original is cached; empty,
                        // unchanged or failed results leave no entry, so the line is requested
                        // again on a later frame.
                        if (!TextUtils.isEmpty(translatedText)) {
                            if (!TextUtils.equals(translatedText, origText)) {
                                // The line's bounding box is stored with the translation under the
                                // same key used for the lookup.
                                CTranslatorCache.CacheElement el = new CTranslatorCache.CacheElement(keyForCache, translatedText, bbox);
                                cTranslatorCache.add(keyForCache, el);
                            }
                        }
                    }

                    @Override
                    public void onCompleteTranslate(TranslatedObject to) {}

                    @Override
                    public void onErrorTranslate() {}
                });
    }
}
