/*
 * Shows a full-screen app-open ad when the app comes to the foreground, as long as PurchaseUtils
 * does not report a purchase and PreferenceUtils does not report a first run. The constructor
 * registers this object for activity callbacks, which keep currentActivity on the latest started
 * or resumed activity. It also registers for process lifecycle events, and their ON_START triggers
 * showAdIfAvailable. A loaded ad is kept for up to four hours; when none is usable,
 * showAdIfAvailable calls fetchAd, and dismissing a shown ad clears it and starts the next load.
 * The first ad loaded in the process is shown as soon as it arrives.
 */
package photo.translate.camera.translator.travel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import photo.translate.camera.translator.travel.activity.PremiumActivity;
import photo.translate.camera.translator.travel.sbp.PurchaseUtils;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Static, but reassigned from resources in every constructor call.
     */
    private static String APPOPENAD_UNIT_ID;

    /**
     * These static flags are shared by all instances: isShowingAd blocks a second show while one
     * is on screen, and isFirstTimeShow lets only the first ad loaded in the process show itself
     * on arrival.
     */
    private static boolean isShowingAd = false;
    private static boolean isFirstTimeShow = true;

    private final App myApplication;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private Activity currentActivity;
    /**
     * Milliseconds since the epoch when appOpenAd was loaded; it is 0 before any load, which is
     * harmless because availability also requires appOpenAd to be non-null.
     */
    private long loadTime = 0;

    public AppOpenManager(App myApplication) {
        this.myApplication = myApplication;
        APPOPENAD_UNIT_ID = myApplication.getString(R.string.appopen_ad_unit_id);
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void fetchAd() {
        // Returns early while a fresh ad is held, so that ad is not replaced by a new request.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        super.onAdLoaded(appOpenAd);
                        Log.d(LOG_TAG, "onAdLoaded ");
                        AppOpenManager.this.appOpenAd = appOpenAd;
                        AppOpenManager.this.loadTime = (new Date()).getTime();

                        // Only the first load in the process shows at once, posted to the UI
                        // thread; later loads wait for the next ON_START. If no activity is
                        // current at that moment, the first-show chance is still used up.
                        if(isFirstTimeShow) {
                            isFirstTimeShow = false;
                            if (AppOpenManager.this.currentActivity != null) {
                                AppOpenManager.this.currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAdIfAvailable();
                                    }
                                });
                            } else {
                                Log.d(LOG_TAG, "onAdLoaded currentActivity == null");
                            }
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(LOG_TAG, "onAppOpenAdFailedToLoad " + loadAdError.toString());
                    }
                };

        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, APPOPENAD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // With numHours 4 the limit is 3,600,000 × 4 = 14,400,000 ms, so an ad loaded 14,400,001
        // ms ago counts as expired and is fetched again.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // проверка на покупку
        if (PurchaseUtils.isAlreadyPurchasedSP(myApplication)) {
            return;
        }

        // проверка на первый запуск
        if (PreferenceUtils.isFirstRun(myApplication)) {
            return;
        }

        // When an ad is already showing or no fresh ad is held, a new load is started instead.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    AppOpenManager.this.appOpenAd = null;
                    // Clearing the flag and loading a replacement here lets the next ON_START show
                    // a fresh ad.
                    isShowingAd = false;
                    fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }

            };

            // The ad stays loaded when there is no current activity or the current one is
            // PremiumActivity, so a later call can still show it.
            if(currentActivity != null) {
                // если activity не премиум активити то показываем открывающую рекламу
                if(!(currentActivity instanceof PremiumActivity)) {
                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                    appOpenAd.show(currentActivity);
                }
            }

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the target, so the ad is shown over the activity most
        // recently brought forward.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one, so destroying a background
        // activity keeps the current reference while a destroyed current activity is not held.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground, not
     * for each activity, so this fires on app open and on return from the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }
}
