package photo.translate.camera.translator.travel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

// The plans list (SubscribePlansAdapter) labels a plan by months, else years, else days, and
// leaves the trial label as it came when Period.parse throws.
public class PeriodTest {

    @Test
    public void weeklyPlanIsSevenDaysAndNoTrialIsNotAPeriod() {
        Period weekly = Period.parse("P1W");
        assertEquals(0, weekly.getMonths());
        assertEquals(0, weekly.getYears());
        assertEquals(7, weekly.getDays());
        assertEquals(1, Period.parse("P1Y").getYears());
        try {
            Period.parse("");
            fail("an empty trial period must not parse");
        } catch (Period.DateTimeParseException expected) {
        }
    }
}
