// Waiting as the tests and the start command need it under the host: the choreographer is paused
// (stubs/host/ShadowApplicationStart), so the main looper runs only as its clock moves, while the
// app's worker threads (OCR, translation, the database) run in real time.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Idle {

    /** Lets the main looper and the worker threads run for ms, the looper's clock moving along. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until remote config has answered the app's start (App counts the run then). */
    public static void config(Context context) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (PreferenceManager.getDefaultSharedPreferences(context).getInt("dsruncount", 0) == 0
                && System.currentTimeMillis() < end) {
            idle(50);
        }
    }

    /** Runs a database call off the main thread, as Room requires, and returns its result. */
    public static <T> T query(Callable<T> callable) throws Exception {
        return Executors.newSingleThreadExecutor().submit(callable).get(10, TimeUnit.SECONDS);
    }

    /** The topmost window's list, e.g. a popup menu's. */
    public static ListView popupList() {
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        return findList(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]));
    }

    /** The first ListView under view. */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
