/*
 * Shows a picked image with its recognized text and translation drawn over it, and runs banner and
 * interstitial ads around that screen. onCreate takes the image URIs, history key (dataID) and
 * languages from saved state or from the launching intent, and onStart binds TranslateService,
 * whose callbacks can also supply a dataID. Whenever a non-empty dataID is known,
 * fetchAndPopulateTextHistory redraws the scaled image on the UI thread, reads the history entry
 * and its details for the selected line mode on a background executor, and hands both to
 * DetectorEvents back on the UI thread. dataID is the shared state that copying, sharing, mode
 * switching and the hide/show toggle all depend on; while it is empty those actions do nothing.
 * Drawing needs the root view size captured at first layout, so a redraw is also triggered from
 * the layout listener.
 */
package photo.translate.camera.translator.travel.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.camera.core.CameraSelector;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.events.DetectorEvents;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDBDao;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.service.TranslateService;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.utils.AsyncExecutorUtil;
import photo.translate.camera.translator.travel.utils.BitmapUtils;
import photo.translate.camera.translator.travel.utils.TrUtils;
import photo.translate.camera.translator.travel.view.GraphicOverlay;
import photo.translate.camera.translator.travel.view.TouchImageView;

/**
 * Activity that keeps the displayed image, the history key and the ad state together, and routes
 * every redraw through fetchAndPopulateTextHistory so image and overlay stay in step.
 */
public class ImageTranslateActivity extends AppCompatActivity {

    private static final String TAG = "ImageTranslateActivity";
    /**
     * Surface the translated lines are drawn on; it is cleared before each redraw and when
     * translations are hidden.
     */
    private GraphicOverlay graphicOverlay;
    private CircularProgressBar circularProgressBar;

    /**
     * Image passed as KEY_ORIG_IMAGE_URI, sent back to ImageOpenActivity for cropping or choosing
     * a new target language.
     */
    private Uri origImageUri;
    /**
     * Image that is scaled and shown; reloadImageURIBitmap sets it to null when decoding throws,
     * after which later reloads return null at once.
     */
    private Uri imageUri;
    /**
     * Created in onCreate; its from-history flag decides whether the layout listener and the
     * show-translation toggle redraw from the history database.
     */
    private DetectorEvents detectorEvents;

    /**
     * Root view size in pixels, 0 until the first global layout; reloadImageURIBitmap reads it
     * from the root view itself if it is still 0 or less.
     */
    private int imageMaxWidth;
    private int imageMaxHeight;
    private TouchImageView preview;

    /**
     * Either "BY_LINE" or "BY_PARAGRAPH"; passed to the history detail query and to
     * CopyTextActivity.
     */
    private String selectedMode= "BY_LINE";
    /**
     * Key of the saved history entry; empty means nothing has been saved yet, so copy, share and
     * redraw are skipped.
     */
    private String dataID="";

    /**
     * Both languages stay null until restored from saved state or read from the intent.
     */
    private CTranslator.Language langSource=null;
    private CTranslator.Language langTarget =null;
    boolean isLandScape = false;
    /**
     * Flipped by the hide/show menu item, which also reads it to choose that item's title.
     */
    private boolean isShowTranslate = true;

    // ---- COMMON UI ---- //
    private AdView mAdView	= null;

    //-- inter ad ---
    private InterstitialAd mInterstitialAd = null;
    /**
     * Guards isNeedToShowInter, which is written both by the request path and by the ad load and
     * dismiss callbacks.
     */
    private final Object interAdLock = new Object();
    /**
     * True means a show was requested before an ad was ready, so onAdLoaded shows the ad as soon
     * as it arrives.
     */
    private boolean isNeedToShowInter = true;

    /**
     * Taken from KEY_SHOW_PAYWALL; onResume shows the paywall once, clearing the flag only when
     * the network is available.
     */
    private boolean isShowPaywall = false;


    //===== Translate Service ======
    private TranslateService translateService=null;
    /**
     * Set on connect and cleared on disconnect.
     */
    private boolean isTranslateServiceBound=false;

