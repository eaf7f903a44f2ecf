// The start command's host part (README, "Start the app"): Robolectric starts the app the way
// Android does, from the manifest's launcher activity through App.onCreate, with the stand-ins and
// the camera (host.FakeCamera, the frames from -Dcamera.image). It prints what each screen it
// reaches shows and saves a screenshot of it in target/screens/. -Dtaps=id1,id2,... taps those
// views in turn, as a user would, following the screens they open; the picker hands back
// -Dpick.image (else the camera's picture). Not part of `mvn test`.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;


@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private int screenNo = 0;

    private final Deque<Activity> stack = new ArrayDeque<>();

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
            Activity activity = stack.peek();
            int id = activity.getResources().getIdentifier(tap.trim(), "id", app.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            System.out.println("== tap " + tap + (view == null ? ": not on this screen" : ""));
            if (view != null) {
                view.performClick();
                Idle.idle(Long.getLong("settle.ms", 3000));
                follow();
            }
        }
    }

    /** Opens what the top screen started, and goes back, with its result, from screens that finish. */
    private void follow() throws Exception {
        Activity activity = stack.peek();
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            shadowOf(activity).getNextStartedActivity();
            if (next.getComponent() == null) {
                System.out.println("== the system handles " + next);
                if (Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                    // The picker: the user picks -Dpick.image, else the camera's picture.
                    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                            Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked())));
                    Idle.idle(Long.getLong("settle.ms", 3000));
                    follow();
                    return;
                }
            } else {
                open(next);
                return;
            }
        }
        if (activity.isFinishing() && stack.size() > 1) {
            stack.pop();
            Activity back = stack.peek();
            Intent request = shadowOf(back).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(back).getNextStartedActivityForResult().intent;
            if (request != null) {
                shadowOf(back).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                Idle.idle(Long.getLong("settle.ms", 3000));
            }
            follow();
            return;
        }
        show(activity);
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
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (!stack.isEmpty() && stack.peek().isFinishing()) stack.pop();
        stack.push(activity);
        Idle.idle(Long.getLong("settle.ms", 3000));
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
