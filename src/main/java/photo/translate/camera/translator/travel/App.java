/*
 * Bootstraps the application process: it binds or starts TranslateService, publishes the
 * application context through a static getter, and waits for remote config before it sets up the
 * language lists, the app-open ad manager and billing. Billing results from BillingProcessor are
 * copied into default SharedPreferences, so SKU prices and per-SKU ownership flags can be read
 * without a live billing connection. One medium-rectangle AdView is loaded once at startup and
 * then moved into whichever layout calls loadMediumRectAdView. Order matters: initBP runs only
 * from the remote-config completion callback, so billing state is not refreshed until that
 * callback fires.
 */
package photo.translate.camera.translator.travel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import photo.translate.camera.translator.travel.ads.CLCounter;
import photo.translate.camera.translator.travel.sbp.BillingProcessor;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.sbp.sidsp.SIDParser;
import photo.translate.camera.translator.travel.service.TranslateService;
import photo.translate.camera.translator.travel.translator.CTranslator;
import photo.translate.camera.translator.travel.translator.CloudTranslator;
import photo.translate.camera.translator.travel.translator.MSTranslator;
import photo.translate.camera.translator.travel.utils.Constants;
import photo.translate.camera.translator.travel.utils.CryptUtils;
import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;

public class App extends Application {
    protected static String LOG_TAG = "App";
    /**
     * Set in onCreate after the service binding step, so getContext returns null if it is called
     * before that assignment.
     */
    private static Context mContext;
    /**
     * Static and null-checked before each creation, so only one AppOpenManager is built per
     * process even if the remote-config completion callback fires more than once.
     */
    private static AppOpenManager appOpenManager;
    public static Context getContext() {
        return mContext;
    }

    /**
     * Null until initBP runs from the remote-config callback; the billing handler below
     * dereferences it, so it must be assigned before initialize is called.
     */
    protected BillingProcessor mBP = null;

    /**
     * Creates the billing client and checks each SKU listed in R.raw.sids; purchase state ends up
     * in default SharedPreferences rather than in fields of this class.
     */
    protected void initBP() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        SIDParser sidParser = new SIDParser();
        // The SKU list comes from a bundled raw JSON resource, so only these IDs are checked for
        // subscription or ownership in the handlers below.
        List<SIDParser.SIDItem> currentSIDs = sidParser.parse(sidParser.getConfigJSON(this, R.raw.sids)).getSids();

        final Context context = this;
        mBP = new BillingProcessor(this, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId) {

            }

            @Override
            public void onInitSKUPrices(@NonNull String productId, @NonNull String price) {

            }

            @Override
            public void onInitSKUPrices(@NonNull SkuDetails skuDetailsObject) {
                Log.d(LOG_TAG, "onInitSKUPrices");

                // Cached under keys built from the product ID: for SKU "sub1" this writes
                // "sub1_title", "sub1_cost", "sub1_period" and "sub1_trialperiod", overwriting
                // values from earlier runs.
                String productID = skuDetailsObject.getSku();
                String productTitle = skuDetailsObject.getTitle();
                String productCost = skuDetailsObject.getPrice();
                String subsPeriod = skuDetailsObject.getSubscriptionPeriod();
                String trialPeriod = skuDetailsObject.getFreeTrialPeriod();

                SharedPreferences.Editor editor = sp.edit();
                editor.putString(productID + "_title", productTitle);
                editor.putString(productID + "_cost", productCost);
                editor.putString(productID + "_period", subsPeriod);
                editor.putString(productID + "_trialperiod", trialPeriod);
                editor.apply();
            }

            @Override
            public void onBillingError(int errorCode, @NonNull Throwable error) {
                Log.d(LOG_TAG, "onBillingError");

                PurchaseUtils.isAlreadyPurchasedSP(context);
            }

