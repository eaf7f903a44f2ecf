/*
 * Keeps a click count in a static field mirrored to the default shared preferences. The count
 * resets once the last stored time is older than a remotely configured number of hours, and init
 * must run first so the count resumes from the stored value.
 */
package photo.translate.camera.translator.travel.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import photo.translate.camera.translator.travel.utils.RemoteConfigUnit;

public class CLCounter {
    private static final String sp_key_clc = "sp_key_clc";
    private static final String sp_key_clt = "sp_key_clt";
    private static int count = 0;

    public static void inc(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long hours = RemoteConfigUnit.getRewardsClickHours(context);
        long lastTime = prefs.getLong(sp_key_clt, 0);
        long currTime = System.currentTimeMillis();

        // A setting of zero or fewer hours falls back to one hour; for example, 3 hours gives a
        // window of 10,800,000 ms.
        if ((currTime - lastTime) > 3_600_000 * (hours <= 0 ? 1 : hours)) {
            resetCount();
        }

        if (count < 100) {
            count = ++count;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(sp_key_clc, count);
        // Once the limit is passed the timestamp stops moving, so the reset window runs from the
        // last click before the limit.
        if (!isCountReached(context)) editor.putLong(sp_key_clt, currTime);
        editor.apply();
    }

    public static boolean isCountReached(final Context context) {
        // The check is strictly greater, so with a limit of 5 the sixth click is the first to
        // report reached.
        if (count > RemoteConfigUnit.getRewardsClick(context)) {
            return true;
        }
        return false;
    }

    public static void resetCount() {
        count = 0;
    }

    public static void init(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        count = prefs.getInt(sp_key_clc, 0);
    }
}
