/*
 * Checks ActiveDays day counting and time text formatting. passDays moves the stored start_time
 * backwards instead of changing the clock, which makes days appear to pass.
 */
package com.minovex.data.time;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.library.base.BaseInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActiveDaysTest {

    /**
     * One day in milliseconds; it is long, so days * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SharedPreferences store;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BaseInit.init(app);
        // Opens the "active_days" file so that passDays can edit start_time directly.
        store = app.getSharedPreferences("active_days", Context.MODE_PRIVATE);
    }

    /** Moves the whole record back, as if the days had passed. */
    private void passDays(int days) {
        // Example: passDays(2) subtracts 172,800,000 ms from the stored start time.
        store.edit().putLong("start_time", store.getLong("start_time", 0L) - days * DAY).commit();
    }

    @Test
    public void dayCountAndActiveDaysAdvanceAcrossDateChange() {
        assertEquals(0, ActiveDays.getCurrentDay());
        ActiveDays.recordActive();
        ActiveDays.recordActive();
        // Two records on the same day count as one active day.
        assertEquals(1, ActiveDays.getCount(true));
        assertEquals(0, ActiveDays.getCount(false));

        passDays(2);
        assertEquals(2, ActiveDays.getCurrentDay());
        assertEquals(1, ActiveDays.getCount(false));
        ActiveDays.recordActive();
        ActiveDays.recordActive();
        // After the shift, today's records add one more active day, 2 in all.
        assertEquals(2, ActiveDays.getCount(true));
        assertEquals(1, ActiveDays.getCount(false));
    }

    @Test
    public void formatAndParseRoundTrip() {
        long time = ActiveDays.getStartTime() + 3 * DAY + 12345000L;
        String text = ActiveDays.format(time);
        assertEquals(14, text.length());
        assertEquals(time, ActiveDays.parse(text, false));
        // With true, parse returns whole seconds, time / 1000.
        assertEquals(time / 1000, ActiveDays.parse(text, true));
        // Text that cannot be parsed yields 0.
        assertEquals(0L, ActiveDays.parse("not a time", false));
    }
}
