// The start command's host part (README, "Start the app"): Robolectric starts the app the way
// Android does, from the manifest's launcher activity through App.onCreate, with the stand-ins and
// the camera (host.FakeCamera, the frames from -Dcamera.image). It prints what each screen it
// reaches shows (with its dialogs and popups, and the latest toast and the clipboard when they
// change) and saves a screenshot of it in target/screens/. -Dtaps=a,b,... does those steps in turn,
// as a user would, following the screens they open and driving their lifecycle as a phone does: a
// view by id or shown text (X#n: the n-th match; the topmost window first), back, long:X,
// type:ID=text, pick:ID=text (a Spinner's item), open:ActivitySimpleName (an explicit intent),
// wait:ms. The picker hands back -Dpick.image (else the camera's picture). Not part of `mvn test`.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private int screenNo = 0;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private Toast toast;

    private String clip;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeCamera.install(app);
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            if (stack.isEmpty()) break;
            tap = tap.trim();
            Activity activity = stack.peek().get();
            String[] typed = tap.split("=", 2);
            View view = null;
            System.out.println("== tap " + tap);
            if (tap.equals("back")) {
                // The Back key, down then up, as the topmost window gets it: a dialog or popup,
                // else the screen's dispatchKeyEvent.
                long now = SystemClock.uptimeMillis();
                View top = windows(activity).get(0);
                top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                top.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            } else if (tap.startsWith("wait:")) {
                Idle.idle(Long.parseLong(tap.substring(5)));
                follow();
                continue;
            } else if (tap.startsWith("open:")) {
                // An explicit intent to one of the app's screens, as a phone opens it.
                Intent intent = null;
                for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                    if (info.name.endsWith("." + tap.substring(5))) intent = new Intent().setClassName(app, info.name);
                }
                if (intent == null) System.out.println("== not a screen of the app");
                else open(intent);
                continue;
            } else if (tap.startsWith("long:")) {
                view = find(tap.substring(5));
                for (View pressed = view; pressed != null; pressed = pressed.getParent() instanceof View ? (View) pressed.getParent() : null) {
                    if (pressed.isLongClickable()) {
                        pressed.performLongClick();
                        break;
                    }
                }
            } else if (tap.startsWith("type:") && typed.length == 2) {
                view = find(typed[0].substring(5));
                if (view instanceof TextView) {
                    view.requestFocus();
                    ((TextView) view).setText(typed[1]);
                } else {
                    view = null;
                }
            } else if (tap.startsWith("pick:") && typed.length == 2) {
                view = find(typed[0].substring(5));
                int item = -1;
                for (int i = 0; view instanceof Spinner && i < ((Spinner) view).getCount(); i++) {
                    if (typed[1].equals(String.valueOf(((Spinner) view).getItemAtPosition(i)))) item = i;
                }
                if (item < 0) view = null;
                else ((Spinner) view).setSelection(item);
            } else {
                view = find(tap);
                tap(view);
            }
            if (view == null && !tap.equals("back")) {
                System.out.println("== not on this screen");
                continue;
            }
            settle();
            follow();
        }
    }

    /**
     * The n-th shown view (name#n, else the first) whose id or text is name, in the top screen's
     * windows, the topmost first: its dialogs and popups, then the screen.
     */
    private View find(String name) {
        int n = 1;
        if (name.matches(".+#\\d+")) {
            n = Integer.parseInt(name.substring(name.lastIndexOf('#') + 1));
            name = name.substring(0, name.lastIndexOf('#'));
        }
        Activity activity = stack.peek().get();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : windows(activity)) {
            find(root, id, name, found);
        }
        return found.size() < n ? null : found.get(n - 1);
    }

    private static void find(View view, int id, String name, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, name, found);
            }
        }
    }

    /** Taps view as its list would: the nearest clickable view from it up, else a ListView's row. */
    private static void tap(View view) {
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            if (row.isClickable()) {
                row.performClick();
                return;
            }
            if (row.getParent() instanceof ListView) {
                ListView list = (ListView) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        if (view != null) view.performClick();
    }

    /** The top screen's windows, the topmost first: its popups and dialogs, then the screen. */
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            Context context = root.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (root == activity.getWindow().getDecorView() || context == activity) windows.add(0, root);
        }
        return windows;
    }

    /**
     * Opens what the top screen started, and goes back, with its result, from screens that finish:
     * as on a phone, a covered screen is paused and stopped, restarted when it is on top again
     * (its result before it resumes), and a finished one is destroyed.
     */
    private void follow() throws Exception {
        ActivityController<? extends Activity> top = stack.peek();
        Activity activity = top.get();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            shadowOf(activity).getNextStartedActivity();
            if (next.getComponent() == null) {
                System.out.println("== the system handles " + next);
                Intent sent = next.hasExtra(Intent.EXTRA_INTENT) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                if (sent.hasExtra(Intent.EXTRA_TEXT)) System.out.println("  text: " + sent.getStringExtra(Intent.EXTRA_TEXT));
                if (sent.hasExtra(Intent.EXTRA_STREAM)) System.out.println("  stream: " + sent.getParcelableExtra(Intent.EXTRA_STREAM));
                if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                    // The picker covers the screen: the user picks -Dpick.image, else the camera's picture.
                    top.pause().stop().restart();
                    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                            Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked())));
                    top.resume();
                    settle();
                    follow();
                    return;
                }
            } else {
                open(next);
                return;
            }
        }
        if (activity.isFinishing()) {
            stack.pop();
            top.pause();
            ActivityController<? extends Activity> back = stack.peek();
            if (back != null) {
                back.restart();
                Intent request = shadowOf(back.get()).peekNextStartedActivityForResult() == null ? null
                        : shadowOf(back.get()).getNextStartedActivityForResult().intent;
                if (request != null) {
                    shadowOf(back.get()).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                back.resume();
            }
            top.stop().destroy();
            if (back == null) {
                System.out.println("== the app has closed");
                return;
            }
            settle();
            follow();
            return;
        }
        show(activity);
    }

    /** Lets the app run for -Dsettle.ms (3 s) after a step, as a user waits for the screen. */
    private static void settle() throws InterruptedException {
        Idle.idle(Long.getLong("settle.ms", 3000));
    }

    private static File picked() throws Exception {
        String path = System.getProperty("pick.image", System.getProperty("camera.image"));
        if (path != null) return new File(path);
        File file = new File("target/picked.png");
        Files.copy(StartApp.class.getResourceAsStream("/host/camera.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) stack.pop().destroy();
        }
        stack.push(controller);
        settle();
        follow();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screenNo) + ": " + activity.getClass().getSimpleName());
        print(activity, root, "  ");
        File dir = new File("target/screens");
        dir.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            File file = new File(dir, screenNo + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (screenshot " + file + ")");
        }
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i) == root) continue;
            int type = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).type;
            boolean popup = type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
            System.out.println("  == " + (popup ? "popup" : "dialog"));
            print(activity, windows.get(i), "    ");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("== toast: " + (ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast()));
            if (ShadowToast.getTextOfLatestToast() == null && toast.getView() != null) print(activity, toast.getView(), "  ");
        }
        ClipData data = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        if (data != null && !String.valueOf(data.getItemAt(0).coerceToText(activity)).equals(clip)) {
            clip = String.valueOf(data.getItemAt(0).coerceToText(activity));
            System.out.println("== clipboard: " + clip);
        }
    }

    private void print(Activity activity, View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = (view.getId() >>> 24) == 0x7f ? "#" + activity.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + name + "list of " + ((RecyclerView) view).getAdapter().getItemCount());
        } else if (view instanceof ImageView && !name.isEmpty()) {
            System.out.println(indent + name + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(activity, ((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
