/*
 * Shows an image picked for translation in a crop view and lets the user pick source and target
 * languages, an optional crop area and a value kept in currentLO before translating. The activity
 * binds to TranslateService from onStart to onStop; the translate button saves the shown or
 * cropped image to a private PNG, hands it to the bound service with the view size and language
 * codes, and opens ImageTranslateActivity. Users without a purchase are first sent to
 * PremiumActivity, or shown an offline upgrade dialog. Language choices go through
 * LanguageChooserActivity, are stored in preferences and the shared CTranslator, and may trigger a
 * model download that locks the UI until it ends.
 */
package photo.translate.camera.translator.travel.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.camera.core.CameraSelector;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.FileOutputStream;
import java.io.IOException;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.service.TranslateService;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.TranslatorUtils;
import photo.translate.camera.translator.travel.utils.BitmapUtils;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;
import photo.translate.camera.translator.travel.utils.TrUtils;
import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.view.ScriptPopupMenu;

public class ImageOpenActivity extends AppCompatActivity {
    private CircularProgressBar circularProgressBar;
    private CropImageView cropImageView;
    private static final String TAG = "ImageOpenActivity";
    /**
     * Source image; restored from the saved state, replaced by the launching intent's
     * KEY_IMAGE_URI when present, and loaded into the crop view on every resume.
     */
    private Uri imageUri = null;
    /**
     * When true, saveCroppedImage takes the crop rectangle instead of the whole image; toggled by
     * the crop button.
     */
    private boolean showCropOverlay = false;
    /**
     * Item id last chosen in the ScriptPopupMenu, passed unchanged as the last argument of
     * startTranslate.
     */
    private int currentLO = 1;
    private String resOrigImageUri = "";
    private TranslateService translateService = null;
    private boolean isTranslateServiceBound = false;

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, TranslateService.class);
        // BIND_AUTO_CREATE creates the service if needed; translateService stays null until
        // onServiceConnected runs, which is after this call returns.
        bindService(intent, translateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unbindService(translateServiceConnection);
    }

    /**
     * Keeps translateService pointing at the bound instance while connected and clears it on
     * disconnect, so startTranslateService can only reach the service between connect and
     * disconnect.
     */
    private final ServiceConnection translateServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to TranslateService, cast the IBinder and get the service instance
            TranslateService.TranslateServiceBinder binder = (TranslateService.TranslateServiceBinder) service;
            translateService = binder.getService();
            isTranslateServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isTranslateServiceBound = false;
            translateService = null;
        }
    };

    /**
     * Scales the bitmap to fit inside width by height while keeping its aspect ratio; with a zero
     * or negative bound it returns the input untouched. Example: a 4000x3000 image (ratio 1.333)
     * into 1080x1920 gives 0.5625, not greater than 1.333, so the width is fixed at 1080 and the
     * height becomes 1080 / 1.333 = 810.
     */
    private static Bitmap prepareBitmap(Bitmap bitmap, int width, int height) {

        if (height > 0 && width > 0) {
            float ratioUnsc = (float) bitmap.getWidth() / (float) bitmap.getHeight();

            int newWidth, newHeight;

            // A box wider than the image ratio is limited by its height; otherwise by its width.
            if ((float) width / height > ratioUnsc) {
                newHeight = height;
                newWidth = (int) ((float) height * ratioUnsc);
            } else {
                newWidth = width;
                newHeight = (int) ((float) width / ratioUnsc);
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_open);

        if (savedInstanceState != null) {
            // The intent extra read further down takes priority over this restored value.
            imageUri = savedInstanceState.getParcelable("KEY_IMAGE_URI");
        }

        ImageButton cmdClose = findViewById(R.id.btnClose);
        cmdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton cmdCurrentLO = findViewById(R.id.btnCurrentLO);
        cmdCurrentLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScriptPopupMenu popupMenu = new ScriptPopupMenu();
                // The menu is shown with the current choice, and the chosen item's id becomes the
                // new currentLO.
                popupMenu.show(ImageOpenActivity.this, v, currentLO, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        currentLO = item.getItemId();
                        return true;
                    }
                });
            }
        });

        // The script picker stays at its layout default visibility unless only ML Kit is
        // available.
        if (TranslatorUtils.isOnlyMLKITAvailable(this)) {
            cmdCurrentLO.setVisibility(View.VISIBLE);
        }

        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setAutoZoomEnabled(true);
        cropImageView.setShowProgressBar(true);
        cropImageView.setMultiTouchEnabled(false);
        cropImageView.setShowCropOverlay(showCropOverlay);

        LinearLayout cmdCrop = findViewById(R.id.btnCrop);
        cmdCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCropOverlay = !showCropOverlay;
                cropImageView.setShowCropOverlay(showCropOverlay);
            }
        });

        LinearLayout cmdTranslate = findViewById(R.id.btnTranslate);
        cmdTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three paths: a purchase translates at once; no purchase and no network offers
                // the paywall in a dialog; no purchase with network starts the service work and
                // shows the paywall, and the result screen opens only if the paywall returns
                // RESULT_OK.
                if (PurchaseUtils.isAlreadyPurchasedSP(ImageOpenActivity.this)) {
                    startTranslateService();
                    startTranslateActivity();
                } else if (!TrUtils.isNetworkAvailable(ImageOpenActivity.this)) {
                    // Prompt user to upgrade
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ImageOpenActivity.this);
                    dialog.setTitle(getString(R.string.txtnointernet));
                    dialog.setMessage(getString(R.string.txtupgradetounlock));
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TrUtils.showPayWall(ImageOpenActivity.this);
                        }
                    });
                    dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    dialog.create().show();
                } else {
                    startTranslateService();
                    startPayWallActivity();
                }

            }
        });

        circularProgressBar = findViewById(R.id.circularProgressBar);
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);

        // Must run before any translation so the shared CTranslator holds the saved languages.
        populateLanguages();

        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("KEY_IMAGE_URI") && !TextUtils.isEmpty(intent.getStringExtra("KEY_IMAGE_URI"))) {
                imageUri = Uri.parse(intent.getStringExtra("KEY_IMAGE_URI"));
                // The overlay starts hidden, so one simulated click turns it on.
                if (intent.hasExtra("KEY_SHOW_CROP") && intent.getBooleanExtra("KEY_SHOW_CROP", false)) {
                    cmdCrop.callOnClick();
                }
            }
        }

    }

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> mStartPayWall = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        startTranslateActivity();
                    }
                }
            });

    protected void startPayWallActivity() {
        Intent intent = new Intent(this, PremiumActivity.class);
        mStartPayWall.launch(intent);
    }

    /**
     * Returns a file URI of a new PNG in app-private storage holding the whole image or the crop,
     * shrunk to fit the root view. Any failure is logged and the original imageUri is returned
     * instead.
     */
    protected Uri saveCroppedImage() {
        Uri imageUri = this.imageUri;

        try {
            Bitmap thumbBmp = BitmapUtils.getBitmapFromContentUri(getContentResolver(), this.imageUri);
            // getCroppedImage reads the crop rectangle from the bitmap already shown in the view,
            // replacing the full image just decoded.
            if (showCropOverlay)
                thumbBmp = cropImageView.getCroppedImage();

            View root = findViewById(R.id.root);
            int requestW = root.getWidth();
            int requestH = root.getHeight();

            // Only larger images are scaled; smaller ones are saved at their own size.
            if (thumbBmp.getWidth() > requestW || thumbBmp.getHeight() > requestH) {
                thumbBmp = prepareBitmap(thumbBmp, requestW, requestH);
            }

            // A fresh id gives every call its own file name, so earlier crops are not overwritten.
            String cropFile = "cr_" + HistoryEntry.generateID() + ".png";
            try (FileOutputStream fos = openFileOutput(cropFile, Context.MODE_PRIVATE)) {
                thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }

            // getFileStreamPath points at the same private file that openFileOutput just wrote.
            imageUri = Uri.fromFile(getFileStreamPath(cropFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageUri;
    }

    /**
     * Clears the service's previous results and starts translation of a freshly saved image; every
     * failure, including a service that is not yet bound, ends in the catch below.
     */
    protected void startTranslateService() {

        try {
            translateService.clearData();

            final Uri imageUri = saveCroppedImage();
            final String resImageUri = imageUri.toString();

            // Orientation and the root view size tell the service the area the results will be
            // laid out in.
            int orientation = getResources().getConfiguration().orientation;

            View root = findViewById(R.id.root);
            int requestW = root.getWidth();
            int requestH = root.getHeight();

            // The root size is a fallback for the image size if decoding the saved file fails.
            int originW = requestW;
            int originH = requestH;
            try {
                // The decoded bitmap only supplies the real pixel size of the saved image.
                Bitmap testBmp = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);
                originW = testBmp.getWidth();
                originH = testBmp.getHeight();
            } catch (IOException e) {
                e.printStackTrace();
            }

            CTranslator cTranslator = CTranslator.getInstance();

            GraphicOverlay graphicOverlay = findViewById(R.id.graphic_overlay);

            // The image comes from a file, so the back camera lens is passed as a fixed value.
            translateService.startTranslate(graphicOverlay, resImageUri, cTranslator.getSourceLang().getCode(),
                    cTranslator.getTargetLang().getCode(), requestW, requestH,
                    HistoryEntry.HE_FROM_IMAGE, orientation, CameraSelector.LENS_FACING_BACK, originW, originH, currentLO);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the image again and passes both the saved file and the untouched original, plus the
     * current language codes, to the result screen.
     */
    protected void startTranslateActivity() {
        final Uri imageUri = saveCroppedImage();
        CTranslator cTranslator = CTranslator.getInstance();

        Intent intent = new Intent(this, ImageTranslateActivity.class);
        intent.putExtra("KEY_IMAGE_URI", imageUri.toString());
        intent.putExtra("KEY_ORIG_IMAGE_URI", ImageOpenActivity.this.imageUri.toString());
        intent.putExtra("KEY_LANG_SOURCE", cTranslator.getSourceLang().getCode());
        intent.putExtra("KEY_LANG_TARGET", cTranslator.getTargetLang().getCode());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageUri != null) {
            // Loading is asynchronous; the view shows its progress bar while decoding.
            cropImageView.setImageUriAsync(imageUri);
        }
    }

    /**
     * Applies a language chosen in LanguageChooserActivity; a result without data changes nothing,
     * and a missing which_lang counts as the source side.
     */
    ActivityResultLauncher<Intent> mStartLanguageChooser = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "mStartLanguageChooser result");
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();

                        if (intent != null) {
                            int whichLang = intent.getIntExtra("which_lang", LanguageChooserActivity.LANG_SOURCE);
                            String langCode = intent.getStringExtra("current_lang");

                            setCurrentLang(whichLang, langCode);
                        }
                    }
                }
            });

    /**
     * Updates the source or target side in the shared translator, the saved preference and the
     * matching TextView, whose tag keeps the code for the swap button. A source code of "und"
     * turns on language detection.
     */
    protected void setCurrentLang(int whichLang, String langCode) {
        CTranslator cTranslator = CTranslator.getInstance();
        CTranslator.Language lang = new CTranslator.Language(langCode);

        if (whichLang == LanguageChooserActivity.LANG_SOURCE) {
            cTranslator.setNeedToDetectLang(TextUtils.equals(lang.getCode(), "und"));
            cTranslator.setSourceLang(lang);
            PreferenceUtils.setCurrentSourceLang(this, lang.getCode(), HistoryEntry.HE_FROM_IMAGE, "text");
            TextView sourceLang = findViewById(R.id.sourceLang);
            sourceLang.setText(lang.getDisplayName());
            sourceLang.setTag(langCode);
        } else {
            cTranslator.setTargetLang(lang);
            PreferenceUtils.setCurrentTargetLang(this, lang.getCode(), HistoryEntry.HE_FROM_IMAGE, "text");
            TextView targetLang = findViewById(R.id.targetLang);
            targetLang.setText(lang.getDisplayName());
            targetLang.setTag(langCode);
        }

        // "und" has no model to fetch; any other code whose model is not ready is downloaded with
        // the UI locked, and either callback unlocks it.
        if (!TextUtils.equals(lang.getCode(), "und") && !cTranslator.isLangReady(lang.getCode())) {
            startAnimation();
            CTranslator.downloadLanguage(this, false, lang, new CTranslator.ModelManagerDLEvents2() {
                @Override
                public void OnCompleteDownload(CTranslator.Language lang) {
                    stopAnimation();
                }

                @Override
                public void OnFailureDownload(CTranslator.Language lang, Exception e) {
                    stopAnimation();
                }
            });
        }
    }

    /**
     * The chooser receives which side is being set and that side's current code.
     */
    protected void chooseLang(int whichLang) {

        Intent intent = new Intent(this, LanguageChooserActivity.class);
        intent.putExtra("which_lang", whichLang);

        CTranslator cTranslator = CTranslator.getInstance();

        String originalCode = cTranslator.getSourceLang().getCode();
        intent.putExtra("current_lang", (whichLang == LanguageChooserActivity.LANG_TARGET) ? cTranslator.getTargetLang().getCode() : originalCode);

        mStartLanguageChooser.launch(intent);
    }

    /**
     * Wires the language labels and swap button and loads the saved languages for the image mode
     * into the labels, their tags and the shared CTranslator.
     */
    protected void populateLanguages() {
        TextView sourceLang = findViewById(R.id.sourceLang);
        TextView targetLang = findViewById(R.id.targetLang);

        sourceLang.setGravity(Gravity.CENTER_VERTICAL);
        targetLang.setGravity(Gravity.CENTER_VERTICAL);

        sourceLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLang(LanguageChooserActivity.LANG_SOURCE);
            }
        });

        targetLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLang(LanguageChooserActivity.LANG_TARGET);
            }
        });

        final CTranslator cTranslator = CTranslator.getInstance();

        String srcCode = PreferenceUtils.getCurrentSourceLang(this, HistoryEntry.HE_FROM_IMAGE, "text");
        String tarCode = PreferenceUtils.getCurrentTargetLang(this, HistoryEntry.HE_FROM_IMAGE, "text");

        CTranslator.Language srcLang = new CTranslator.Language(srcCode);
        CTranslator.Language tarLang = new CTranslator.Language(tarCode);

        sourceLang.setText(srcLang.getDisplayName());
        targetLang.setText(tarLang.getDisplayName());

        // Tags hold the codes, which the swap button reads back.
        sourceLang.setTag(srcCode);
        targetLang.setTag(tarCode);

        cTranslator.setSourceLang(srcLang);
        cTranslator.setTargetLang(tarLang);

        ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);
        btnSwitchLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping reads the tag codes rather than the translator; these changes are not
                // written to preferences.
                CTranslator.Language srcLang = new CTranslator.Language((String) sourceLang.getTag());
                CTranslator.Language tarLang = new CTranslator.Language((String) targetLang.getTag());

                // A detection source ("und") becomes English, so the target side never receives
                // "und".
                if (TextUtils.equals(srcLang.getCode(), "und")) {
                    srcLang = new CTranslator.Language("en");
                }

                sourceLang.setText(tarLang.getDisplayName());
                targetLang.setText(srcLang.getDisplayName());
                sourceLang.setTag(tarLang.getCode());
                targetLang.setTag(srcLang.getCode());
                cTranslator.setSourceLang(tarLang);
                cTranslator.setTargetLang(srcLang);
                cTranslator.setNeedToDetectLang(false);
            }
        });
    }

    /**
     * Blocks language and translate clicks while a model downloads.
     */
    private void enableUI(boolean enabled) {
        TextView sourceLang = findViewById(R.id.sourceLang);
        TextView targetLang = findViewById(R.id.targetLang);
        LinearLayout cmdTranslate = findViewById(R.id.btnTranslate);

        sourceLang.setEnabled(enabled);
        targetLang.setEnabled(enabled);
        cmdTranslate.setEnabled(enabled);
    }

    private void startAnimation() {
        enableUI(false);
        circularProgressBar.setVisibility(View.VISIBLE);
    }

    private void stopAnimation() {
        enableUI(true);
        circularProgressBar.setVisibility(View.GONE);
    }
}
