/*
 * Loads one rewarded ad per instance as soon as the instance is constructed, and lets callers ask
 * for it before or after the load finishes. showAd shows a ready ad or reports an earlier load
 * failure. If neither applies, it sets needToShowAd, and the load callback then shows the ad or
 * reports the failure when it arrives. Results go back through RewardAdEvents: onRewardAdFailed
 * for a load or show failure, and onRewardAdWatched for an earned reward. Showing clears the ad
 * reference, so a further ad needs another initRewardedAd call.
 */
package photo.translate.camera.translator.travel.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import photo.translate.camera.translator.travel.R;

public class RewardAd {
    private static final String TAG = "RewardAd";
    private final RewardAdEvents rewardAdEvents;
    private final Activity activityContext;
    /**
     * Set by showAd when no ad is ready yet; each load callback clears it before acting, so a
     * pending request is handled once.
     */
    private final AtomicBoolean needToShowAd;
    private RewardedAd mRewardedAd;
    /**
     * Nothing here resets this flag, but showAd checks mRewardedAd first, so a later successful
     * load still takes priority.
     */
    private boolean isLoadFailed = false;

    public RewardAd(Activity activityContext, RewardAdEvents rewardAdEvents) {
        this.activityContext = activityContext;
        this.rewardAdEvents = rewardAdEvents;
        this.needToShowAd = new AtomicBoolean(false);
        // Loading starts in the constructor, so an ad may be ready by the time showAd is first
        // called.
        initRewardedAd();
    }

    protected void initRewardedAd() {
        String adUnitId = activityContext.getString(R.string.reward_ad_unit_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activityContext,
                adUnitId,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load reports the failure to a showAd that is waiting for it,
                        // and to every later showAd.
                        mRewardedAd = null;
                        isLoadFailed = true;
                        Log.d(TAG, "onRewardedAdFailedToLoad = " + loadAdError.toString());
                        if (needToShowAd.get()) {
                            needToShowAd.set(false);
                            rewardAdEvents.onRewardAdFailed();
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        if (needToShowAd.get()) {
                            needToShowAd.set(false);
                            show();
                        }
                        Log.d(TAG, "onRewardedAdLoaded");
                    }
                });
    }

    protected void showErrorToast(String message) {
        if (!activityContext.isFinishing()) {
            Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show();
        }
    }

    protected void show() {
        // A finishing activity drops the request silently, so no RewardAdEvents callback fires in
        // that case.
        if (activityContext.isFinishing()) {
            return;
        }
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    mRewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    rewardAdEvents.onRewardAdFailed();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mRewardedAd = null;
                }
            });
            mRewardedAd.show(activityContext,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Fires only when the SDK grants the reward, separately from the
                            // dismissal callback.
                            rewardAdEvents.onRewardAdWatched();
                        }
                    });
        }
    }

    /**
     * Shows immediately if an ad is loaded, reports a failed load, otherwise defers to the load
     * callback.
     */
    public void showAd() {
        if (mRewardedAd != null) {
            show();
        } else if (isLoadFailed) {
            rewardAdEvents.onRewardAdFailed();
        } else {
            needToShowAd.set(true);
            Log.d(TAG, "The rewarded ad wasn't loaded yet.");
        }
    }

    /**
     * True only between a successful load and the moment the ad is shown.
     */
    public boolean isLoaded() {
        return mRewardedAd != null;
    }


    /**
     * Implemented by the caller to learn the outcome of showAd.
     */
    public interface RewardAdEvents {
        void onRewardAdFailed();

        void onRewardAdWatched();
    }

}
