/*
 * Checks the result screen's modes and menu actions after a picture has been opened and translated
 * as a non-purchaser would. The languages come from preferences, so no chooser step is needed. The
 * picture is light grey with black-free white only where a translation is drawn, which lets
 * whitePixels tell shown from hidden text. The by-line bitmap captured first is the reference that
 * the paragraph mode, the hide toggle and the way back are compared against. menu opens the
 * screen's popup and clicks an item by id, and shown and whitePixels read the preview's bitmap.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Idle.idle;
import static host.Idle.popupList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

import host.Pictures;
import photo.translate.camera.translator.travel.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTranslateActivityTest {

    @Test
    public void resultScreenModesHideShareCropAndTranslateTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two keys are written with commit, so the source and target languages are stored
        // before the open screen reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pssl_pi_text", "en").putString("pstl_pi_text", "es").commit();
        // a grey picture with a paragraph of two lines: only the drawn translation is white
        File file = Pictures.save(Pictures.draw(720, 1280, Color.LTGRAY, 40, 40, new int[]{400, 450},
                "The cat is on the table.", "It sleeps all day long."), new File(app.getFilesDir(), "picked.png"));

        // the picture opened from the gallery and translated, as a non-purchaser does it
        Intent pick = new Intent(app, ImageOpenActivity.class).putExtra("KEY_IMAGE_URI", Uri.fromFile(file).toString());
        ImageOpenActivity open = Robolectric.buildActivity(ImageOpenActivity.class, pick).setup().get();
        idle(500);
        open.findViewById(R.id.btnTranslate).performClick();
        idle(100);
        // The next for-result intent is assumed to be the paywall without checking its class;
        // answering it with RESULT_OK is what makes the open screen start the result screen.
        shadowOf(open).receiveResult(shadowOf(open).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        ImageTranslateActivity result = Robolectric.buildActivity(ImageTranslateActivity.class, shadowOf(open).getNextStartedActivity()).setup().get();
        ImageView preview = result.findViewById(R.id.preview);
        long end = System.currentTimeMillis() + 90_000;
        // Waits up to 90 s for any white pixel, meaning the translation has been drawn over the
        // grey picture.
        while (whitePixels(preview) == 0 && System.currentTimeMillis() < end) {
            idle(200);
        }
        // The by-line bitmap is kept as the reference; sameAs compares pixel content, so later
        // modes are checked against what was first shown.
        Bitmap byLine = shown(preview);
        assertTrue(whitePixels(preview) > 500);

        // by paragraph draws the paragraph's translation, by line the lines' again
        result.findViewById(R.id.btnByParagraph).performClick();
        idle(1000);
        // By paragraph gives different pixels but still drawn text; switching back to by line must
        // reproduce the reference exactly.
        assertFalse(byLine.sameAs(shown(preview)));
        assertTrue(whitePixels(preview) > 500);
        result.findViewById(R.id.btnByLine).performClick();
        idle(1000);
        assertTrue(byLine.sameAs(shown(preview)));

        // hide, then show the translation
        menu(result, R.id.itamHideTrans);
        // Zero white pixels means no translation is drawn while hidden; a drawable that is not a
        // bitmap also counts as zero.
        assertEquals(0, whitePixels(preview));
        menu(result, R.id.itamHideTrans);
        assertTrue(byLine.sameAs(shown(preview)));

        // share the translated picture through the app's file provider
        menu(result, R.id.itamShare);
        // Sharing goes through a chooser, so the ACTION_SEND intent is the one wrapped in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Opening the stream through the content resolver and decoding it proves the shared Uri
        // leads to a real image.
        try (InputStream in = app.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }

        // crop: the original picture opens again with the crop box shown
        menu(result, R.id.itamCropImage);
        Intent crop = shadowOf(result).getNextStartedActivity();
        // Crop reopens the original file's Uri, not the translated picture, and the rebuilt open
        // screen shows the crop overlay.
        assertEquals(Uri.fromFile(file).toString(), crop.getStringExtra("KEY_IMAGE_URI"));
        ImageOpenActivity cropScreen = Robolectric.buildActivity(ImageOpenActivity.class, crop).setup().get();
        assertTrue(((CropImageView) cropScreen.findViewById(R.id.cropImageView)).isShowCropOverlay());

        // translate to: the original picture opens again, uncropped, for other languages
        menu(result, R.id.itamTransTo);
        Intent transTo = shadowOf(result).getNextStartedActivity();
        assertEquals(ImageOpenActivity.class.getName(), transTo.getComponent().getClassName());
        assertEquals(Uri.fromFile(file).toString(), transTo.getStringExtra("KEY_IMAGE_URI"));
        // Translate to also reopens the original picture but without KEY_SHOW_CROP, so no crop box
        // is asked for.
        assertFalse(transTo.hasExtra("KEY_SHOW_CROP"));
    }

    /** Opens the screen's menu and taps the item, as a user does. */
    private static void menu(Activity activity, int itemId) throws InterruptedException {
        // The popup's list exists only once the button's click has been handled, hence the idle
        // before popupList.
        activity.findViewById(R.id.btnMenu).performClick();
        idle(200);
        ListView list = popupList();
        // Items are matched by menu id rather than position; the row view is taken from
        // getChildAt(i), which assumes every item is laid out as a child.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        idle(1000);
    }

    private static Bitmap shown(ImageView preview) {
        // Throws ClassCastException when the drawable is not a bitmap drawable; whitePixels checks
        // for that first and returns 0.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    private static int whitePixels(ImageView preview) {
        if (!(preview.getDrawable() instanceof BitmapDrawable)) return 0;
        return Pictures.whitePixels(shown(preview));
    }
}
