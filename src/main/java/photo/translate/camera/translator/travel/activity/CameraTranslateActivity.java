/*
 * Drives a camera screen that captures a still from a CameraX preview and then either labels
 * objects in it or hands it to a bound translation service for text recognition and translation. A
 * capture runs through fabCameraClicked, doFABCamClicked and makePhoto. In labeling mode the label
 * detector reports back through DetectorEvents into loadObjectTRDialog, which translates the
 * labels on-device or through the cloud and records them to history. In text mode
 * startTranslateInService writes a PNG and ImageTranslateActivity opens, sometimes after an
 * interstitial and the paywall. The static activityCurrentMode records whether the live preview or
 * a captured still is showing, and steers button, resume and destroy handling, while a launching
 * intent with an image URI replays a history entry with the camera controls hidden.
 */
package photo.translate.camera.translator.travel.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.mlkit.common.model.LocalModel;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.adapter.TranslateOtherAdapter;
import photo.translate.camera.translator.travel.ads.CLCounter;
import photo.translate.camera.translator.travel.ads.ConsentUtils;
import photo.translate.camera.translator.travel.ads.RewardAd;
import photo.translate.camera.translator.travel.dialog.RatingDialog;
import photo.translate.camera.translator.travel.events.DetectorEvents;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDBDao;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.service.TranslateService;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CloudTranslator;
import photo.translate.camera.translator.travel.translator.TranslatedObject;
import photo.translate.camera.translator.travel.translator.TranslatorUtils;
import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;
import photo.translate.camera.translator.travel.utils.BitmapUtils;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;
import photo.translate.camera.translator.travel.utils.TrUtils;
import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.view.ScriptPopupMenu;
import photo.translate.camera.translator.travel.vision.CameraXViewModel;
import photo.translate.camera.translator.travel.vision.VisionImageProcessor;
import photo.translate.camera.translator.travel.vision.detectors.labeldetector.LabelDetectorProcessor;

/**
 * Views are looked up in onCreate, and the many listeners registered there read them later, so any
 * layout change must keep every id used below.
 */
public class CameraTranslateActivity extends AppCompatActivity  {

    private static final String TAG = "CameraPhotoTranslateA";

    /**
     * Size presets read by tryReloadAndDetectInImage and getTargetedWidthHeight; selectedSize
     * holds one of them and is saved across recreation. With SIZE_SCREEN the targets are the
     * measured root size, so nothing can be scaled until layout has run.
     */
    private static final String SIZE_SCREEN = "w:screen"; // Match screen width
    private static final String SIZE_1024_768 = "w:1024"; // ~1024*768 in a normal ratio
    private static final String SIZE_640_480 = "w:640"; // ~640*480 in a normal ratio

    /**
     * Values held in activityCurrentMode: AMODE_LIVEPREVIEW while the camera preview is live,
     * AMODE_LIVEPREVIEW_PROCESS once makePhoto has captured a still, and AMODE_PHOTO_PROCESS,
     * which the two mode buttons check before restarting the preview.
     */
    private static final int AMODE_LIVEPREVIEW = 0;
    private static final int AMODE_LIVEPREVIEW_PROCESS = 1;
    private static final int AMODE_PHOTO_PROCESS = 2;
    /**
     * Static, so the mode is shared by every instance of this activity and outlives recreation;
     * onDestroy puts it back to AMODE_LIVEPREVIEW, and saved state can restore another value.
     */
    private static int activityCurrentMode;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it
     * and rechecks every manifest permission instead.
     */
    private static final int PERMISSION_REQUESTS = 1;

    /**
     * Either "Text Recognition" or "Image Labeling"; createImageProcessor rejects any other value,
     * and the first lowercased word ("text" or "image") keys the per-mode language preferences.
     */
    private String selectedMode = "Text Recognition";
    private String selectedSize = SIZE_SCREEN;

    /**
     * History row id from the launching intent; when it is non-empty in text mode, the global
     * layout listener loads the stored lines for it.
     */
    private String dataID = "";

    /**
     * Set when the image picker returns a URI, so that onResume skips reprocessing the previous
     * image while ImageOpenActivity takes over.
     */
    boolean isFromActivityResult = false;
    boolean isLandScape;
    private Uri     imageUri;
    /**
     * Last captured still, possibly cropped and scaled; showRewardDialogOrPayWall launches the
     * paywall only while it is non-null.
     */
    private Bitmap previewBitmap = null;
    private ImageView preview;
    private GraphicOverlay graphicOverlay;
    private CropImageView cropImageView;

    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private CameraSelector cameraSelector;
    private boolean isFlashEnabled = false;

    private boolean ttsEnabled = false;
    private TextToSpeech TTS;

    /**
     * Root view size captured once by the global layout listener and zero until then. It bounds
     * the scaled and cropped images, sizes the crop view, and is reported to history and to the
     * translate service.
     */
    private int imageMaxWidth;
    private int imageMaxHeight;
    private VisionImageProcessor imageProcessor;
    private DetectorEvents detectorEvents;
    private CircularProgressBar circularProgressBar;

    private PreviewView   previewView;
    private ProcessCameraProvider       cameraProvider;
    private Preview                     previewUseCase;
    /**
     * Camera returned by the last successful bindToLifecycle; flash, zoom and tap-to-focus go
     * through it, and it stays null until a bind succeeds.
     */
    private Camera bindedCamera;

    /**
     * Source and target codes from a history intent; populateLanguages uses them instead of the
     * stored preferences only when both are non-empty.
     */
    private String mhSourceLang = "";
    private String mhTargetLang = "";

    /**
     * Loaded from PreferenceUtils and changed through ScriptPopupMenu, where the chosen menu item
     * id becomes the value; it is passed unchanged to the translate service with each text
     * capture.
     */
    private int currentLO = 1;

    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;
    private RewardAd rewardAd = null;
    /**
     * Guards isNeedToShowInter, which records that a show was requested before an interstitial
     * finished loading, so the load callbacks can show it or fall through to the next step.
     */
    private final Object interAdLock = new Object();
    private boolean isNeedToShowInter = true;

    protected RatingDialog ratingDialog = null;

    /**
     * File URI of the PNG written by startTranslateInService; doOpenImageTranslationActivity
     * passes it on, so a text capture must have set it first.
     */
    private String resOrigImageUri = "";

    /**
     * Filled by the service connection once bound; null before onServiceConnected runs and after a
     * disconnect.
     */
    private TranslateService translateService = null;
    private boolean isTranslateServiceBound = false;
    /**
     * Keeps translateService and isTranslateServiceBound in step with the binding made in onStart
     * and released in onStop.
     */
    private final ServiceConnection translateServiceConnection = new ServiceConnection() {

        // Casts the binder to TranslateServiceBinder, keeps the service it returns and registers
        // null as its event listener, so this activity gets no service callbacks.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            TranslateService.TranslateServiceBinder b = (TranslateService.TranslateServiceBinder) binder;
            translateService = b.getService();

            translateService.setTranslateServiceEvents(null);
            isTranslateServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isTranslateServiceBound = false;
            translateService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if needed; the connection fills translateService
     * asynchronously, so it can still be null when a capture happens right after start.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, TranslateService.class);
        bindService(intent, translateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases the binding made in onStart, so each visible period binds and unbinds once.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unbindService(translateServiceConnection);
    }

