/*
 * Builds the plan list from the app's raw sid config, feeds it to SubscribePlansAdapter and binds
 * rows directly, without an activity or RecyclerView. Cached per-plan texts are seeded in default
 * preferences under premium_<plan>_<field> keys. The test checks that captions come from these
 * keys and that ISO-8601 duration strings become readable labels: P1W gives " / 7 days", P1Y gives
 * " / 1 year" and the trial P3D gives "3 days".
 */
package photo.translate.camera.translator.travel.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import photo.translate.camera.translator.travel.R;
import photo.translate.camera.translator.travel.sbp.SubscribeItem;
import photo.translate.camera.translator.travel.sbp.SubscribeItems;

@RunWith(RobolectricTestRunner.class)
public class SubscribePlansAdapterTest {

    @Test
    public void plansFromRawSidsShowCachedTextsAndPeriods() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("premium_weekly_title", "Weekly").putString("premium_weekly_cost", "$1")
                .putString("premium_weekly_period", "P1W").putString("premium_weekly_trialperiod", "")
                .putString("premium_yearly_period", "P1Y").putString("premium_yearly_trialperiod", "P3D")
                .commit();

        List<SubscribeItem> items = SubscribeItems.getSubscribeItems(context);
        // Three items are expected, and the binds below treat position 0 as the weekly plan and
        // position 2 as the yearly plan, so list order is part of what is checked.
        assertEquals(3, items.size());
        SubscribePlansAdapter adapter = new SubscribePlansAdapter(context, null);
        adapter.addAll(items);
        // A bare FrameLayout is enough of a parent for onCreateViewHolder to inflate the row
        // layout.
        FrameLayout parent = new FrameLayout(context);

        SubscribePlansAdapter.ViewHolder weekly = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(weekly, 0);
        assertEquals("Weekly", text(weekly, R.id.subItemCaption));
        assertEquals(" / 7 days", text(weekly, R.id.subItemCostPeriod));
        // The weekly trial period is stored blank, and its label stays blank.
        assertEquals("", text(weekly, R.id.subItemTrialPeriod));

        SubscribePlansAdapter.ViewHolder yearly = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(yearly, 2);
        assertEquals(" / 1 year", text(yearly, R.id.subItemCostPeriod));
        assertEquals("3 days", text(yearly, R.id.subItemTrialPeriod));
    }

    private static String text(SubscribePlansAdapter.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
