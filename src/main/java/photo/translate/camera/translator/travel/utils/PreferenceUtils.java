/*
 * Reads and writes app settings in the default SharedPreferences, turning them into ML Kit object
 * detector options and a CameraX target size, and keeps per-screen translation language choices.
 * Language keys are built in two layers: the public methods pick a "pi_" or "ci_" prefix depending
 * on whether the caller passes HistoryEntry.HE_FROM_IMAGE, and the private getters add "pssl_" or
 * "pstl_", matching the full keys the setters write. The first-run flag lives in a separate
 * private file named private_sp. Writes use apply(), so they reach disk asynchronously but are
 * visible in memory at once.
 */
package photo.translate.camera.translator.travel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.mlkit.common.model.LocalModel;
import com.google.mlkit.vision.objects.custom.CustomObjectDetectorOptions;
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions;

import java.util.Locale;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;

public class PreferenceUtils {

    /**
     * Resolves the key from a string resource before storing; a null value removes the key, as
     * SharedPreferences.Editor.putString does.
     */
    static void saveString(Context context, @StringRes int prefKeyId, @Nullable String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(prefKeyId), value)
                .apply();
    }

    /**
     * Takes a literal key; the language setters pass fully built keys here.
     */
    static void saveString(Context context, String key, @Nullable String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Nullable
    public static Size getCameraXTargetResolution(Context context) {
        int prefKeyId = R.string.pref_key_camerax_target_resolution;
        String prefKey = context.getString(prefKeyId);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            return Size.parseSize(sharedPreferences.getString(prefKey, null));
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Still images use SINGLE_IMAGE_MODE; the live-preview variant differs only in its preference
     * keys and STREAM_MODE.
     */
    public static ObjectDetectorOptions getObjectDetectorOptionsForStillImage(Context context) {
        return getObjectDetectorOptions(
                context,
                R.string.pref_key_still_image_object_detector_enable_multiple_objects,
                R.string.pref_key_still_image_object_detector_enable_classification,
                ObjectDetectorOptions.SINGLE_IMAGE_MODE);
    }

    public static ObjectDetectorOptions getObjectDetectorOptionsForLivePreview(Context context) {
        return getObjectDetectorOptions(
                context,
                R.string.pref_key_live_preview_object_detector_enable_multiple_objects,
                R.string.pref_key_live_preview_object_detector_enable_classification,
                ObjectDetectorOptions.STREAM_MODE);
    }

    /**
     * Same preference keys as the default still-image options, applied to a detector built over
     * the given local model.
     */
    public static CustomObjectDetectorOptions getCustomObjectDetectorOptionsForStillImage(
            Context context, LocalModel localModel) {
        return getCustomObjectDetectorOptions(
                context,
                localModel,
                R.string.pref_key_still_image_object_detector_enable_multiple_objects,
                R.string.pref_key_still_image_object_detector_enable_classification,
                ObjectDetectorOptions.SINGLE_IMAGE_MODE);
    }

    public static CustomObjectDetectorOptions getCustomObjectDetectorOptionsForLivePreview(
            Context context, LocalModel localModel) {
        return getCustomObjectDetectorOptions(
                context,
                localModel,
                R.string.pref_key_live_preview_object_detector_enable_multiple_objects,
                R.string.pref_key_live_preview_object_detector_enable_classification,
                ObjectDetectorOptions.STREAM_MODE);
    }

    /**
     * Both flags default to true when never set, so an untouched install gets multi-object
     * detection with classification.
     */
    private static ObjectDetectorOptions getObjectDetectorOptions(
            Context context,
            int prefKeyIdForMultipleObjects,
            int prefKeyIdForClassification,
            int defaultObjectDetectorMode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean enableMultipleObjects =
                sharedPreferences.getBoolean(context.getString(prefKeyIdForMultipleObjects), true);
        boolean enableClassification =
                sharedPreferences.getBoolean(context.getString(prefKeyIdForClassification), true);

        ObjectDetectorOptions.Builder builder =
                new ObjectDetectorOptions.Builder().setDetectorMode(defaultObjectDetectorMode);

        if (enableMultipleObjects) {
            builder.enableMultipleObjects();
        }
        if (enableClassification) {
            builder.enableClassification();
        }
        return builder.build();
    }

    /**
     * Same flag handling as getObjectDetectorOptions, but built over the given model; with
     * classification on, each object keeps at most one label.
     */
    private static CustomObjectDetectorOptions getCustomObjectDetectorOptions(
            Context context,
            LocalModel localModel,
            int prefKeyIdForMultipleObjects,
            int prefKeyIdForClassification,
            int defaultObjectDetectorMode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean enableMultipleObjects =
                sharedPreferences.getBoolean(context.getString(prefKeyIdForMultipleObjects), true);
        boolean enableClassification =
                sharedPreferences.getBoolean(context.getString(prefKeyIdForClassification), true);

        CustomObjectDetectorOptions.Builder builder =
                new CustomObjectDetectorOptions.Builder(localModel)
                        .setDetectorMode(defaultObjectDetectorMode);

        if (enableMultipleObjects) {
            builder.enableMultipleObjects();
        }
        if (enableClassification) {
            builder.enableClassification().setMaxPerObjectLabelCount(1);
        }
        return builder.build();
    }

    /**
     * Off unless the preference has been set to true.
     */
    public static boolean isCameraLiveViewportEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = context.getString(R.string.pref_key_camera_live_viewport);
        return sharedPreferences.getBoolean(prefKey, false);
    }

    /**************************************************************
     * TRANSLATION SETTINGS
     **************************************************************/
    private static final int POSE_DETECTOR_PERFORMANCE_MODE_FAST = 1;

    /**
     * keyID already carries the screen prefix; falls back to "und", the undetermined language
     * code, when nothing is saved.
     */
    private static String getCurrentSourceLang(Context context, String keyID) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("pssl_" + keyID, "und");
    }
    /**
     * An empty or missing value falls back to the device locale's language, so an English locale
     * gives "en"; the fallback is not saved back.
     */
    private static String getCurrentTargetLang(Context context, String keyID) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String targetLang = sharedPreferences.getString("pstl_" + keyID, "");
        if (TextUtils.isEmpty(targetLang))
        {
            targetLang = Locale.getDefault().getLanguage().toLowerCase();
        }

        return targetLang;
    }

    /**
     * Example: HE_FROM_IMAGE with keyID "x" reads "pssl_pi_x", and any other activity value reads
     * "pssl_ci_x".
     */
    public static String getCurrentSourceLang(Context context, int currentActivity, String keyID)
    {
        if (currentActivity == HistoryEntry.HE_FROM_IMAGE)
        {
            return getCurrentSourceLang(context, "pi_" + keyID);
        }
        else
        {
            return getCurrentSourceLang(context, "ci_" + keyID);
        }
    }
    /**
     * Same prefix choice as the source getter, reading "pstl_pi_" or "pstl_ci_" keys.
     */
    public static String getCurrentTargetLang(Context context, int currentActivity, String keyID)
    {
        if (currentActivity == HistoryEntry.HE_FROM_IMAGE)
        {
            return getCurrentTargetLang(context, "pi_" + keyID);
        }
        else
        {
            return getCurrentTargetLang(context, "ci_" + keyID);
        }
    }
    /**
     * Builds the full key inline, so it must stay in step with the prefixes that
     * getCurrentSourceLang and its private helper combine.
     */
    public static void setCurrentSourceLang(Context context, String langID, int currentActivity, String keyID)
    {
        saveString(context, currentActivity == HistoryEntry.HE_FROM_IMAGE ? "pssl_pi_" + keyID : "pssl_ci_" + keyID, langID);
    }
    /**
     * Must match the "pstl_" plus screen prefix keys read by getCurrentTargetLang.
     */
    public static void setCurrentTargetLang(Context context, String langID, int currentActivity, String keyID)
    {
        saveString(context, currentActivity == HistoryEntry.HE_FROM_IMAGE ? "pstl_pi_" + keyID : "pstl_ci_" + keyID, langID);
    }

    /**
     * Reads the private_sp file, not the default preferences; stays true until setFirstRun stores
     * false.
     */
    public static boolean isFirstRun(Context context) {
        return context.getSharedPreferences("private_sp", Context.MODE_PRIVATE).getBoolean("isfirstrun", true);
    }
    public static void setFirstRun(Context context, boolean flag) {
        context.getSharedPreferences("private_sp", Context.MODE_PRIVATE).edit().putBoolean("isfirstrun", flag).apply();
    }

    /**
     * Stored as an int under "currentLO" in the default preferences; 1 when unset.
     */
    public static int getCurrentLO(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = "currentLO";
        return sharedPreferences.getInt(prefKey, 1);
    }
    public static void setCurrentLO(Context context, int lo) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("currentLO", lo)
                .apply();
    }

    /**
     * Private constructor: only the static members are meant to be used.
     */
    private PreferenceUtils() {
    }
}