    /**
     * Receives the language picked in LanguageChooserActivity. which_lang defaults to LANG_SOURCE
     * when absent, and setCurrentLang applies, saves and if needed downloads the code; cancelled
     * results or results without data change nothing.
     */
    ActivityResultLauncher<Intent> mStartLanguageChooser = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(TAG, "mStartLanguageChooser result");
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        if(null != data){
                            int which_lang = data.getIntExtra("which_lang", LanguageChooserActivity.LANG_SOURCE);
                            String currentLangCode = data.getStringExtra("current_lang");
                            setCurrentLang(which_lang, currentLangCode);
                        }
                    }
                }
            });

    /**
     * Runs when PremiumActivity returns RESULT_OK: a completed purchase removes the banner, then
     * the image translation screen opens for the last capture. Any other result leaves the user on
     * the camera.
     */
    ActivityResultLauncher<Intent> mStartPayWall = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        if(PurchaseUtils.isAlreadyPurchasedSP(CameraTranslateActivity.this)) {
                            destroyBannerAd();
                        }

                        doOpenImageTranslationActivity(previewBitmap);
                    }
                }
            });

    // Launcher to pick an image and open it in a new activity.
    private final ActivityResultLauncher<String> mGetImageContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    // A cancelled picker delivers null, and imageUri then stays null as
                    // startChooseImageIntentForResult left it.
                    if (result != null) {
                        isFromActivityResult = true;
                        imageUri = result;
                        Intent intent = new Intent(CameraTranslateActivity.this, ImageOpenActivity.class);
                        intent.putExtra("KEY_IMAGE_URI", imageUri.toString());
                        startActivity(intent);
                    }
                }
            });

    /**
     * Starts loading an interstitial with no pending show request; clearing the flag under the
     * lock keeps the load callback from showing the ad on its own.
     */
    protected void initInterAd_ADMOB() {
        synchronized (interAdLock) {
            isNeedToShowInter = false;
            preloadInter_ADMOB();
        }
    }

    /**
     * Purchasers never see it. A loaded ad is shown at once; otherwise the flag is raised under
     * the lock, so onAdLoaded shows the ad when it arrives or onAdFailedToLoad moves straight to
     * the reward dialog or paywall.
     */
    protected void showInter_ADMOB() {
        if(PurchaseUtils.isAlreadyPurchasedSP(this)) {
            return;
        }

        isNeedToShowInter = false;
        if(mInterstitialAd != null) {
            mInterstitialAd.show(CameraTranslateActivity.this);
        } else {
            synchronized (interAdLock) {
                isNeedToShowInter = true;
            }
        }
    }

    /**
     * Each successful load installs callbacks that, on dismissal, run the follow-up step and
     * preload the next ad, so one ad is kept in hand between shows.
     */
    protected void preloadInter_ADMOB() {
        final String ADMOB_INTER_ID = getString(R.string.inter_ad_unit_id);

        InterstitialAd.load(this, ADMOB_INTER_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                // Dismissal and a failed show both lead to showRewardDialogOrPayWall, so the user
                // reaches the next step whether or not the ad appeared.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        synchronized (interAdLock) {
                            isNeedToShowInter = false;
                            showRewardDialogOrPayWall();

                            preloadInter_ADMOB();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        showRewardDialogOrPayWall();
                    }

                    // Dropping the reference once the ad is on screen keeps showInter_ADMOB from
                    // showing the same ad again; the next one comes from the preload after
                    // dismissal.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mInterstitialAd = null;
                    }
                });

                // Covers a show request made while this ad was still loading.
                synchronized (interAdLock) {
                    if(isNeedToShowInter) {
                        if(mInterstitialAd != null) {
                            mInterstitialAd.show(CameraTranslateActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                // A show request still waiting for this ad goes on as if the ad had failed to
                // show.
                synchronized (interAdLock) {
                    if(isNeedToShowInter) {
                        isNeedToShowInter = false;
                        showRewardDialogOrPayWall();
                    }
                }
            }
        });
    }

    // What follows an interstitial, shown or not: the reward dialog when the capture limit is
    // reached, else the paywall for a captured picture.
    private void showRewardDialogOrPayWall() {
        // With the capture limit reached the reward dialog offers a rewarded ad or an upgrade;
        // otherwise the paywall follows only after a capture. Example: a text capture with the
        // remote-config interstitial leads, after dismissal, to PremiumActivity, whose RESULT_OK
        // opens the translation screen.
        if(CLCounter.isCountReached(this)) {
            doShowRewardDialog();
        } else {
            if(previewBitmap != null) {
                mStartPayWall.launch(new Intent(this, PremiumActivity.class));
            }
        }
    }

    /**
     * Makes the ad container visible and replaces its content with a new smart banner; the logged
     * height is read before the ad has loaded.
     */
    protected void initAd_ADMOB() {
        LinearLayout adLayout = findViewById(R.id.ad_view);
        adLayout.setVisibility(View.VISIBLE);

        final String ADMOB_BANNER_ID = getString(R.string.banner_ad_unit_id);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(ADMOB_BANNER_ID);

        adLayout.removeAllViews();
        adLayout.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Log.d(TAG, "mAdView.getHeight=" + mAdView.getHeight());
    }

    /**
     * Banner first, then a preload of the interstitial with no pending show.
     */
    private void initAd() {
        initAd_ADMOB();
        initInterAd_ADMOB();
    }

    /**
     * Empties the container and destroys the banner; nulling mAdView lets resumeBannerAd create
     * ads again later if purchase state allows.
     */
    protected void destroyBannerAd() {
        LinearLayout adLayout = findViewById(R.id.ad_view);
        adLayout.removeAllViews();

        if(mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    protected void pauseBannerAd() {
        if(mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * A missing banner is created only for users who have not purchased and only once
     * PurchaseUtils reports readiness, so a purchase keeps ads off on later resumes.
     */
    protected void resumeBannerAd() {
        if(mAdView != null) {
            mAdView.resume();
        } else {
            if(!PurchaseUtils.isAlreadyPurchasedSP(this) && PurchaseUtils.isReadyForPurchase()) {
                initAd();
            }
        }
    }

    /**
     * Wires every control, restores saved state, starts the camera provider lookup and permission
     * requests, and sets up TTS, history callbacks and rewarded ads. When the intent carries an
     * image URI the screen switches to history replay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_translate);

        isFromActivityResult = false;

        preview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setShowCropOverlay(false);

        Button btnObject = findViewById(R.id.btnObject);
        Button btnText = findViewById(R.id.btnText);

        // Switching to labeling turns on the crop overlay, rebuilds the label processor and reruns
        // it on the current image; the preview restarts unless the mode is AMODE_PHOTO_PROCESS.
        btnObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnObject.setBackground(getDrawable(R.drawable.tr_button_bg));
                btnText.setBackgroundColor(Color.TRANSPARENT);

                selectedMode = "Image Labeling";
                if(null != detectorEvents) detectorEvents.setSelectedMode(selectedMode);
                setLangsSelectors();
                initCropView();

                createImageProcessor();
                tryReloadAndDetectInImage();

                if (activityCurrentMode != AMODE_PHOTO_PROCESS) {
                    reinitCameraPreview();
                    activityCurrentMode = AMODE_LIVEPREVIEW;
                }
            }
        });

        // Text mode hides the crop overlay; createImageProcessor builds nothing for it, because
        // makePhoto routes text captures to the translate service.
        btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnText.setBackground(getDrawable(R.drawable.tr_button_bg));
                btnObject.setBackgroundColor(Color.TRANSPARENT);

                selectedMode = "Text Recognition";
                if(null != detectorEvents) detectorEvents.setSelectedMode(selectedMode);
                setLangsSelectors();
                cropImageView.setShowCropOverlay(false);

                createImageProcessor();
                tryReloadAndDetectInImage();

                if (activityCurrentMode != AMODE_PHOTO_PROCESS) {
                    reinitCameraPreview();
                    activityCurrentMode = AMODE_LIVEPREVIEW;
                }
            }
        });

        // The saved value marks the current item when the popup opens; the button is shown only
        // when TranslatorUtils reports on-device ML Kit as the only option.
        currentLO = PreferenceUtils.getCurrentLO(this);
        final FloatingActionButton btnCurrentLO = findViewById(R.id.btnCurrentLO);
        btnCurrentLO.setAlpha(0.5f);
        btnCurrentLO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScriptPopupMenu menu = new ScriptPopupMenu();
                menu.show(CameraTranslateActivity.this, v, currentLO, new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        currentLO = item.getItemId();
                        PreferenceUtils.setCurrentLO(CameraTranslateActivity.this, currentLO);
                        return true;
                    }
                });
            }
        });

        if(TranslatorUtils.isOnlyMLKITAvailable(this)) {
            btnCurrentLO.setVisibility(View.VISIBLE);
        }

        // Indeterminate spinner that startAnimation and stopAnimation show and hide together with
        // enabling the main controls.
        circularProgressBar = findViewById(R.id.circularProgressBar);
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);

        final FloatingActionButton btnImage = findViewById(R.id.fabImage);
        btnImage.setAlpha(0.5f);

        final FloatingActionButton btnCamera = findViewById(R.id.fabCamera);

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChooseImageIntentForResult();
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabCameraClicked();
            }
        });

        // Read only by getTargetedWidthHeight to orient the fixed presets, e.g. 480x640 in
        // portrait and 640x480 in landscape.
        isLandScape =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Restores the fields saved by onSaveInstanceState; selectedSize comes back null if its
        // key is missing.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("KEY_IMAGE_URI");
            selectedSize = savedInstanceState.getString("KEY_SELECTED_SIZE");
            lensFacing = savedInstanceState.getInt("KEY_LENS_FACING", CameraSelector.LENS_FACING_BACK);
            // The key name is the literal string "AMODE_LIVEPREVIEW_PROCESS". The default is
            // AMODE_LIVEPREVIEW_PROCESS, not live preview, so missing state starts in
            // processing mode.
            activityCurrentMode = savedInstanceState.getInt("AMODE_LIVEPREVIEW_PROCESS", AMODE_LIVEPREVIEW_PROCESS);
        }

        // The listener removes itself on the first layout, so the sizes are captured once per
        // creation. Only then can the crop view be sized and a history entry be drawn, because
        // both need the root size.
        final View rootView = findViewById(R.id.root);
        rootView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                imageMaxWidth = rootView.getWidth();
                                imageMaxHeight = rootView.getHeight();
                                if (!TextUtils.equals(selectedMode, "Text Recognition")) {
                                    initCropView();
                                }

                                // History replay runs here rather than in onCreate, because
                                // tryReloadAndDetectInImage returns early while imageMaxWidth is
                                // still zero.
                                if(null != detectorEvents && detectorEvents.isFromHistory()) {
                                    tryReloadAndDetectInImage();

                                    if (TextUtils.equals(selectedMode, "Text Recognition") && !TextUtils.isEmpty(dataID)) {
                                        fetchAndPopulateTextHistory(dataID);
                                    }
                                }
                            }
                        });

        // The rating dialog takes a back press when it is due and not yet showing; any other press
        // returns to MainActivity and closes this screen.
        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ratingDialog.isShown()) {
                    if(ratingDialog.isNeedToShow(CameraTranslateActivity.this)) {
                        ratingDialog.show(CameraTranslateActivity.this);
                        return;
                    }
                }

                Intent intent = new Intent(CameraTranslateActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The still-image view stays hidden until a capture or a history image replaces the live
        // preview.
        preview.setVisibility(View.GONE);
        previewView = findViewById(R.id.preview_view);
        if (previewView == null) {
            Log.d(TAG, "previewView is null");
        }

        // Built from the restored lensFacing, so a recreated activity keeps the chosen camera.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing)
                .build();

        // The provider arrives asynchronously from the view model and is bound only if permissions
        // are already granted; onRequestPermissionsResult covers the case where they are granted
        // later.
        new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(CameraXViewModel.class)
                .getProcessCameraProvider()
                .observe(
                        this,
                        provider -> {
                            cameraProvider = provider;
                            if (allPermissionsGranted()) {
                                bindAllCameraUseCases();
                            }
                        });

        if (!allPermissionsGranted()) {
            getRuntimePermissions();
        }

        // Flips between front and back, rebinding only if the device reports that lens. Otherwise,
        // or when the query throws, a toast shows the requested facing constant and nothing
        // changes; before the provider arrives the press is ignored.
        ImageButton btnCameraSwitch = findViewById(R.id.btnCameraSwitch);
        btnCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Set facing");
                if (null == cameraProvider) {
                    return;
                }

                int newLensFacing =
                        lensFacing == CameraSelector.LENS_FACING_FRONT
                                ? CameraSelector.LENS_FACING_BACK
                                : CameraSelector.LENS_FACING_FRONT;
                CameraSelector newCameraSelector =
                        new CameraSelector.Builder()
                                .requireLensFacing(newLensFacing)
                                .build();
                try {
                    if (cameraProvider.hasCamera(newCameraSelector)) {
                        lensFacing = newLensFacing;
                        cameraSelector = newCameraSelector;
                        bindAllCameraUseCases();
                        return;
                    }
                } catch (CameraInfoUnavailableException e) {
                    e.printStackTrace();
                }
                Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.not_set_facing) + " " + newLensFacing,
                                Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // Only records whether flash is wanted; doFABCamClicked turns the torch on just before a
        // capture and makePhoto turns it off. Without a bound camera with a flash unit the state
        // cannot change, but the icon is still refreshed.
        ImageButton btnLigth = findViewById(R.id.btnLigth);
        btnLigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bindedCamera && bindedCamera.getCameraInfo().hasFlashUnit()) {
                    isFlashEnabled = !isFlashEnabled;
                }
                if (isFlashEnabled) {
                    btnLigth.setImageDrawable(AppCompatResources.getDrawable(CameraTranslateActivity.this, R.drawable.ic_light_en));
                } else {
                    btnLigth.setImageDrawable(AppCompatResources.getDrawable(CameraTranslateActivity.this, R.drawable.ic_light));
                }
            }
        });

        // ttsEnabled becomes true only after a successful init; until then, or after an error, the
        // speak button does nothing. Pitch 1.3 and rate 0.7 apply to every utterance.
        TTS = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.d(TAG, "TTS.onInit");
                if (status == TextToSpeech.SUCCESS) {
                    TTS.setPitch(1.3f);
                    TTS.setSpeechRate(0.7f);

                    ttsEnabled = true;
                } else if (status == TextToSpeech.ERROR) {
                    ttsEnabled = false;
                }
            }
        });

        // Its run count rises each time a history entry is saved, through OnHistorySaved below.
        ratingDialog = new RatingDialog(this, 5, "");

        // DetectorEvents gets the imageUri known at this point, the views and the camera origin;
        // its done callback is empty, and results come back through the history and label
        // callbacks set below.
        this.detectorEvents = new DetectorEvents(this, selectedMode, imageUri, preview, graphicOverlay, HistoryEntry.HE_FROM_CAMERA, new DetectorEvents.DoneEvents(){

            @Override
            public void OnDoneDetect() {
            }
        });

        detectorEvents.setHistoryEvents(new DetectorEvents.HistoryEvents() {
            // Posted to the UI thread; only text mode stops the spinner here, while labeling stops
            // it in completeLabelTranslate.
            @Override
            public void OnHistorySaved(String dataID) {
                ratingDialog.increaseRunCount(CameraTranslateActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(selectedMode, "Text Recognition")) {
                            stopAnimation();
                        }
                    }
                });
            }

            // Supplies layout facts stored with a history entry, recording the configuration
            // orientation constant as the rotation. The original size defaults to the view size
            // unless imageUri decodes, e.g. a 4000x3000 picture shown in a 1080x2000 view records
            // 4000x3000.
            @Override
            public DetectorEvents.HistoryExtInfo getExtInfo(String dataID) {
                int rotation = getResources().getConfiguration().orientation;

                int origImgWidth = imageMaxWidth;
                int origImgHeight = imageMaxHeight;
                if(null != imageUri) {
                    try {
                        Bitmap bitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);
                        origImgWidth = bitmap.getWidth();
                        origImgHeight = bitmap.getHeight();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                DetectorEvents.HistoryExtInfo extInfo = new DetectorEvents.HistoryExtInfo();
                extInfo.setImageMaxWidth(imageMaxWidth);
                extInfo.setImageMaxHeight(imageMaxHeight);
                extInfo.setScreenRotation(rotation);
                extInfo.setLensFacing(lensFacing);
                extInfo.setOrigImgWidth(origImgWidth);
                extInfo.setOrigImgHeight(origImgHeight);

                return extInfo;
            }
        }) ;

        // Label results from the detector open the results dialog, which translates them.
        detectorEvents.setLabelDoneEvents(new DetectorEvents.LabelDoneEvents() {

            @Override
            public void OnDoneDetect(List<ImageLabel> results) {
                loadObjectTRDialog(results, null);
            }
        });

        // An intent with a non-empty KEY_IMAGE_URI puts the screen in history replay: the stored
        // image replaces the preview, the mode follows STATE_SELECTED_MODE (labeling when absent),
        // and the capture, language, flash and camera controls are hidden.
        if(getIntent() != null) {
            Intent intent = getIntent();
            if(intent.hasExtra("KEY_IMAGE_URI")) {
                if(!TextUtils.isEmpty(intent.getStringExtra("KEY_IMAGE_URI"))) {
                    imageUri = Uri.parse(intent.getStringExtra("KEY_IMAGE_URI"));
                    dataID = intent.getStringExtra("KEY_DATA_ID");
                    detectorEvents.setFromHistory(true);

                    preview.setVisibility(View.VISIBLE);
                    previewView.setVisibility(View.GONE);

                    mhSourceLang = intent.getStringExtra("KEY_LANG_SOURCE");
                    mhTargetLang = intent.getStringExtra("KEY_LANG_TARGET");

                    if(intent.getIntExtra("STATE_SELECTED_MODE", HistoryEntry.HE_DETECT_TYPE_LABELING) == HistoryEntry.HE_DETECT_TYPE_LABELING) {
                        btnObject.setBackground(getDrawable(R.drawable.tr_button_bg));
                        btnText.setBackgroundColor(Color.TRANSPARENT);

                        selectedMode = "Image Labeling";

                        if(null != detectorEvents) {
                            detectorEvents.setSelectedMode("Image Labeling");
                        }

                        // Labeling history opens the dialog from the stored rows at once; text
                        // history waits for the layout listener, which needs the view size.
                        fetchAndPopulateLabelingHistory(dataID);
                    } else {
                        btnText.setBackground(getDrawable(R.drawable.tr_button_bg));
                        btnObject.setBackgroundColor(Color.TRANSPARENT);

                        selectedMode = "Text Recognition";

                        if(null != detectorEvents) {
                            detectorEvents.setSelectedMode("Text Recognition");
                        }
                    }

                    cropImageView.setShowCropOverlay(false);

                    LinearLayout tr_mode_layout = findViewById(R.id.btnObjectText);
                    LinearLayout tr_lang_layout = findViewById(R.id.ltLangChooser);

                    tr_mode_layout.setVisibility(View.GONE);
                    btnLigth.setVisibility(View.GONE);
                    btnCameraSwitch.setVisibility(View.GONE);
                    tr_lang_layout.setVisibility(View.GONE);
                    btnImage.setVisibility(View.GONE);
                    btnCamera.setVisibility(View.GONE);
                }
            }
        }

        // Runs after the history extras have been read, so that mhSourceLang and mhTargetLang win
        // over the saved preferences.
        populateLanguages();

        // The watched callback and the failed callback both reset the capture counter, so the
        // limit is lifted either way.
        rewardAd = new RewardAd(this, new RewardAd.RewardAdEvents() {
            @Override
            public void onRewardAdWatched() {
                CLCounter.resetCount();
            }

            @Override
            public void onRewardAdFailed() {
                CLCounter.resetCount();
            }
        });

        // Consent handling starts only after the rest of the screen has been set up.
        ConsentUtils consentUtils = new ConsentUtils();
        consentUtils.prepareAndShowConsent(CameraTranslateActivity.this);
    }

    /**
     * Back opens MainActivity and finishes, bypassing the rating dialog that the on-screen back
     * button can show; the event still goes on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key returns to the main screen
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            startActivity(new Intent(CameraTranslateActivity.this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the stored detail rows on the shared executor, off the UI thread, then opens the
     * results dialog with them on the UI thread; no translation runs for history rows.
     */
    private void fetchAndPopulateLabelingHistory(final String dataID) {
        final HistoryDBDao historyDBDao = HistoryDB.getInstance(CameraTranslateActivity.this).historyDBDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<HistoryDetails> hiDetails = historyDBDao.getAll_HistoryDetails(dataID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadObjectTRDialog(null, hiDetails);
                    }
                });
            }
        });
    }

    /**
     * Loads the stored line rows ("BY_LINE") and decodes imageUri in the background, then draws on
     * the UI thread. If decoding throws, the size stays 0x0 and the bitmap null, and
     * drawTextHistoryLines receives them as such; HistoryImageInfo carries the original size and
     * the view size.
     */
    private void fetchAndPopulateTextHistory(final String dataID) {
        final HistoryDBDao historyDBDao = HistoryDB.getInstance(CameraTranslateActivity.this).historyDBDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int imageWidth = 0;
                int imageHeight = 0;

                final List<HistoryDetails> finalHistoryDetails = historyDBDao.getAll_HistoryDetails(dataID, "BY_LINE");

                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final DetectorEvents.HistoryImageInfo historyImageInfo = new DetectorEvents.HistoryImageInfo(imageWidth, imageHeight, imageMaxWidth, imageMaxHeight);

                final Bitmap finalImageBitmap = bitmap;
                CameraTranslateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detectorEvents.drawTextHistoryLines(finalImageBitmap, finalHistoryDetails, historyImageInfo);
                    }
                });
            }
        });
    }

    /**
     * Shared end point for each translated label: adds the row to the dialog list and, while the
     * list holds at most one item, fills the two main text views, so the first result to finish is
     * what shows. With a history parent id the row is also stored, keeping the English label
     * separately, and the spinner stops.
     */
    private void completeLabelTranslate(final TranslateOtherAdapter adapter, final TextView origText, final TextView transText,
                                        final boolean isSelected, final float conf, final String trText, final String targetText, final String engText,
                                        String parentDataID, final String finalSourceLang, final CTranslator cTranslator) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.add(new TranslateOtherAdapter.TranslateTextItem(isSelected, conf, trText, targetText));
                adapter.notifyDataSetChanged();

                if(adapter.getItemCount() <= 1) {
                    origText.setText(trText);
                    transText.setText(targetText);
                }
            }
        });

        // Without a parent id nothing is stored and the spinner is not stopped here.
        if(!TextUtils.isEmpty(parentDataID)) {
            HistoryDetails hiDetails = new HistoryDetails(parentDataID);
            hiDetails.setDetect_type(HistoryEntry.HE_DETECT_TYPE_OBJECT);
            hiDetails.setFrom_activity(HistoryEntry.HE_FROM_CAMERA);
            hiDetails.setConfidience(conf);
            hiDetails.setSourceLang(finalSourceLang);
            hiDetails.setTargetLang(cTranslator.getTargetLang().getCode());
            hiDetails.setSourceTextENG(engText);
            hiDetails.setSourceText(trText);
            hiDetails.setTargetText(targetText);

            detectorEvents.addHistoryDetails(hiDetails);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopAnimation();
                }
            });
        }
    }
    /**
     * On-device path: each label is translated from English to the target language on its own,
     * asynchronously. When the source is neither "und" nor "en", the English label is then
     * translated into the source language too, so the dialog shows a source-language original
     * beside the target translation; if that second step errors, the English label is shown
     * instead.
     */
    private void processMLKITTranslate(final List<ImageLabel> trResults, final CTranslator cTranslator, final TranslateOtherAdapter adapter, final String parentDataID, final String finalOrigSourceLang, final String finalSourceLang, final TextView origText, final TextView transText) {
        int trCount = trResults.size();
        for (int i = 0; i < trCount; i++) {
            // The detector's first label is the one marked selected.
            final boolean isSelected = (i == 0);
            final String trText = trResults.get(i).getText();
            final float conf = trResults.get(i).getConfidence();

            cTranslator.translate(this, trText, "en", new CTranslator.TranslateEvents() {
                @Override
                public void onCompleteTranslate(final String targetText) {
                    if (!TextUtils.equals(finalOrigSourceLang, "und") && !TextUtils.equals(finalOrigSourceLang, "en")) {

                        cTranslator.translateFT(trText, "en", finalOrigSourceLang, new CTranslator.TranslateEvents() {
                            @Override
                            public void onCompleteTranslate(final String targetTextFromENG) {
                                completeLabelTranslate(adapter, origText, transText, isSelected, conf, targetTextFromENG, targetText, trText, parentDataID, finalSourceLang, cTranslator);
                            }

                            @Override
                            public void onCompleteTranslate(TranslatedObject translatedObject) {

                            }

                            @Override
                            public void onErrorTranslate() {
                                // The English label stands in for the source-language one.
                                completeLabelTranslate(adapter, origText, transText, isSelected, conf, trText, targetText, trText, parentDataID, finalSourceLang, cTranslator);
                            }
                        });
                    } else {
                        completeLabelTranslate(adapter, origText, transText, isSelected, conf, trText, targetText, trText, parentDataID, finalSourceLang, cTranslator);
                    }
                }

                // A failed target translation is shown and stored as the text "ERROR".
                @Override
                public void onErrorTranslate() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.add(new TranslateOtherAdapter.TranslateTextItem(isSelected, conf, trText, "ERROR"));
                            adapter.notifyDataSetChanged();
                        }
                    });
                    if(!TextUtils.isEmpty(parentDataID)) {
                        HistoryDetails hiDetails = new HistoryDetails(parentDataID);
                        hiDetails.setDetect_type(HistoryEntry.HE_DETECT_TYPE_OBJECT);
                        hiDetails.setFrom_activity(HistoryEntry.HE_FROM_CAMERA);
                        hiDetails.setConfidience(conf);
                        hiDetails.setSourceLang(finalSourceLang);
                        hiDetails.setTargetLang(cTranslator.getTargetLang().getCode());
                        hiDetails.setSourceText(trText);
                        hiDetails.setTargetText("ERROR");

                        detectorEvents.addHistoryDetails(hiDetails);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopAnimation();
                            }
                        });
                    }
                }

                @Override
                public void onCompleteTranslate(TranslatedObject translatedObject) {

                }
            });
        }
    }

    /**
     * Cloud path: one batch request for all labels from English to the target and, for a real
     * source language, a second batch from English into the source. Results are matched to labels
     * by list index, so both responses must keep request order. If the first request errors, every
     * label is listed with its English text as the translation.
     */
    private void processCloudTranslate(final List<ImageLabel> trResults, final CTranslator cTranslator, final TranslateOtherAdapter adapter, final String parentDataID, final String finalOrigSourceLang, final String finalSourceLang, final TextView origText, final TextView transText) {
        int trCount = trResults.size();
        List<String> sourceTexts = new ArrayList<>();
        for (int i = 0; i < trCount; i++) {
            sourceTexts.add(trResults.get(i).getText());
        }

        CloudTranslator.translateList(this, sourceTexts, "en", cTranslator.getTargetLang().getCode(), new CloudTranslator.CloudTranslatorEvents() {
            @Override
            public void OnCompleteTranslate(final List<String> sourceTexts, final List<CloudTranslator.TranslatedTextObject> translatedTextsFromENG) {

                if (!TextUtils.equals(finalOrigSourceLang, "und") && !TextUtils.equals(finalOrigSourceLang, "en")) {

                    CloudTranslator.translateList(CameraTranslateActivity.this, sourceTexts, "en", finalOrigSourceLang, new CloudTranslator.CloudTranslatorEvents() {
                        @Override
                        public void OnCompleteTranslate(List<String> sTextsENG, List<CloudTranslator.TranslatedTextObject> translatedTexts) {
                            // The index walks the second response and reads the first-pass result
                            // and detector label at the same position.
                            int iTrCount = 0;
                            for (CloudTranslator.TranslatedTextObject translatedTextObject:translatedTexts) {

                                String trText = trResults.get(iTrCount).getText();
                                String targetText = translatedTextsFromENG.get(iTrCount).translatedText;
                                float conf = trResults.get(iTrCount).getConfidence();
                                boolean isSelected = (iTrCount == 0);

                                completeLabelTranslate(adapter, origText, transText, isSelected, conf, translatedTextObject.translatedText, targetText, trText, parentDataID, finalSourceLang, cTranslator);

                                iTrCount++;
                            }
                        }

                        @Override
                        public void OnErrorTranslate() {
                        }
                    });
                } else {
                    // Source is "und" or "en": the English label is shown as the original beside
                    // its target translation.
                    int iTrCount = 0;
                    for (CloudTranslator.TranslatedTextObject translatedTextObject:translatedTextsFromENG) {

                        String trText = trResults.get(iTrCount).getText();
                        float conf = trResults.get(iTrCount).getConfidence();
                        boolean isSelected = (iTrCount == 0);

                        completeLabelTranslate(adapter, origText, transText, isSelected, conf, trText, translatedTextObject.translatedText, trText, parentDataID, finalSourceLang, cTranslator);

                        iTrCount++;
                    }
                }
            }

            @Override
            public void OnErrorTranslate() {
                int iTrCount = 0;
                for (String sourceText:sourceTexts) {
                    String trText = trResults.get(iTrCount).getText();
                    float conf = trResults.get(iTrCount).getConfidence();
                    boolean isSelected = (iTrCount == 0);

                    completeLabelTranslate(adapter, origText, transText, isSelected, conf, trText, sourceText, trText, parentDataID, finalSourceLang, cTranslator);

                    iTrCount++;
                }
            }
        });
    }

    /**
     * Builds the bottom results dialog for fresh detector labels (trResults) or stored history
     * rows (hiResults). Fresh labels are first saved as a history item with a snapshot of the
     * still view, then translated in the cloud for purchased users with network and on-device
     * otherwise. The spinner starts here and is stopped by the history branch or the translation
     * callbacks.
     */
    private void loadObjectTRDialog(final List<ImageLabel> trResults, final List<HistoryDetails> hiResults) {
        startAnimation();

        final CTranslator cTranslator = CTranslator.getInstance();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView;

        dialogView = getLayoutInflater().inflate(R.layout.labeling_results_layout, null);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        // Cancelling the dialog returns a live session to the camera preview and crop overlay;
        // history replay stays on the still image.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (!detectorEvents.isFromHistory()) {
                    reinitCameraPreview();
                    cropImageView.setShowCropOverlay(true);
                }
            }
        });

        ImageButton btnCloseDlg = dialogView.findViewById(R.id.btnCloseDlg);
        btnCloseDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (!detectorEvents.isFromHistory()) {
                    reinitCameraPreview();
                    cropImageView.setShowCropOverlay(true);
                }
            }
        });

        final TextView origText = dialogView.findViewById(R.id.origText);
        final TextView transText = dialogView.findViewById(R.id.transText);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        final TranslateOtherAdapter adapter = new TranslateOtherAdapter(this);
        RecyclerView otherResultsView = dialogView.findViewById(R.id.otherResults);
        otherResultsView.setAdapter(adapter);
        otherResultsView.setLayoutManager(layoutManager);
        adapter.setDelegate(new TranslateOtherAdapter.ItemEvents() {
            @Override
            public void OnClicked(TranslateOtherAdapter.TranslateTextItem item) {
                origText.setText(item.getTrText());
                transText.setText(item.getResText());
            }
        });


        // "und" (detect) is recorded as "en" for history and cloud requests, while origSourceLang
        // keeps "und" so both translate paths skip the source-language step.
        final String origSourceLang = cTranslator.getSourceLang().getCode();
        final String finalSourceLang = TextUtils.equals(origSourceLang, "und") ? "en" : origSourceLang;
        // Id of the history item tied to the current image; when it is empty, no detail rows are
        // stored.
        String parentDataID = detectorEvents.getDataIDFromURI();

        if (detectorEvents != null) {
            // The snapshot is drawn from the still view in RGB_565, and only once that view has a
            // measured size.
            if (null != trResults && trResults.size() > 0) {
                // save the current preview image to history
                if(preview.getWidth() > 0 && preview.getHeight() > 0) {
                    Bitmap screenBitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(screenBitmap);
                    preview.draw(canvas);
                    detectorEvents.addOrUpdateHistoryItem(screenBitmap, finalSourceLang, cTranslator.getTargetLang().getCode());
                }
            }
        }

        // The top label shows at once with an empty translation until the first result arrives.
        if (null != trResults && trResults.size() > 0) {
            origText.setText(trResults.get(0).getText());
            transText.setText("");
            //translate
            if(PurchaseUtils.isAlreadyPurchasedSP(this) && TrUtils.isNetworkAvailable(this)) {
                processCloudTranslate(trResults, cTranslator, adapter, parentDataID, origSourceLang, finalSourceLang, origText, transText);
            } else {
                processMLKITTranslate(trResults, cTranslator, adapter, parentDataID, origSourceLang, finalSourceLang, origText, transText);
            }
        } else if (null != hiResults) {
            // History rows are shown as stored: the first becomes the selected item and fills the
            // main text views, and no network or model is used.
            List<TranslateOtherAdapter.TranslateTextItem> items = new ArrayList<>();

            final int iCount = hiResults.size();
            for (int i = 0; i < iCount; i++) {
                final boolean isSelected = (i == 0);
                String trText = hiResults.get(i).getSourceText();
                String resText = hiResults.get(i).getTargetText();
                float conf = hiResults.get(i).getConfidience();
                if(isSelected) {
                    origText.setText(trText);
                    transText.setText(resText);
                }

                items.add(new TranslateOtherAdapter.TranslateTextItem(isSelected, conf, trText, resText));
            }

            CameraTranslateActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(items);
                }
            });

            stopAnimation();
        }

        // Copy, speak and share read the main text views, so they act on whichever item was last
        // chosen in the list.
        ImageButton btnCopyText = dialogView.findViewById(R.id.btnCopyText);
        ImageButton btnSpeak = dialogView.findViewById(R.id.btnSpeak);
        ImageButton btnShare = dialogView.findViewById(R.id.btnShareLabel);

        btnCopyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrUtils.copyTextToClipboard(CameraTranslateActivity.this, "", transText.getText().toString());
            }
        });

        // Speaks the current translation in the target language only if TTS initialised and
        // returns exactly LANG_AVAILABLE for that code; QUEUE_FLUSH cuts off any utterance in
        // progress.
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ttsEnabled) {
                    return;
                }

                String locTTS = cTranslator.getTargetLang().getCode();
                int res = TTS.isLanguageAvailable(new Locale(locTTS));
                if (res == TextToSpeech.LANG_AVAILABLE) {
                    TTS.setLanguage(new Locale(locTTS));
                    String textTS = transText.getText().toString();
                    String utteranceId = this.hashCode() + "";
                    TTS.speak(textTS, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textToShare1 = origText.getText().toString();
                String textToShare2 = transText.getText().toString();
                TrUtils.shareLabelItem(CameraTranslateActivity.this, textToShare1, textToShare2);
            }
        });

        builder.setView(dialogView);
        dialog.show();
    }

    /**
     * Gives the crop view a blank bitmap the size of the root view and an initial frame inset 100
     * px at each side, 200 px from the top and 480 px from the bottom; e.g. 1080x2000 gives
     * Rect(100, 200, 980, 1520). Needs imageMaxWidth and imageMaxHeight, so it runs from the
     * layout listener or later.
     */
    private void initCropView() {
        Bitmap initBitmap = Bitmap.createBitmap(imageMaxWidth, imageMaxHeight, Bitmap.Config.ARGB_8888);
        cropImageView.setImageBitmap(initBitmap);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageView.setAutoZoomEnabled(false);
        cropImageView.setShowProgressBar(false);
        cropImageView.setMultiTouchEnabled(false);
        cropImageView.setCropRect(new Rect(100, 200, imageMaxWidth - 100, imageMaxHeight - 480));

        // The overlay appears only in labeling mode outside history replay.
        if(selectedMode.equals("Image Labeling")) {
            if(!detectorEvents.isFromHistory()) {
                cropImageView.setShowCropOverlay(true);
            }
        }
    }

    /**
     * Saves the still as a PNG in app-private storage under a generated name, keeps its file URI
     * in resOrigImageUri, and asks the bound service to recognise and translate it with the
     * current languages, sizes, lens and currentLO. translateService must already be connected;
     * any exception is printed and the translation is not started.
     */
    private void startTranslateInService() {
        try {
            translateService.clearData();
            String crFileName = "cr_"+ HistoryEntry.generateID() +".png";

            // Write the bitmap to the file
            try (FileOutputStream out = openFileOutput(crFileName, MODE_PRIVATE)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }

            final File imageFile = getFileStreamPath(crFileName);
            Uri fileUri = Uri.fromFile(imageFile);
            resOrigImageUri = fileUri.toString();

            // The original size is read back from the saved file and falls back to the view size
            // if that read throws.
            int rotation = getResources().getConfiguration().orientation;
            int origImgWidth = imageMaxWidth;
            int origImgHeight = imageMaxHeight;
            try {
                Bitmap bitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), fileUri);
                origImgWidth = bitmap.getWidth();
                origImgHeight = bitmap.getHeight();
            } catch (IOException e) {
                e.printStackTrace();
            }

            CTranslator cTranslator = CTranslator.getInstance();
            String sourceLang = cTranslator.getSourceLang().getCode();
            String targetLang = cTranslator.getTargetLang().getCode();

            translateService.startTranslate(graphicOverlay, resOrigImageUri, sourceLang, targetLang, imageMaxWidth, imageMaxHeight, HistoryEntry.HE_FROM_CAMERA, rotation, lensFacing, origImgWidth, origImgHeight, currentLO);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Photo process Mode
    private void makePhoto() {
        // Starts the spinner, marks a captured still with AMODE_LIVEPREVIEW_PROCESS, clears old
        // graphics and unbinds the preview before grabbing the current frame from the PreviewView.
        startAnimation();
        activityCurrentMode = AMODE_LIVEPREVIEW_PROCESS;
        graphicOverlay.clear();
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        //TRY make photo of preview view
        previewBitmap = previewView.getBitmap();

        // The torch turned on for this capture is switched off once the frame is taken.
        if (isFlashEnabled && (null != bindedCamera) && bindedCamera.getCameraInfo().hasFlashUnit()) {
            bindedCamera.getCameraControl().enableTorch(false);
        }

        // PreviewView.getBitmap returns null when no frame is available; the preview is then
        // restored and a toast is shown.
        if (previewBitmap == null) {
            reinitCameraPreview();
            Toast.makeText(getApplicationContext(), "Can not get photo image", Toast.LENGTH_LONG).show();
        } else {
            // With the crop overlay visible, which happens only in labeling mode, the crop
            // rectangle is cut from the frame and each side is clamped to the view size
            // separately. Example: a 1200x800 crop in a 1080x2000 view gets width
            // 1200/(1200/1080), about 1080, and keeps height 800.
            if(cropImageView.isShowCropOverlay()) {
                cropImageView.setShowCropOverlay(false);
                Rect cropRect = cropImageView.getCropRect();
                previewBitmap = Bitmap.createBitmap(previewBitmap, cropRect.left, cropRect.top, (cropRect.right - cropRect.left), (cropRect.bottom - cropRect.top));

                // fit the cropped bitmap into the max image sizes
                int srcWidth = previewBitmap.getWidth() > imageMaxWidth ? (int)(previewBitmap.getWidth() / ((float)previewBitmap.getWidth() / imageMaxWidth)):previewBitmap.getWidth();
                int srcHeight = previewBitmap.getHeight() > imageMaxHeight ? (int)(previewBitmap.getHeight() / ((float)previewBitmap.getHeight() / imageMaxHeight)):previewBitmap.getHeight();
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, srcWidth, srcHeight,true);
            }

            preview.setImageBitmap(previewBitmap);
            preview.setVisibility(View.VISIBLE);
            previewView.setVisibility(View.GONE);
            // Labeling runs the detector on the still. Text goes to the translate service and then
            // to the image translation screen, directly or after an interstitial when remote
            // config asks for one and the user has not purchased.
            if (!TextUtils.equals(selectedMode, "Text Recognition")) {
                processBitmap(previewBitmap);
            } else {
                startTranslateInService();

                if(RemoteConfigUnit.getIsShowInterBeforePaywall(this) && !PurchaseUtils.isAlreadyPurchasedSP(this)) {
                    showInter_ADMOB();
                } else {
                    doOpenImageTranslationActivity(previewBitmap);
                }
            }
        }
    }

    /**
     * In live preview each press increments CLCounter; once the count is reached, non-purchasers
     * get the interstitial, which leads to the reward dialog, instead of a capture. With flash
     * wanted and available, the torch is turned on and makePhoto runs on the main thread when that
     * request completes. Outside live preview the press just returns to the camera.
     */
    private void doFABCamClicked() {
        if (activityCurrentMode == AMODE_LIVEPREVIEW) {
            CLCounter.inc(this);

            if(!PurchaseUtils.isAlreadyPurchasedSP(this) && CLCounter.isCountReached(this)) {
                showInter_ADMOB();
            } else {
                if (isFlashEnabled && (null != bindedCamera)&& bindedCamera.getCameraInfo().hasFlashUnit()) {
                    bindedCamera.getCameraControl()
                            .enableTorch(true)
                            .addListener(new Runnable() {
                                @Override
                                public void run() {
                                    makePhoto();
                                }
                            }, ContextCompat.getMainExecutor(this));
                } else {
                    makePhoto();
                }
            }
        } else {
            reinitCameraPreview();
        }
    }

    /**
     * Opens ImageTranslateActivity with resOrigImageUri as both image extras and its paywall
     * turned off, then stops the spinner. After a capture it restores the crop overlay in labeling
     * mode and restarts the preview unless a history entry is being replayed.
     */
    private void doOpenImageTranslationActivity(Bitmap bitmap) {
        try {

            Intent intent = new Intent(CameraTranslateActivity.this, ImageTranslateActivity.class);
            intent.putExtra("KEY_IMAGE_URI", resOrigImageUri);
            intent.putExtra("KEY_ORIG_IMAGE_URI", resOrigImageUri);
            intent.putExtra("KEY_SHOW_PAYWALL", false);
            startActivity(intent);

            stopAnimation();

            if (activityCurrentMode != AMODE_LIVEPREVIEW) {
                if(selectedMode.equals("Image Labeling")) {
                    cropImageView.setShowCropOverlay(true);
                }

                if (!detectorEvents.isFromHistory()) {
                    reinitCameraPreview();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without network and without a purchase the capture is blocked by a dialog whose OK opens the
     * paywall; otherwise the capture goes ahead.
     */
    private void fabCameraClicked() {
        if(!TrUtils.isNetworkAvailable(this) && !PurchaseUtils.isAlreadyPurchasedSP(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.txtnointernet));
            builder.setMessage(getString(R.string.txtupgradetounlock));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    TrUtils.showPayWall(CameraTranslateActivity.this);
                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //If user press cancel then dialog will close
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            doFABCamClicked();
        }
    }

    /**
     * The watch button shows the rewarded ad, whose callbacks reset the counter, and the upgrade
     * button opens the paywall; either choice closes the dialog.
     */
    private void doShowRewardDialog() {
        AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog);

        dialogBuilder.setView(R.layout.reward_dialog);

        AlertDialog alertDialog = dialogBuilder.show();

        TextView btnWatch = alertDialog.findViewById(R.id.btnWatch);
        TextView btnUpgrade = alertDialog.findViewById(R.id.btnUpgrade);

        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardAd.showAd();
                alertDialog.cancel();
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrUtils.showPayWall(CameraTranslateActivity.this);
                alertDialog.cancel();
            }
        });
    }

    /**
     * Returns to the live camera on the UI thread: hides the still, shows the preview, rebinds the
     * camera and rebuilds the processor when permitted, and sets the mode to AMODE_LIVEPREVIEW in
     * either case.
     */
    private void reinitCameraPreview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAnimation();
                if(selectedMode.equals("Image Labeling")) {
                    cropImageView.setShowCropOverlay(true);
                }
                preview.setVisibility(View.GONE);
                previewView.setVisibility(View.VISIBLE);

                if (allPermissionsGranted()) {
                    bindAllCameraUseCases();
                    createImageProcessor();
                    // Reruns detection on the last loaded image; this returns early while imageUri
                    // is null.
                    tryReloadAndDetectInImage();
                }

                activityCurrentMode = AMODE_LIVEPREVIEW;
            }
        });
    }

    /**
     * Unbinds every use case before binding a fresh preview, so a lens switch or resume starts
     * from an unbound provider; a null provider makes this a no-op.
     */
    private void bindAllCameraUseCases() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            bindPreviewUseCase();
        }
    }

    /**
     * Builds the preview use case, using the target resolution from preferences when one is set,
     * binds it to this lifecycle with the current selector and attaches pinch zoom and
     * tap-to-focus. A failed bind shows a toast (not while finishing) and returns before the
     * gestures are attached.
     */
    private void bindPreviewUseCase() {
        if (null == cameraProvider) {
            return;
        }

        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        }

        Size targetResolution = PreferenceUtils.getCameraXTargetResolution(this);
        Preview.Builder builder = new Preview.Builder();

        if (targetResolution != null) {
            builder.setTargetResolution(targetResolution);
        }
        previewUseCase = builder.build();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        try {
            bindedCamera = cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
        } catch (Exception e) {
            if(!isFinishing()) {
                Toast.makeText(getApplicationContext(), "Can not bind to camera: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }

        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is relative to the current state, e.g. a ratio of 2.0 and a pinch factor of
                // 1.1 request 2.2.
                float currentZoomRatio = bindedCamera.getCameraInfo().getZoomState().getValue().getZoomRatio();
                float scale = detector.getScaleFactor();
                bindedCamera.getCameraControl().setZoomRatio(currentZoomRatio * scale);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });

        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener; a
                // lift focuses and meters at the touch point, and each later event also feeds the
                // pinch detector.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    return true;
                } else {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        MeteringPoint p = previewView.getMeteringPointFactory().createPoint(event.getX(), event.getY());
                        FocusMeteringAction a = new FocusMeteringAction.Builder(p).build();
                        bindedCamera.getCameraControl().startFocusAndMetering(a);
                    }

                    scaleGestureDetector.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    /**
     * Refreshes the two language labels from the preferences for the current mode; the translator
     * singleton is not changed, and the view tags hold the codes that the swap button reads.
     */
    protected void setLangsSelectors() {
        TextView sourceLangText = findViewById(R.id.sourceLang);
        TextView targetLangText = findViewById(R.id.targetLang);

        sourceLangText.setEnabled(true);

        // E.g. "Image Labeling" becomes "image labeling", whose first word "image" is the
        // preference key.
        String mMode = selectedMode.toLowerCase().split(" ")[0];
        String currentSourceLang = PreferenceUtils.getCurrentSourceLang(this, HistoryEntry.HE_FROM_CAMERA, mMode);
        String currentTargetLang = PreferenceUtils.getCurrentTargetLang(this, HistoryEntry.HE_FROM_CAMERA, mMode);

        CTranslator.Language sourceLang = new CTranslator.Language(currentSourceLang);
        CTranslator.Language targetLang = new CTranslator.Language(currentTargetLang);

        sourceLangText.setText(sourceLang.getDisplayName());
        targetLangText.setText(targetLang.getDisplayName());
        sourceLangText.setTag(currentSourceLang);
        targetLangText.setTag(currentTargetLang);
    }

    /**
     * Opens the chooser with the side being edited and the code currently set on the translator
     * for that side; the result comes back through mStartLanguageChooser.
     */
    protected void chooseLang(int which_lang) {
        Intent intent = new Intent(this, LanguageChooserActivity.class);
        intent.putExtra("which_lang", which_lang);
        String curLang;
        CTranslator cTranslator = CTranslator.getInstance();
        curLang = cTranslator.getSourceLang().getCode();
        if (which_lang == LanguageChooserActivity.LANG_TARGET) {
            curLang = cTranslator.getTargetLang().getCode();
        }

        intent.putExtra("current_lang", curLang);
        mStartLanguageChooser.launch(intent);
    }

    /**
     * Applies a picked language to one side of the shared translator, saves it for the camera and
     * current mode, and updates the label text and tag. Picking "und" as source turns language
     * detection on, and any other source turns it off.
     */
    protected void setCurrentLang(int which_lang, String langCode) {
        CTranslator cTranslator = CTranslator.getInstance();
        CTranslator.Language langSelected = new CTranslator.Language(langCode);

        String mMode = selectedMode.toLowerCase().split(" ")[0];
        if (which_lang == LanguageChooserActivity.LANG_SOURCE) {
            cTranslator.setNeedToDetectLang(TextUtils.equals(langSelected.getCode(), "und"));

            cTranslator.setSourceLang(langSelected);
            PreferenceUtils.setCurrentSourceLang(this, langSelected.getCode(), HistoryEntry.HE_FROM_CAMERA, mMode);
            TextView sourceLangText = findViewById(R.id.sourceLang);
            sourceLangText.setText(langSelected.getDisplayName());
            sourceLangText.setTag(langCode);
        } else {
            cTranslator.setTargetLang(langSelected);
            PreferenceUtils.setCurrentTargetLang(this, langSelected.getCode(), HistoryEntry.HE_FROM_CAMERA, mMode);
            TextView targetLangText = findViewById(R.id.targetLang);
            targetLangText.setText(langSelected.getDisplayName());
            targetLangText.setTag(langCode);
        }

        // A language whose model is not ready is downloaded with the spinner shown until success
        // or failure; the processor rebuild below does not wait for the download.
        if(!TextUtils.equals(langSelected.getCode(), "und") && !cTranslator.isLangReady(langSelected.getCode())) {
            startAnimation();
            CTranslator.downloadLanguage(this, false, langSelected, new CTranslator.ModelManagerDLEvents2() {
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

        createImageProcessor();
        tryReloadAndDetectInImage();
    }

    /**
     * Wires the language labels and swap button and seeds the shared translator: with
     * history-supplied codes when both exist, otherwise with the saved codes for the current mode.
     */
    protected void populateLanguages() {
        final TextView sourceLangText = findViewById(R.id.sourceLang);
        final TextView targetLangText = findViewById(R.id.targetLang);

        sourceLangText.setGravity(Gravity.CENTER_VERTICAL);
        targetLangText.setGravity(Gravity.CENTER_VERTICAL);

        sourceLangText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLang(LanguageChooserActivity.LANG_SOURCE);
            }
        });

        targetLangText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLang(LanguageChooserActivity.LANG_TARGET);
            }
        });

        CTranslator cTranslator = CTranslator.getInstance();
        if(!TextUtils.isEmpty(mhSourceLang) && !TextUtils.isEmpty(mhTargetLang)) {
            CTranslator.Language sourceLang = new CTranslator.Language(mhSourceLang);
            CTranslator.Language targetLang = new CTranslator.Language(mhTargetLang);

            sourceLangText.setText(sourceLang.getDisplayName());
            targetLangText.setText(targetLang.getDisplayName());

            sourceLangText.setTag(mhSourceLang);
            targetLangText.setTag(mhTargetLang);

            cTranslator.setSourceLang(sourceLang);
            cTranslator.setTargetLang(targetLang);
        } else {

            String mMode = selectedMode.toLowerCase().split(" ")[0];
            String currentSourceLang = PreferenceUtils.getCurrentSourceLang(this, HistoryEntry.HE_FROM_CAMERA, mMode);
            String currentTargetLang = PreferenceUtils.getCurrentTargetLang(this, HistoryEntry.HE_FROM_CAMERA, mMode);

            CTranslator.Language sourceLang = new CTranslator.Language(currentSourceLang);
            CTranslator.Language targetLang = new CTranslator.Language(currentTargetLang);

            sourceLangText.setText(sourceLang.getDisplayName());
            targetLangText.setText(targetLang.getDisplayName());

            sourceLangText.setTag(currentSourceLang);
            targetLangText.setTag(currentTargetLang);

            cTranslator.setSourceLang(sourceLang);
            cTranslator.setTargetLang(targetLang);
        }

        ImageButton btnSwitchLang = findViewById(R.id.btnSwitchLang);
        btnSwitchLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swap reads the codes from the view tags. A detecting source ("und") becomes "en"
                // first, so und to fr turns into fr to en; detection is then switched off and the
                // image rerun, while the preferences stay as they were.
                CTranslator.Language sourceLang = new CTranslator.Language((String)sourceLangText.getTag());
                CTranslator.Language targetLang = new CTranslator.Language((String)targetLangText.getTag());

                if(TextUtils.equals(sourceLang.getCode(), "und")) {
                    sourceLang = new CTranslator.Language("en");
                }

                sourceLangText.setText(targetLang.getDisplayName());
                targetLangText.setText(sourceLang.getDisplayName());

                sourceLangText.setTag(targetLang.getCode());
                targetLangText.setTag(sourceLang.getCode());

                cTranslator.setSourceLang(targetLang);
                cTranslator.setTargetLang(sourceLang);
                cTranslator.setNeedToDetectLang(false);

                createImageProcessor();
                tryReloadAndDetectInImage();
            }
        });
    }

    /**
     * Resumes or creates ads, then rebinds the camera in every mode. After a capture it also
     * rebuilds the processor and reruns the last image, unless this resume follows the image
     * picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        resumeBannerAd();

        if (activityCurrentMode == AMODE_LIVEPREVIEW) {
            bindAllCameraUseCases();
        } else {

            bindAllCameraUseCases();
            createImageProcessor();
            if(!isFromActivityResult) {
                // try to reload the latest image
                tryReloadAndDetectInImage();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        pauseBannerAd();
    }

    /**
     * Stops the processor only in live preview, resets the shared static mode for the next
     * instance, and releases the banner and TTS.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (activityCurrentMode == AMODE_LIVEPREVIEW) {
            if (imageProcessor != null) {
                imageProcessor.stop();
            }
        }

        activityCurrentMode = AMODE_LIVEPREVIEW;

        destroyBannerAd();
        TTS.shutdown();
    }

    /**
     * Reads the same keys as the restore in onCreate before handing the bundle to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        imageUri = savedInstanceState.getParcelable("KEY_IMAGE_URI");
        selectedSize = savedInstanceState.getString("KEY_SELECTED_SIZE");
        lensFacing = savedInstanceState.getInt("KEY_LENS_FACING", CameraSelector.LENS_FACING_BACK);
        activityCurrentMode = savedInstanceState.getInt("AMODE_LIVEPREVIEW_PROCESS", AMODE_LIVEPREVIEW_PROCESS);


        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the image, size preset, lens and mode that onCreate and onRestoreInstanceState read
     * back; the mode is stored under the key "AMODE_LIVEPREVIEW_PROCESS".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("KEY_IMAGE_URI", imageUri);
        outState.putString("KEY_SELECTED_SIZE", selectedSize);
        outState.putInt("KEY_LENS_FACING", lensFacing);
        outState.putInt("AMODE_LIVEPREVIEW_PROCESS", activityCurrentMode);
    }

    /**
     * Clears the current image before opening the picker, so a cancelled pick leaves nothing to
     * reload.
     */
    private void startChooseImageIntentForResult() {
        imageUri = null;
        // start get image picker
        mGetImageContent.launch("image/*");
    }

    /**
     * Enables or disables both language labels and both action buttons together; the other
     * controls are left as they are.
     */
    private void enableUI(boolean enable) {
        TextView sourceLangText = findViewById(R.id.sourceLang);
        TextView targetLangText = findViewById(R.id.targetLang);
        final FloatingActionButton btnImage = findViewById(R.id.fabImage);
        final FloatingActionButton btnCamera = findViewById(R.id.fabCamera);

        sourceLangText.setEnabled(enable);
        targetLangText.setEnabled(enable);
        btnImage.setEnabled(enable);
        btnCamera.setEnabled(enable);
    }

    private void startAnimation () {
        enableUI(false);
        circularProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the spinner is visible, so a second call from another callback changes
     * nothing.
     */
    private void stopAnimation() {
        if(isAnimationVisible()) {
            enableUI(true);
            circularProgressBar.setVisibility(View.GONE);
        }
    }

    private boolean isAnimationVisible() {
        return circularProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Decodes imageUri, scales it to the view, shows it, and runs the current processor on it
     * unless a history entry is being replayed. It returns early with no image, before layout when
     * SIZE_SCREEN is selected, or when decoding yields null; a read error clears imageUri and
     * stops the spinner.
     */
    private void tryReloadAndDetectInImage() {
        Log.d(TAG, "Try reload and detect image");
        try {
            if (imageUri == null) {
                return;
            }

            if (SIZE_SCREEN.equals(selectedSize) && imageMaxWidth == 0) {
                // UI layout has not finished yet, will reload once it's ready.
                return;
            }

            Bitmap imageBitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);
            if (imageBitmap == null) {
                return;
            }

            if (!detectorEvents.isFromHistory()) {
                startAnimation();
            }

            // Clear the overlay first
            graphicOverlay.clear();

            Bitmap resizedBitmap;
            // When either side exceeds the view, both sides are set to the view size
            // independently, e.g. 4000x3000 in a 1080x2000 view becomes about 1080x2000; otherwise
            // the bitmap keeps its own size.
            int scaledWidth = (int)(imageBitmap.getWidth() / ((float)imageBitmap.getWidth() / imageMaxWidth));
            int scaledHeight = (int)(imageBitmap.getHeight() / ((float)imageBitmap.getHeight() / imageMaxHeight));

            if(imageBitmap.getWidth() > imageMaxWidth || imageBitmap.getHeight() > imageMaxHeight) {
                resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, scaledWidth, scaledHeight, true);
            } else {
                resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.getWidth(), imageBitmap.getHeight(), true);
            }


            preview.setImageBitmap(resizedBitmap);

            if(!detectorEvents.isFromHistory()) {
                processBitmap(resizedBitmap);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error retrieving saved image");
            imageUri = null;
            stopAnimation();
        }
    }

    /**
     * Stores the bitmap in detectorEvents, gives the overlay its size, mirrored only for a
     * front-lens capture in AMODE_LIVEPREVIEW_PROCESS, and passes it to the processor, whose
     * results return through the label listener. With no processor it logs and returns; any
     * exception clears imageUri and stops the spinner.
     */
    private void processBitmap(Bitmap targetedBitmap) {
        try {
            if (imageProcessor == null) {
                Log.e(TAG, "Null imageProcessor, please check adb logs for imageProcessor creation error");
                return;
            }

            if (detectorEvents != null) {
                detectorEvents.saveOrigBitmap(targetedBitmap);
            }
            if(activityCurrentMode != AMODE_LIVEPREVIEW_PROCESS) {
                graphicOverlay.setImageSourceInfo(targetedBitmap.getWidth(), targetedBitmap.getHeight(), /* isFlipped= */ false);
            } else {
                graphicOverlay.setImageSourceInfo(targetedBitmap.getWidth(), targetedBitmap.getHeight(), /* isFlipped= */ lensFacing == CameraSelector.LENS_FACING_FRONT);
            }

            imageProcessor.processBitmap(targetedBitmap, graphicOverlay);
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving saved image");
            imageUri = null;
            stopAnimation();
        }
    }

    /**
     * Maps the size preset to target dimensions, orienting the fixed presets: SIZE_640_480 in
     * portrait gives 480x640 and SIZE_1024_768 in landscape gives 1024x768. An unknown preset
     * throws IllegalStateException.
     */
    private Pair<Integer, Integer> getTargetedWidthHeight() {
        int targetWidth;
        int targetHeight;

        switch (selectedSize) {
            case SIZE_SCREEN:
                targetWidth = imageMaxWidth;
                targetHeight = imageMaxHeight;
                break;
            case SIZE_640_480:
                targetWidth = isLandScape ? 640 : 480;
                targetHeight = isLandScape ? 480 : 640;
                break;
            case SIZE_1024_768:
                targetWidth = isLandScape ? 1024 : 768;
                targetHeight = isLandScape ? 768 : 1024;
                break;
            default:
                throw new IllegalStateException("Unknown size");
        }
        return new Pair<>(targetWidth, targetHeight);
    }

    /**
     * Labeling builds a custom ML Kit labeler from the bundled TFLite asset, stops the previous
     * processor, and installs a still-image LabelDetectorProcessor that reports to detectorEvents.
     * Text mode keeps the current processor, and any exception, including an unknown mode, is
     * logged and shown as a toast rather than thrown.
     */
    private void createImageProcessor() {
        Log.d(TAG, "createImageProcessor");
        try {
            switch (selectedMode) {
                case "Image Labeling":
                    Log.i(TAG, "Using Image Label Detector Processor");
                    LocalModel localModel =
                            new LocalModel.Builder()
                                    .setAssetFilePath("custom_models/mnasnet_1.3_224_1_metadata_1.tflite")
                                    .build();

                    // Configuration of the detector.
                    CustomImageLabelerOptions customImageLabelerOptions =
                            new CustomImageLabelerOptions.Builder(localModel)
                                    .build();

                    if (imageProcessor != null) {
                        imageProcessor.stop();
                    }
                    imageProcessor = new LabelDetectorProcessor(this, customImageLabelerOptions);

                    imageProcessor.setStillImage(true);
                    ((LabelDetectorProcessor)imageProcessor).setLabelDetectorListener(detectorEvents.getLabelDetectorListener());
                    break;
                case "Text Recognition":
                    // text is recognized by the translate service
                    break;
                default:
                    throw new IllegalStateException("Invalid model name");
            }
        } catch (Exception e) {
            Log.e(TAG, "Can not create image processor: " + selectedMode, e);
            Toast.makeText(
                            getApplicationContext(),
                            "Can not create image processor: " + e.getMessage(),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }
    /**
     * Gets the required permissions specified in the app's manifest file.
     *
     * @return An array of permissions.
     */
    private String[] getRequiredPermissions() {
        // A failure to read package info and an empty permission list both yield an empty array,
        // which allPermissionsGranted counts as all granted.
        try {
            PackageInfo info =
                    this.getPackageManager()
                            .getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] ps = info.requestedPermissions;
            if (ps != null && ps.length > 0) {
                return ps;
            } else {
                return new String[0];
            }
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Checks if all required permissions specified in the manifest have been granted.
     *
     * @return True if all permissions have been granted, false otherwise.
     */
    private boolean allPermissionsGranted() {
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests runtime permissions from the user.
     *
     * If any required permissions have not been granted, this method will request them.
     */
    private void getRuntimePermissions() {
        // Only the permissions still missing are requested, in a single request; nothing is
        // requested when none are missing.
        List<String> allNeededPermissions = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!isPermissionGranted(this, permission)) {
                allNeededPermissions.add(permission);
            }
        }

        if (!allNeededPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this, allNeededPermissions.toArray(new String[0]), PERMISSION_REQUESTS);
        }
    }

    /**
     * This is a callback method that is invoked when the user has an opportunity to respond to a
     * permission request.
     *
     * If all required permissions are granted, it will bind all camera use cases.
     *
     * @param requestCode The request code passed in the original call to requestPermissions().
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "Permission granted!");
        if (allPermissionsGranted()) {
            bindAllCameraUseCases();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks if a specific permission is granted.
     *
     * @param context The context.
     * @param permission The permission to check.
     * @return True if the permission is granted, false otherwise.
     */
    private static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        }
        Log.i(TAG, "Permission NOT granted: " + permission);
        return false;
    }
}
