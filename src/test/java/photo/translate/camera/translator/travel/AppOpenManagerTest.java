package photo.translate.camera.translator.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import photo.translate.camera.translator.travel.activity.MenuActivity;
import photo.translate.camera.translator.travel.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Test
    public void a() throws Exception {
        run(true);
    }

    @Test
    public void b() throws Exception {
        run(false);
    }

    private void run(boolean first) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setFirstRun(app, first);
        idle(3000);
        System.out.println("=== before activity " + first);
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AppOpenManager")) System.out.println("  LOG " + i.msg);
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        idle(1000);
        System.out.println("=== after start");
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AppOpenManager")) System.out.println("  LOG " + i.msg);
        c.pause().stop();
        idle(2000);
        PreferenceUtils.setFirstRun(app, false);
        ActivityController<MenuActivity> d = Robolectric.buildActivity(MenuActivity.class).setup();
        idle(1000);
        System.out.println("=== after restart");
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AppOpenManager")) System.out.println("  LOG " + i.msg);
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
