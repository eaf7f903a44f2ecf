/*
 * Prompts for a star rating once a session counter stored in named preferences reaches the
 * configured session number. increaseRunCount advances the stored counter up to that number. show
 * and isNeedToShow compare the counter with the number and skip users already marked as rated, and
 * showDialog builds the prompt. A rating of four or more opens the store listing, and any
 * confirmed rating marks the user as rated. Cancelling resets the counter to one, so the prompt
 * returns after more sessions.
 */
package photo.translate.camera.translator.travel.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.utils.TrUtils;

public class RatingDialog {

    private static final String SHOW_NEVER = "show_never";
    private static final String ALREADY_RATED = "already_rated";
    private static final String SESSION_COUNT = "session_count";
    /**
     * Preference file name; an empty or null name passed to the constructor falls back to a
     * default file.
     */
    private String BDRD_PREFS = "BDRatingDialog";
    /**
     * Cached copy of the stored session count, refreshed on construction and on every
     * increaseRunCount call.
     */
    private int runCount;
    private int session;
    /**
     * Set only by show() and never cleared, so it reports whether this instance has shown the
     * prompt.
     */
    private boolean isShown;

    public RatingDialog(Context context, int session, String prefs_name) {
        this.session = session;
        BDRD_PREFS = prefs_name;
        this.isShown = false;
        if (TextUtils.isEmpty(prefs_name)) {
            BDRD_PREFS = "BDRatingDialog_ict";
        }
        SharedPreferences prefs = context.getSharedPreferences(BDRD_PREFS, Context.MODE_PRIVATE);
        runCount = prefs.getInt(SESSION_COUNT, 0);
    }

    public void increaseRunCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BDRD_PREFS, Context.MODE_PRIVATE);
        runCount = prefs.getInt(SESSION_COUNT, 0);

        // The counter stops at the threshold: with session 5 it climbs to 5 and then stays there,
        // however many launches occur.
        if (session > runCount) {
            runCount++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(SESSION_COUNT, runCount);
            // commit writes synchronously, so a check made right after sees the new value.
            editor.commit();
        }
    }

    public void show(Context context) {
        if (checkIfSessionMatches(context, session)) {
            isShown = true;
            showDialog(context);
        }
    }

    public boolean isShown() {
        return isShown;
    }

    public boolean isNeedToShow(Context context) {
        return checkIfSessionMatches(context, session);
    }

    private void showDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        // The context must be an Activity, since the cast used to reach its inflater throws
        // otherwise.
        ScrollView scrollView = (ScrollView) ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_rating_bd, null, false);
        builder.setView(scrollView);
        TextView headerText = scrollView.findViewById(R.id.dialog_rating_title);
        TextView ratingSuccess = scrollView.findViewById(R.id.dialog_rating_thanks);
        RatingBar ratingBar = scrollView.findViewById(R.id.dialog_rating_rating_bar);
        headerText.setText(context.getString(R.string.rating_dialog_maintext));
        ratingSuccess.setText(context.getString(R.string.rating_dialog_thanks));
        // Expects the progress drawable to be a LayerDrawable with at least three layers; older
        // versions tint the whole drawable instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(ContextCompat.getColor(context, R.color.star_selected), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(ContextCompat.getColor(context, R.color.star_selected), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(ContextCompat.getColor(context, R.color.gray_400), PorterDuff.Mode.SRC_ATOP);
        } else {
            DrawableCompat.setTint(ratingBar.getProgressDrawable(),
                    ContextCompat.getColor(context, R.color.star_selected));
        }
        builder.setPositiveButton(context.getString(R.string.rating_dialog_rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float rating = ratingBar.getRating();
                // Ratings below 4 still mark the user as rated, so the prompt does not return;
                // only 4 or more leads to the store.
                if (rating >= 4) {
                    TrUtils.openPlaystore((Activity) context);
                }
                setAlreadyRated(context);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.rating_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling resets the counter to 1 and clears the rated flag, so with session 5
                // the prompt is due again after four more increaseRunCount calls.
                resetShows(context);
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show(), which is why the disabled, greyed Rate
        // button is set up after dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.gray_400));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.black));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any change enables Rate, whatever the value or fromUser, including a change back
                // to zero.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.blue_400));
            }
        });
    }

    private void showNever(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BDRD_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_NEVER, true);
        editor.commit();
    }

    private void setAlreadyRated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BDRD_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ALREADY_RATED, true);
        editor.commit();
    }

    private void resetShows(Context context) {
        runCount = 1;
        SharedPreferences prefs = context.getSharedPreferences(BDRD_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_NEVER, false);
        editor.putBoolean(ALREADY_RATED, false);
        editor.putInt(SESSION_COUNT, runCount);
        editor.commit();
    }

    private boolean checkIfSessionMatches(Context context, int session) {
        // Returns before reading preferences, so a threshold of 1 ignores the rated flag.
        if (session == 1) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences(BDRD_PREFS, Context.MODE_PRIVATE);
        boolean neverSee = prefs.getBoolean(ALREADY_RATED, false);
        if (neverSee) {
            return false;
        }
        // With nothing stored, the count reads as 1 here; for session 3 the prompt matches only
        // after increaseRunCount has stored 3.
        int session_count = prefs.getInt(SESSION_COUNT, 1);

        if (session > session_count) {
            return false;
        }
        return true;
    }




}
