/*
 * Fetches Firebase Remote Config values, normalises them and copies them into the default
 * SharedPreferences, so the rest of the app can read them synchronously through the static getters
 * without waiting on the network. initConfig must run before fetched values can appear. Until a
 * fetch succeeds, each getter returns its own fallback. The preference keys are the same strings
 * as the remote parameter names. The optional receiver learns the outcome: onInitCompleteEx gets
 * the live config object on success, then onInitComplete gets the success flag.
 */
package photo.translate.camera.translator.travel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigUnit {

    private final static String TAG = "RemoteConfigUnit";

    /**
     * Each constant is both the Remote Config parameter name and the SharedPreferences key for its
     * normalised value, so renaming one changes both sides at once.
     */
    private static final String RC_IS_CLOUDAPI_ENABLED = "RC_IS_CLOUDAPI_ENABLED";
    private static final String RC_CLOUDAPI_KEY = "RC_CLOUDAPI_KEY";
    private static final String RC_TR_SHOWINTERBEFORPAYWALL = "RC_TR_SHOWINTERBEFORPAYWALL";
    private static final String RC_REWARD_CLICKS = "RC_REWARD_CLICKS";
    private static final String RC_REWARD_CLICKS_HOURS = "RC_REWARD_CLICKS_HOURS";
    private static final String RC_TRIAL_PERIOD = "RC_TRIAL_PERIOD";
    private static final String RC_MSAPI_KEY = "RC_MSAPI_KEY";
    private static final String RC_SIDS_CONFIG = "RC_SIDS_CONFIG";
    private static final String RC_SHOW_APPOPENAD = "RC_SHOW_APPOPENAD";

    /**
     * Seconds the fetch may take. A timeout makes the task unsuccessful, so only
     * onInitComplete(false) fires.
     */
    private static final long FETCH_TIMEOUT = 30;

    /**
     * On success onInitCompleteEx fires before onInitComplete. On failure only onInitComplete
     * fires, with false.
     */
    public interface RemoteConfigReceiver {
        //initial values
        void onInitComplete(boolean result);
        //need additional options, this is full object
        void onInitCompleteEx(final FirebaseRemoteConfig config);
    }

    /**
     * Applies the settings, starts an asynchronous fetch-and-activate and returns at once. Values
     * reach preferences only inside the completion listener. A null delegate is allowed. Values
     * fetched less than 3600 seconds ago are served from the cache instead of the network.
     */
    public static void initConfig(final Context context, final RemoteConfigReceiver delegate) {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(FETCH_TIMEOUT)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                Log.d(TAG, "OnCompleteListener.onComplete");

                // Preferences are left untouched on failure, so the values from the last
                // successful fetch, or the getter defaults, stay in effect.
                if (task.isSuccessful()) {
                    //read values
                    final boolean isCloudAPIEnabled = TextUtils.equals(mFirebaseRemoteConfig.getString(RC_IS_CLOUDAPI_ENABLED).trim().toLowerCase(), "true");
                    final String strCloudAPIKey = mFirebaseRemoteConfig.getString(RC_CLOUDAPI_KEY).trim();

                    final boolean isShowInterBeforePaywall = TextUtils.equals(mFirebaseRemoteConfig.getString(RC_TR_SHOWINTERBEFORPAYWALL).trim().toLowerCase(), "true");
                    // getLong yields 0 for a missing or non-numeric parameter, which is why a
                    // fallback is applied to the click count below.
                    final long isReturnClicks = mFirebaseRemoteConfig.getLong(RC_REWARD_CLICKS);
                    final long isReturnClicksHours = mFirebaseRemoteConfig.getLong(RC_REWARD_CLICKS_HOURS);
                    final long nTrialPeriod = mFirebaseRemoteConfig.getLong(RC_TRIAL_PERIOD);
                    final String strMSAPIKey = mFirebaseRemoteConfig.getString(RC_MSAPI_KEY).trim();

                    final String strRC_SIDS_CONFIG = mFirebaseRemoteConfig.getString(RC_SIDS_CONFIG).trim();
                    final boolean isShowOpenAppAd = TextUtils.equals(mFirebaseRemoteConfig.getString(RC_SHOW_APPOPENAD).toLowerCase().trim(), "true");

                    // Example: a remote value of 0 or -2 stores 4, and 6 stores 6. Hours and trial
                    // period are stored as received; getTrialPeriod repairs non-positive values on
                    // read, but hours get no such repair.
                    long rewardClicks = isReturnClicks > 0 ? isReturnClicks : 4;

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

                    editor.putBoolean(RC_IS_CLOUDAPI_ENABLED, isCloudAPIEnabled);
                    editor.putString(RC_CLOUDAPI_KEY, strCloudAPIKey);
                    editor.putBoolean(RC_TR_SHOWINTERBEFORPAYWALL, isShowInterBeforePaywall);
                    editor.putLong(RC_REWARD_CLICKS, rewardClicks);
                    editor.putLong(RC_REWARD_CLICKS_HOURS, isReturnClicksHours);
                    editor.putLong(RC_TRIAL_PERIOD, nTrialPeriod);
                    editor.putString(RC_MSAPI_KEY, strMSAPIKey);
                    editor.putString(RC_SIDS_CONFIG, strRC_SIDS_CONFIG);
                    editor.putBoolean(RC_SHOW_APPOPENAD, isShowOpenAppAd);

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so getters called from the callbacks below already see the new
                    // values.
                    editor.apply();

                    if (delegate != null) {
                        //full object for those who need it
                        delegate.onInitCompleteEx(mFirebaseRemoteConfig);
                    }
                }
                // Runs on both outcomes, after onInitCompleteEx when the fetch succeeded.
                if (delegate != null) {
                    delegate.onInitComplete(task.isSuccessful());//callback for initial values
                }
            }
        });

    }

    /**
     * Defaults to true, so before any successful fetch the cloud path counts as enabled.
     */
    public static boolean getIsCloudAPIEnabled(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RC_IS_CLOUDAPI_ENABLED, true);
    }

    /**
     * Empty string until a fetch stores a value, so callers must treat empty as unset.
     */
    public static String getCloudAPIKey(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RC_CLOUDAPI_KEY, "").trim();
    }

    public static boolean getIsShowInterBeforePaywall(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RC_TR_SHOWINTERBEFORPAYWALL, true);
    }

    /**
     * After a successful fetch the stored value is positive because of the fallback in initConfig.
     * Before any fetch it defaults to 4.
     */
    public static long getRewardsClick(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(RC_REWARD_CLICKS, 4);
    }

    /**
     * Returns 1 before any fetch. Afterwards it returns the remote value unchanged, which may be 0
     * or negative.
     */
    public static long getRewardsClickHours(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(RC_REWARD_CLICKS_HOURS, 1);
    }

    /**
     * Example: a stored 0 or -3 returns 7, a stored 14 returns 14, and a missing key returns 7.
     */
    public static long getTrialPeriod(final Context context) {
        long  trialPeriod = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(RC_TRIAL_PERIOD, 7);
        return trialPeriod > 0 ? trialPeriod : 7;
    }

    public static String getMSAPIKey(final Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RC_MSAPI_KEY, "").trim();
    }

    public static String getSIDsConfig(final Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(RC_SIDS_CONFIG, "").trim();
    }

    /**
     * Defaults to false, unlike the other booleans, so app-open ads stay off until a fetch turns
     * them on.
     */
    public static boolean getIsShowOpenAppAd(final Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(RC_SHOW_APPOPENAD, false);
    }

    /**
     * Returns true regardless of context or stored settings; getIsShowOpenAppAd is the
     * preference-backed variant.
     */
    public static boolean getRealtimeIsShowOpenAppAd(final Context context){
        return true;
    }

}