    /**
     * Receives TranslateService once the binding made in onStart completes, and attaches callbacks
     * that forward errors and saved data IDs to this screen.
     */
    private final ServiceConnection translateServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is cast to TranslateServiceBinder to reach the service instance directly.
            TranslateService.TranslateServiceBinder binder = (TranslateService.TranslateServiceBinder) service;
            translateService = binder.getService();
            isTranslateServiceBound = true;

            // These callbacks can arrive off the main thread, so each one posts its UI work
            // through runOnUiThread.
            translateService.setTranslateServiceEvents(new TranslateService.TranslateServiceEvents() {
                @Override
                public void onError(String errMessage) {
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           showToast(errMessage);
                       }
                   });
                }

                @Override
                public void onHistorySaved(String savedDataID) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is shown first; fetchAndPopulateTextHistory hides it
                            // again, so it stays visible only while the saved ID is empty.
                            dataID=savedDataID;
                            startAnimation();
                            if(!TextUtils.isEmpty(dataID)) {
                                fetchAndPopulateTextHistory(dataID);
                            }
                        }
                    });
                }

            });

            // Only when neither the intent nor the saved state gave a dataID is the service's
            // current ID adopted; if that is also empty, the spinner stays on until onHistorySaved
            // or an error toast hides it.
            if(TextUtils.isEmpty(dataID)) {
                dataID = translateService.getDataID();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                        if(!TextUtils.isEmpty(dataID)) {
                            fetchAndPopulateTextHistory(dataID);
                        }
                    }
                });
            }

            // An error the service recorded before this screen bound is shown once on connect;
            // showToast also stops the spinner.
            String errMess=translateService.getErrorMess();
            if(!TextUtils.isEmpty(errMess)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errMess);
                    }
                });
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is detached so the service no longer calls into this activity.
            isTranslateServiceBound = false;
            translateService.setTranslateServiceEvents(null);
            translateService=null;
        }
    };

    /**
     * Shows a centered short toast with the custom toast_text layout, and does nothing while the
     * activity is finishing.
     */
    private void showToast(String strToast) {

        if(isFinishing()) {
            return;
        }


        // The spinner is hidden first, so a message also ends the loading state.
        stopAnimation();
        Toast toast = new Toast(ImageTranslateActivity.this);

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(ImageTranslateActivity.this);

        // Inflate the toast layout
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.toast_text, null);
        toast.setView(layout);

        TextView toastTextView = layout.findViewById(R.id.toastText);
        toastTextView.setText(strToast);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; results arrive later through
     * translateServiceConnection.
     */
    protected void bindTranslateService() {
        Intent i = new Intent(ImageTranslateActivity.this, TranslateService.class);
        bindService(i, translateServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding here pairs with the unbind in onStop, so the service is bound only while the
        // activity is started.
        bindTranslateService();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Listeners are cleared before unbinding so service callbacks stop reaching an activity
        // that is no longer visible. The binding onStart made is released even when no service
        // was delivered yet.
        if(translateService!=null) {
            translateService.setTranslateServiceEvents(null);
        }
        unbindService(translateServiceConnection);
    }


    /**
     * Starts loading an interstitial with the show flag cleared, so the ad is kept ready rather
     * than shown as soon as it loads.
     */
    protected void initInterAd_ADMOB() {

        synchronized (interAdLock) {
            isNeedToShowInter = false;
            preloadInter_ADMOB();
        }
    }

    /**
     * Shows a loaded interstitial immediately; if none is loaded yet, it sets the flag so
     * onAdLoaded shows it. Users who have already purchased never see it.
     */
    protected void showInter_ADMOB() {

        if(PurchaseUtils.isAlreadyPurchasedSP(this))   {
            return;
        }

        isNeedToShowInter = false;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        } else {
            synchronized (interAdLock) {
                isNeedToShowInter = true;
            }
        }
    }

    /**
     * Requests an interstitial; on success it stores the ad and attaches callbacks that drop the
     * reference once shown, preload the next ad after dismissal, and open the paywall after
     * dismissal or a failed show.
     */
    protected void preloadInter_ADMOB() {

        InterstitialAd.load(this,getString(R.string.inter_ad_unit_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // An interstitial can be shown once, so the reference is dropped
                                // and showInter_ADMOB will not try to show it again.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A fresh ad is preloaded with the flag cleared, so it waits for
                                // the next explicit show request, and the paywall follows the
                                // dismissed ad.
                                synchronized (interAdLock) {
                                    isNeedToShowInter = false;
                                    preloadInter_ADMOB();

                                    TrUtils.showPayWall(ImageTranslateActivity.this);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The paywall is opened only when the network is up.
                                if(TrUtils.isNetworkAvailable(ImageTranslateActivity.this)) {
                                    TrUtils.showPayWall(ImageTranslateActivity.this);
                                }

                            }

                        });

                        // Shows the ad right away only if showInter_ADMOB asked for one while this
                        // load was still running.
                        synchronized (interAdLock) {

                            if (isNeedToShowInter && mInterstitialAd != null) {
                                mInterstitialAd.show(ImageTranslateActivity.this);
                            }

                        }



                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                        if(TrUtils.isNetworkAvailable(ImageTranslateActivity.this)) {
                            TrUtils.showPayWall(ImageTranslateActivity.this);
                        }
                    }
                });

    }


    /**
     * Makes the ad_view container visible, replaces whatever it held with a new smart banner, and
     * starts loading it.
     */
    protected void initAd_ADMOB() {
        LinearLayout adLayout = findViewById(R.id.ad_view);

        adLayout.setVisibility(View.VISIBLE);

        String bannerAdId=getString(R.string.banner_ad_unit_id);

        mAdView = new AdView(ImageTranslateActivity.this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(bannerAdId);
        adLayout.removeAllViews();
        adLayout.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        int height = mAdView.getHeight();

        Log.d(TAG,"mAdView.getHeight="+height);

    }

    private void initAd() {
        initAd_ADMOB();
    }

    /**
     * Releases the banner and clears the field, so resumeBannerAd would build a new one.
     */
    protected void destroyBannerAd() {

        if(mAdView!=null) {
            mAdView.destroy();
            mAdView=null;
        }
    }

    protected void pauseBannerAd() {

        if(mAdView!=null) {
            mAdView.pause();
        }
    }

    /**
     * Resumes an existing banner; with none, it creates one only for users who have not purchased
     * and once purchase state is ready, so the first banner appears on a resume that meets both
     * conditions.
     */
    protected void resumeBannerAd() {

        if(mAdView!=null) {
            mAdView.resume();
        } else if(!PurchaseUtils.isAlreadyPurchasedSP(ImageTranslateActivity.this) &&
                PurchaseUtils.isReadyForPurchase()) {
            initAd();
        }
    }

    /**
     * Wires the buttons, restores state, creates the DetectorEvents, reads the launching intent
     * and starts interstitial preloading for users who have not purchased.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_image_translate);

        ImageButton btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnMenu=findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        ImageButton btnCopyText=findViewById(R.id.btnCopyText);
        btnCopyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCopyTextActivity();
            }
        });

        Button btnByLine = findViewById(R.id.btnByLine);
        Button btnByParagraph = findViewById(R.id.btnByParagraph);

        // Highlights By Line, stores the mode in DetectorEvents and redraws from history so the
        // overlay uses the line-level details.
        btnByLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnByLine.setBackground(getDrawable(R.drawable.tr_button_bg));
                btnByParagraph.setBackgroundColor(Color.TRANSPARENT);

                btnByLine.setTextColor(ContextCompat.getColor(ImageTranslateActivity.this,
                        R.color.white));
                btnByParagraph.setTextColor(ContextCompat.getColor(ImageTranslateActivity.this,
                        R.color.black));
                selectedMode= "BY_LINE";

                if(detectorEvents!=null) {
                    detectorEvents.setTxtLineMode(selectedMode);
                    detectorEvents.setFromHistory(true);
                }
                if(!TextUtils.isEmpty(dataID)) {
                    fetchAndPopulateTextHistory(dataID);
                }

            }
        });

        // Same as By Line but selects paragraph-level details.
        btnByParagraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnByParagraph.setBackground(getDrawable(R.drawable.tr_button_bg));
                btnByLine.setBackgroundColor(Color.TRANSPARENT);

                btnByParagraph.setTextColor(ContextCompat.getColor(ImageTranslateActivity.this,
                        R.color.white));
                btnByLine.setTextColor(ContextCompat.getColor(ImageTranslateActivity.this,
                        R.color.black));
                selectedMode= "BY_PARAGRAPH";

                if(detectorEvents!=null) {
                    detectorEvents.setTxtLineMode(selectedMode);
                    detectorEvents.setFromHistory(true);

                }
                if(!TextUtils.isEmpty(dataID)) {
                    fetchAndPopulateTextHistory(dataID);
                }

            }
        });

        circularProgressBar=findViewById(R.id.circularProgressBar);
        circularProgressBar.setIndeterminateMode(true);
        circularProgressBar.setVisibility(View.GONE);

        preview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);

        isLandScape= getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Restored values come first; the intent below overrides the URIs and languages but keeps
        // a restored dataID.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("KEY_IMAGE_URI");
            origImageUri = savedInstanceState.getParcelable("KEY_ORIG_IMAGE_URI");
            dataID=savedInstanceState.getString("KEY_DATA_ID");

            langSource=new CTranslator.Language(savedInstanceState.getString("KEY_LANG_SOURCE"));
            langTarget=new CTranslator.Language(savedInstanceState.getString("KEY_LANG_TARGET"));
        }

        // The listener removes itself on its first call so the root size is captured once; a
        // history redraw waits until then because scaling needs that size.
        final View rootView = findViewById(R.id.root);
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                imageMaxWidth = rootView.getWidth();
                                imageMaxHeight = rootView.getHeight();

                                if(detectorEvents!=null &&
                                        detectorEvents.isFromHistory() &&
                                        !TextUtils.isEmpty(dataID)) {
                                    fetchAndPopulateTextHistory(dataID);
                                }
                            }
                        });
        // The DetectorEvents draws recognized text over the preview and the overlay; its done
        // callback does nothing here.
        detectorEvents=new DetectorEvents(this,
                "Text Recognition",
                imageUri,
                preview,
                graphicOverlay,
                HistoryEntry.HE_FROM_IMAGE,
                new DetectorEvents.DoneEvents() {
                    @Override
                    public void OnDoneDetect() {

                    }
                });

        // When detection saves a history entry, the spinner is hidden on the UI thread and the new
        // ID becomes the current key with the from-history flag set.
        detectorEvents.setHistoryEvents(new DetectorEvents.HistoryEvents() {
            @Override
            public void OnHistorySaved(String savedDataID) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimation();
                    }
                });

                if(!TextUtils.isEmpty(savedDataID)) {
                    dataID=savedDataID;
                    detectorEvents.setFromHistory(true);
                }
            }

            @Override
            public DetectorEvents.HistoryExtInfo getExtInfo(String dataID) {

                int screenRotation = getResources().getConfiguration().orientation;
                int w=0,h=0;
                try {
                    Bitmap origBitImg = BitmapUtils.getBitmapFromContentUri(getContentResolver(),
                            imageUri);
                    w=origBitImg.getWidth();
                    h=origBitImg.getHeight();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                DetectorEvents.HistoryExtInfo historyExtInfo=new DetectorEvents.HistoryExtInfo();
                historyExtInfo.setImageMaxWidth(imageMaxWidth);
                historyExtInfo.setImageMaxHeight(imageMaxHeight);
                historyExtInfo.setScreenRotation(screenRotation);
                historyExtInfo.setLensFacing(CameraSelector.LENS_FACING_BACK);
                historyExtInfo.setOrigImgWidth(w);
                historyExtInfo.setOrigImgHeight(h);

                return historyExtInfo;
            }
        });

        // The default is live detection; the intent below can switch it to history mode.
        detectorEvents.setFromHistory(false);

        if (getIntent() != null) {

            Intent intent=getIntent();
            // Only an intent with a non-empty KEY_IMAGE_URI changes state; otherwise the restored
            // values are kept.
            if(intent.hasExtra("KEY_IMAGE_URI")) {

                String imageUriString=intent.getStringExtra("KEY_IMAGE_URI");
                if(!TextUtils.isEmpty(imageUriString)) {

                    imageUri=Uri.parse(intent.getStringExtra("KEY_IMAGE_URI"));
                    origImageUri=Uri.parse(intent.getStringExtra("KEY_ORIG_IMAGE_URI"));

                    if(TextUtils.isEmpty(dataID)) {
                        // dataID may already be restored from the saved state
                        dataID=intent.getStringExtra("KEY_DATA_ID");
                    }
                    langSource=new CTranslator.Language(intent.getStringExtra("KEY_LANG_SOURCE"));
                    langTarget=new CTranslator.Language(intent.getStringExtra("KEY_LANG_TARGET"));

                    preview.setVisibility(View.VISIBLE);
                    boolean isFromHistory=intent.getBooleanExtra("IS_FROM_HISTORY",false);
                    // Any known dataID means results already exist, so history mode is forced even
                    // if IS_FROM_HISTORY was false.
                    if(!TextUtils.isEmpty(dataID)) {
                        isFromHistory=true;
                    }


                    isShowPaywall=intent.getBooleanExtra("KEY_SHOW_PAYWALL",false);
                    detectorEvents.setFromHistory(isFromHistory);
                }
            }
        }

        // Purchasers skip interstitial preloading entirely.
        if(!PurchaseUtils.isAlreadyPurchasedSP(ImageTranslateActivity.this)) {
            initInterAd_ADMOB();
        }
    }

    /**
     * Builds the overflow menu; crop and new target language reopen ImageOpenActivity with the
     * original image and language codes using CLEAR_TOP, and the crop entry also sets
     * KEY_SHOW_CROP.
     */
    public void showMenu(View v) {
        PopupMenu popup=new PopupMenu(ImageTranslateActivity.this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int itemId=item.getItemId();
                if ( itemId == R.id.itamCropImage)
                {
                    if(ImageTranslateActivity.this.origImageUri!=null) {
                        Intent intent = new Intent(ImageTranslateActivity.this, ImageOpenActivity.class);
                        intent.putExtra("KEY_IMAGE_URI", ImageTranslateActivity.this.origImageUri.toString());
                        intent.putExtra("KEY_LANG_SOURCE", ImageTranslateActivity.this.langSource.getCode());
                        intent.putExtra("KEY_LANG_TARGET", ImageTranslateActivity.this.langTarget.getCode());

                        intent.putExtra("KEY_SHOW_CROP",true); // show crop

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                    return true;
                } else  if ( itemId == R.id.itamTransTo)
                {
                    if(ImageTranslateActivity.this.origImageUri!=null) {
                        Intent intent = new Intent(ImageTranslateActivity.this, ImageOpenActivity.class);
                        intent.putExtra("KEY_IMAGE_URI", ImageTranslateActivity.this.origImageUri.toString());
                        intent.putExtra("KEY_LANG_SOURCE", ImageTranslateActivity.this.langSource.getCode());
                        intent.putExtra("KEY_LANG_TARGET", ImageTranslateActivity.this.langTarget.getCode());

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                    return true;
                } else if ( itemId == R.id.itamHideTrans) {

                    // Hiding clears the overlay and reloads the plain image; showing again redraws
                    // from history only when in history mode.
                    isShowTranslate = !isShowTranslate;
                    graphicOverlay.clear();
                    if(isShowTranslate) {
                        if(detectorEvents.isFromHistory()) {
                            fetchAndPopulateTextHistory(dataID);
                        }
                        item.setTitle(R.string.itam_hidetrans);

                    } else {
                        reloadImageURIBitmap();
                        item.setTitle(R.string.itam_showtrans);
                    }
                    return true;
                } else if ( itemId == R.id.itamShare) {
                    shareTextTranslateImage();

                    return true;
                } else if ( itemId == R.id.itamCopyText) {
                    startCopyTextActivity();
                }

                return false;
            }
        });

        // The toggle title is set from the current state each time, because the menu is inflated
        // fresh on every open.
        popup.getMenuInflater().inflate(R.menu.ita_menu, popup.getMenu());
        if(isShowTranslate) {
            popup.getMenu().findItem(R.id.itamHideTrans).setTitle(R.string.itam_hidetrans);
        } else {
            popup.getMenu().findItem(R.id.itamHideTrans).setTitle(R.string.itam_showtrans);
        }
        popup.show();
    }

    /**
     * Opens CopyTextActivity for the current entry and mode, and does nothing before an entry is
     * saved.
     */
    private void startCopyTextActivity() {
        if(!TextUtils.isEmpty(dataID)) {
            Intent intent = new Intent(ImageTranslateActivity.this, CopyTextActivity.class);
            intent.putExtra("KEY_DATA_ID", dataID);
            intent.putExtra("KEY_SELECTED_MODE", selectedMode);

            startActivity(intent);
        }
    }


    /**
     * Redraws the scaled image and clears the overlay on the UI thread, then reads the entry and
     * its details on the executor and draws the lines on the UI thread. HistoryImageInfo gets the
     * root size for both of its size pairs.
     */
    private void fetchAndPopulateTextHistory(String dataID) {
        //reload Image bitmap..
        stopAnimation();
        reloadImageURIBitmap();
        graphicOverlay.clear();

        HistoryDBDao historyDBDao=HistoryDB.getInstance(this).historyDBDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable()  {
            @Override
            public void run() {

                HistoryEntry historyEntry=historyDBDao.get_History(dataID);

                Uri origImageUri = null;
                Bitmap imageBitmap = null;
                try {
                    // A missing entry or an unreadable stored URI ends up in the catch, leaving
                    // the bitmap null; the details are still read and drawn.
                    origImageUri = Uri.parse(historyEntry.getOrig_uri());
                    imageBitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(),
                            origImageUri);
                } catch (Exception e) {
                    Log.e(TAG,"Error retrieving saved image");
                    imageBitmap = null;
                }

                // selectedMode is read when the task runs, so a mode switched just before this
                // point is already used.
                final List finalHistoryDetails = historyDBDao.getAll_HistoryDetails(dataID,selectedMode);

                final Bitmap finalImageBitmap = imageBitmap;
                final DetectorEvents.HistoryImageInfo historyImageInfo=
                        new DetectorEvents.HistoryImageInfo(imageMaxWidth,imageMaxHeight,
                                imageMaxWidth,imageMaxHeight);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detectorEvents.drawTextHistoryLines(finalImageBitmap,
                                finalHistoryDetails,historyImageInfo);
                        detectorEvents.setFromHistory(true);
                    }
                });

            }
        });
    }

    /**
     * Reads the entry's translated image path on the executor and shares it on the UI thread; it
     * returns without action if there is no dataID or no translated file.
     */
    private void shareTextTranslateImage() {

        if(TextUtils.isEmpty(dataID)) {
            return;
        }
        HistoryDBDao historyDBDao=HistoryDB.getInstance(this).historyDBDao();
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable()  {
            @Override
            public void run() {
               HistoryEntry historyEntry=historyDBDao.get_History(dataID);
               String finalTranslatedFile=historyEntry.getTranslated_uri();
               if(TextUtils.isEmpty(finalTranslatedFile)) {
                   return;
               }
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       TrUtils.shareImage(ImageTranslateActivity.this,finalTranslatedFile);
                   }
               });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Without network the flag stays set, so the paywall is tried again on the next resume.
        if(isShowPaywall) {
            if(TrUtils.isNetworkAvailable(ImageTranslateActivity.this)) {
                isShowPaywall=false;
                TrUtils.showPayWall(ImageTranslateActivity.this);
            }
        }
        resumeBannerAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseBannerAd();
    }

    @Override
    public void onDestroy() {
        destroyBannerAd();
        super.onDestroy();

    }

    /**
     * Languages are saved only when known; onCreate rebuilds them from these strings.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_IMAGE_URI", imageUri);
        outState.putParcelable("KEY_ORIG_IMAGE_URI", origImageUri);
        outState.putString("KEY_DATA_ID",dataID);


        if(langSource!=null) {
            outState.putString("KEY_LANG_SOURCE",langSource.getCode());
        }
        if(langTarget!=null) {
            outState.putString("KEY_LANG_TARGET",langTarget.getCode());
        }
    }

    /**
     * The spinner is left in indeterminate mode from onCreate, so toggling its visibility is all
     * that is needed.
     */
    private void startAnimation() {

        circularProgressBar.setVisibility(View.VISIBLE);
    }
    private void stopAnimation() {
        circularProgressBar.setVisibility(View.GONE);
    }

    /**
     * Decodes imageUri, scales it to fit the root size while keeping its aspect ratio, centers it
     * on a canvas of that size when it does not fill it, and shows the result in the preview.
     */
    private Bitmap reloadImageURIBitmap() {

        if(imageUri==null) {
            return null;
        }

        Bitmap imageBitmap = null;
        try {
            Bitmap tempBitmap = BitmapUtils.getBitmapFromContentUri(getContentResolver(), imageUri);
            if (tempBitmap == null) {
                // there is no bitmap to show
                return null;
            }

            graphicOverlay.clear();

            // Covers calls made before the layout listener has run.
            if (imageMaxWidth<=0 ||
                    imageMaxHeight<=0) {
                View rootView = findViewById(R.id.root);
                imageMaxWidth = rootView.getWidth();
                imageMaxHeight = rootView.getHeight();
            }

            // Scale the image to fit the view, keeping its aspect ratio
            Matrix transformation = new Matrix();
            // CENTER picks the smaller of the two scale ratios; for a 1000x500 image and a
            // 1080x1920 root, the ratios are 1.08 and 3.84, so the scale is 1.08 and the result is
            // 1080x540.
            transformation.setRectToRect(
                    new RectF(0.0f, 0.0f,
                            tempBitmap.getWidth(),
                            tempBitmap.getHeight()),
                    new RectF(0.0f, 0.0f,
                            imageMaxWidth,
                            imageMaxHeight),
                    Matrix.ScaleToFit.CENTER);


            Bitmap scaledBitmap =
                    Bitmap.createBitmap(
                            tempBitmap, 0, 0,
                            tempBitmap.getWidth(),
                            tempBitmap.getHeight(),
                            transformation,
                            true);

            // In that example the height of 540 is less than 1920, so a full 1080x1920 bitmap is
            // created.
            boolean needToCreateNewBitmap = (scaledBitmap.getWidth()<imageMaxWidth ||
                    scaledBitmap.getHeight()<imageMaxHeight);

            if(needToCreateNewBitmap) {
                Bitmap centeredBitmap = Bitmap.createBitmap(imageMaxWidth,imageMaxHeight,
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(centeredBitmap);

                // Here left = (1080-1080)/2 = 0 and top = (1920-540)/2 = 690, which leaves equal
                // blank bands above and below the image.
                int left = ((imageMaxWidth) - scaledBitmap.getWidth()) / 2;
                int top = ((imageMaxHeight) - scaledBitmap.getHeight()) / 2;


                canvas.drawBitmap(scaledBitmap, left, top, null);
                imageBitmap = centeredBitmap;
            } else {
                imageBitmap = scaledBitmap;
            }
            preview.setImageBitmap(imageBitmap);

        } catch (Exception e) {
            Log.e(TAG,"Error retrieving saved image");
            imageBitmap = null;
            // Clearing the URI makes later reloads return null without decoding again.
            imageUri=null;
            stopAnimation();
        }
        return imageBitmap;
    }


}
