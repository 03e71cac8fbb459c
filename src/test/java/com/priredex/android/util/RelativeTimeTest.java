/*
 * Formats fixed offsets from a constant NOW with RelativeTime.formatRelative and checks the
 * Serbian wording, so results do not depend on the clock.
 */
package com.priredex.android.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.text.format.DateUtils.DAY_IN_MILLIS;
import static android.text.format.DateUtils.HOUR_IN_MILLIS;
import static android.text.format.DateUtils.MINUTE_IN_MILLIS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RelativeTimeTest {

    private static final long NOW = 1_700_000_000_000L;

    private static String ago(long millis) {
        Context context = RuntimeEnvironment.getApplication();
        return String.valueOf(RelativeTime.formatRelative(NOW - millis, NOW, 0, 0, context));
    }

    @Test
    public void secondsAndHoursFollowTheSerbianPluralRule() {
        // The form follows the number's ending: 1 and 21 take sekundu or sat, 3 takes sata, 11 and
        // 12 take sekundi or sati.
        assertEquals("pre 1 sekundu", ago(1_000));
        assertEquals("pre 12 sekundi", ago(12_000));
        assertEquals("pre 21 sat", ago(21 * HOUR_IN_MILLIS));
        assertEquals("pre 3 sata", ago(3 * HOUR_IN_MILLIS));
        assertEquals("pre 11 sati", ago(11 * HOUR_IN_MILLIS));
        // A time after NOW reads "za" in place of "pre".
        assertEquals("za 2 sata", String.valueOf(RelativeTime.formatRelative(NOW + 2 * HOUR_IN_MILLIS, NOW, 0, 0,
                RuntimeEnvironment.getApplication())));
    }

    @Test
    public void minutesDaysAndOlderDates() {
        assertEquals("pre 5 minuta", ago(5 * MINUTE_IN_MILLIS));
        assertEquals("pre 3 dana", ago(3 * DAY_IN_MILLIS));
        // At 60 days a date replaces the relative phrase, so only its shape is matched: two
        // digits, a word, and an optional four-digit year.
        assertTrue(ago(60 * DAY_IN_MILLIS).matches("\\d\\d \\S+( \\d{4})?"));
    }
}
