/*
 * Drives the gallery path end to end under Robolectric with native graphics. The camera screen's
 * image button asks for content, and the test answers with a picture it drew and saved. The opened
 * screen then gets English and Spanish as faked chooser results, is cropped to the upper half,
 * translated and passed through the paywall. The history table's size is read before the camera
 * screen starts, and the test polls the table until a newer entry has by-line details.
 * resultRequest supplies every for-result intent the steps need, skipping permission requests.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static host.Idle.idle;
import static host.Idle.query;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import host.FakeCamera;
import host.Pictures;
import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.historydb.HistoryDB;
import photo.translate.camera.translator.travel.historydb.HistoryDetails;
import photo.translate.camera.translator.travel.historydb.HistoryEntry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageOpenActivityTest {

    @Test
    public void pickedPictureIsCroppedTranslatedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before any screen is built, so the camera screen is not
        // left waiting on a permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FakeCamera.install(app);

        // the picture the gallery hands back: two English lines, one in each half
        File file = Pictures.save(Pictures.draw(720, 1280, Color.WHITE, 40, 40, new int[]{300, 1000},
                "The cat is on the table.", "It sleeps all day long."), new File(app.getFilesDir(), "picked.png"));

        // The baseline count lets the poll below tell the entry this picture creates from any
        // entries already stored.
        final int before = query(new Callable<Integer>() {
            @Override
            public Integer call() {
                return HistoryDB.getInstance(app).historyDBDao().getAll_History().size();
            }
        });
        CameraTranslateActivity camera = Robolectric.buildActivity(CameraTranslateActivity.class).setup().get();
        idle(500);
        camera.findViewById(R.id.fabImage).performClick();
        // resultRequest returns null after 30 s with nothing started, so a missing pick request
        // fails here with a NullPointerException rather than an assertion.
        Intent pick = resultRequest(camera);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The open screen is built from the exact intent the camera screen started, so it receives
        // whatever the camera screen put in it for the picked Uri.
        ImageOpenActivity open = Robolectric.buildActivity(ImageOpenActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        idle(500);
        // English to Spanish, as chosen in the language chooser
        open.findViewById(R.id.sourceLang).performClick();
        // which_lang 0 answers the source button and 1 the target button, matching the order of
        // the two clicks.
        shadowOf(open).receiveResult(resultRequest(open), Activity.RESULT_OK,
                new Intent().putExtra("which_lang", 0).putExtra("current_lang", "en"));
        open.findViewById(R.id.targetLang).performClick();
        shadowOf(open).receiveResult(resultRequest(open), Activity.RESULT_OK,
                new Intent().putExtra("which_lang", 1).putExtra("current_lang", "es"));
        idle(500);
        // crop to the upper half
        open.findViewById(R.id.btnCrop).performClick();
        ((CropImageView) open.findViewById(R.id.cropImageView)).setCropRect(new Rect(0, 0, 720, 640));

        // a non-purchaser: the translation starts and the paywall opens for a result
        open.findViewById(R.id.btnTranslate).performClick();
        Intent paywall = resultRequest(open);
        assertEquals(PremiumActivity.class.getName(), paywall.getComponent().getClassName());
        shadowOf(open).receiveResult(paywall, Activity.RESULT_OK, new Intent());
        // Only after the paywall returns RESULT_OK does the open screen start the result screen.
        assertEquals(ImageTranslateActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

        List<HistoryDetails> lines = null;
        // The deadline is 90 s because recognition and translation run asynchronously; the loop
        // ends as soon as some details come back.
        long end = System.currentTimeMillis() + 90_000;
        while ((lines == null || lines.isEmpty()) && System.currentTimeMillis() < end) {
            idle(200);
            lines = query(new Callable<List<HistoryDetails>>() {
                @Override
                public List<HistoryDetails> call() {
                    // the newest entry, once it is this picture's
                    List<HistoryEntry> entries = HistoryDB.getInstance(app).historyDBDao().getAll_History();
                    // Returning null while the count is unchanged keeps the loop going; index 0 is
                    // taken as the newest entry.
                    return entries.size() == before ? null
                            : HistoryDB.getInstance(app).historyDBDao().getAll_HistoryDetails(entries.get(0).getDataID(), "BY_LINE");
                }
            });
        }
        // A single line shows the crop held: the whole picture would have given two. The text is
        // the failure message, so a wrong translation is printed.
        assertEquals(1, lines.size());
        assertEquals("es", lines.get(0).getTargetLang());
        assertTrue(lines.get(0).getTargetText(), lines.get(0).getTargetText().contains("gato"));
    }

    /** The next intent the screen started for a result (the permission request aside). */
    private static Intent resultRequest(Activity activity) throws InterruptedException {
        // Polls every 20 ms for up to 30 s; each getNextStartedActivityForResult call removes the
        // intent it returns, so a skipped permission request is not seen again.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) return next.intent;
            idle(20);
        }
        return null;
    }
}