            @Override
            public void onBillingInitialized() {
                Log.d(LOG_TAG, "onBillingInitialized");

                SharedPreferences.Editor editor = sp.edit();

                // The subscription list is fetched once and reused for every SKU in the loop.
                List<Purchase> subList = mBP.getSubscribes();

                for (SIDParser.SIDItem item : currentSIDs) {
                    String skuID = item.getSid();
                    mBP.getPurchaseListingDetails(skuID);

                    // Each SKU's flag is stored under the key CryptUtils.salt_md5 returns for its
                    // ID and CryptUtils.DEFAULT_SALT, and false is written as well as true, so a
                    // lapsed subscription overwrites an earlier true value.
                    editor.putBoolean(CryptUtils.salt_md5(skuID, CryptUtils.DEFAULT_SALT), mBP.isSubscribed(subList, skuID));
                }

                editor.apply();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.d(LOG_TAG, "onPurchaseHistoryRestored Start");

                SharedPreferences.Editor editor = sp.edit();

                // Only owned products that also appear in the configured SKU list are flagged;
                // this path only ever writes true and never clears a flag, unlike
                // onBillingInitialized.
                for (String sku : mBP.listOwnedProducts()) {
                    Log.d(LOG_TAG, "onPurchaseHistoryRestored Owned Managed Product: " + sku);
                    for (SIDParser.SIDItem item : currentSIDs) {
                        String skuID = item.getSid();
                        if (TextUtils.equals(sku, skuID)) {
                            editor.putBoolean(CryptUtils.salt_md5(skuID, CryptUtils.DEFAULT_SALT), true);
                        }
                    }
                }

                editor.apply();
            }
        });
        // Called after mBP has been assigned, so handler callbacks that use mBP see the instance.
        mBP.initialize();
    }

    private AdView mediumRectAdView = null;

    /**
     * Loads one medium-rectangle banner into a field, so screens can show it without waiting for a
     * new request; a load failure is only logged and the view stays in the field.
     */
    protected void preloadMediumRectAdView() {
        String adUnitId = getString(R.string.banner_ad_unit_id);

        mediumRectAdView = new AdView(this);
        mediumRectAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mediumRectAdView.setAdUnitId(adUnitId);
        mediumRectAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(LOG_TAG, loadAdError.toString());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        mediumRectAdView.loadAd(adRequest);
    }

    public void loadMediumRectAdView(LinearLayout layAd) {
        // An Android view can have only one parent, so the shared banner is detached from the
        // layout it was last shown in before it is added here; if preloading never ran, nothing is
        // added.
        if (mediumRectAdView != null) {
            // Remove the banner from its parent, if it has one.
            if (mediumRectAdView.getParent() != null)
                ((ViewGroup) mediumRectAdView.getParent()).removeView(mediumRectAdView);
        }

        if (mediumRectAdView != null) {
            // Include the banner in the given layout
            layAd.addView(mediumRectAdView);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first, so the CTranslator instance exists and the constants are initialised before
        // the service and remote config are started.
        CTranslator.getInstance();
        Constants.initConstants(this);

        Intent svcIntent = new Intent(this, TranslateService.class);
        try {
            // If bindService returns false, the service is started explicitly instead; the
            // connection callbacks are empty, so binding only creates the service and keeps it
            // running, and any exception is printed rather than stopping startup.
            if (!bindService(svcIntent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE)) {
                startService(svcIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mContext = this;

        // There are two callbacks: onInitCompleteEx loads language lists when the cloud API flag
        // is on, and onInitComplete drives the ad and billing setup.
        RemoteConfigUnit.initConfig(this, new RemoteConfigUnit.RemoteConfigReceiver() {
            @Override
            public void onInitCompleteEx(@NonNull FirebaseRemoteConfig mFirebaseRemoteConfig) {
                boolean isCloudAPI = RemoteConfigUnit.getIsCloudAPIEnabled(App.this);

                if (isCloudAPI) {
                    MSTranslator.initLangsFromCloud(App.this);
                    // On success the raw response is cached under SP_KEY_CLOUDLANGSLIST; on error
                    // any previously cached list stays in place.
                    CloudTranslator.initLangsFromCloud(App.this, new CloudTranslator.CloudTranslatorLangEvents() {
                        @Override
                        public void OnComplete(String responseText) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.this);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("SP_KEY_CLOUDLANGSLIST", responseText);
                            ed.apply();
                        }

                        @Override
                        public void OnError() {
                        }
                    });
                }

            }

            @Override
            public void onInitComplete(boolean isSuccess) {
                CLCounter.init(App.this);

                // Creates the manager when either the cached or the realtime remote flag asks for
                // app-open ads.
                if(RemoteConfigUnit.getIsShowOpenAppAd(App.this) || RemoteConfigUnit.getRealtimeIsShowOpenAppAd(App.this)) {
                    if(appOpenManager == null) {
                        appOpenManager = new AppOpenManager(App.this);
                    }
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.this);
                // Counts completed remote-config callbacks across launches; for example, a stored
                // 2 becomes 3 here.
                int dsRunCount = prefs.getInt("dsruncount", 0)+1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("dsruncount", dsRunCount);
                editor.apply();

                // Even with both flags off, the manager is still created unless this is the third
                // counted run: with dsRunCount 3 and no earlier manager, no app-open ads are shown
                // in this process.
                if(appOpenManager == null) {
                    if(dsRunCount != 3)
                        appOpenManager = new AppOpenManager(App.this);
                }

                // Billing starts only after remote config has completed, so the purchase flags in
                // SharedPreferences keep their previous values until then.
                App.this.initBP();
            }
        });

        Log.d(getClass().getName(), "App.OnCreate");

        FirebaseApp.initializeApp(this);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {}
        });

        // Ad requests from the devices with these IDs are served test ads.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("1518C3AB9A3EA41FC0D1241C5799F4FA");
        testDeviceIds.add("24729C4E71E0072B90BC485BD8330F80");
        testDeviceIds.add("BA1501F4EECE03FC7FF15A02879F2C05");
        testDeviceIds.add("B36F572130CE629D75C3FDA5775771A4");
        testDeviceIds.add("DE655E053286E35546A78A3F9E861E52");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Starts the banner load here, so it has time to finish before the first screen calls
        // loadMediumRectAdView.
        preloadMediumRectAdView();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(LOG_TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // The token itself is neither logged nor stored; only whether one arrived
                        // is recorded.
                        Log.d(LOG_TAG, token != null ? "FCM registration token received" : "FCM registration token is null");
                    }
                });
    }
}
