/*
 * Clicks each row of the menu screen as a non-purchaser and checks the intent it starts. Premium
 * and restore must be visible, and restore starts nothing when nothing was bought. Email, share
 * and review are checked by action and payload, and the close button finishes the screen.
 */
package photo.translate.camera.translator.travel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import photo.translate.camera.translator.travel.R;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void eachRowOpensItsScreenOrTheSystemsHandler() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // One shadow is reused: each getNextStartedActivity call removes the intent it returns, so
        // every check sees only the intent started by the click just before it.
        ShadowActivity shadow = shadowOf(menu);
        // a non-purchaser is offered premium and restore
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mnuPremium).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mnuRestore).getVisibility());

        menu.findViewById(R.id.mnuOffline).performClick();
        assertEquals(OfflineModeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.mnuPremium).performClick();
        assertEquals(PremiumActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // nothing was bought before: there is nothing to restore
        menu.findViewById(R.id.mnuRestore).performClick();
        // Null means the restore click started no screen at all.
        assertNull(shadow.getNextStartedActivity());

        menu.findViewById(R.id.mnuEmailUs).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to exactly one address, the one in the report_email string.
        assertArrayEquals(new String[]{menu.getString(R.string.report_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        menu.findViewById(R.id.mnuShare).performClick();
        // Sharing starts a chooser, so the actual ACTION_SEND is the intent wrapped in
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with a store details link for this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + menu.getPackageName()));

        menu.findViewById(R.id.mnuReview).performClick();
        Intent review = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // Review opens the market details Uri for this package directly, with no chooser.
        assertEquals("market://details?id=" + menu.getPackageName(), review.getDataString());

        menu.findViewById(R.id.btnClose).performClick();
        assertTrue(menu.isFinishing());
    }
}
