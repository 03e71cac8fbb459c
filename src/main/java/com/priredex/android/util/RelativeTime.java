package com.priredex.android.util;

import static android.text.format.DateUtils.DAY_IN_MILLIS;
import static android.text.format.DateUtils.HOUR_IN_MILLIS;
import static android.text.format.DateUtils.MINUTE_IN_MILLIS;
import static android.text.format.DateUtils.SECOND_IN_MILLIS;
import static android.text.format.DateUtils.WEEK_IN_MILLIS;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;
import android.util.Log;

import com.priredex.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RelativeTime {

    private static Locale serbianLocale;

    /**
     * Formats a relative time to one of the following strings:
     * <p/>
     * |now-time|   returns string
     * X seconds - pre X sekundi
     * X minutes - pre X minuta
     * X hours   - pre X sati
     * X days    - pre X dana
     * X weeks   - date ("dd MMMM", with the year if it is not the current one)
     *
     * @param time    Time, in milliseconds
     * @param now     Base time, in milliseconds
     * @param minResolution A unit is used only if both the difference and this value are less than it
     * @param flags   Unused
     * @param context Context used to fetch resources
     * @return A CharSequence containing the relative time.
     */
    public static CharSequence formatRelative(long time, long now, long minResolution, int flags, Context context) {
        String displayStr = "";

        Resources r = context.getResources();
        boolean past = (now >= time);
        long duration = Math.abs(now - time);
        boolean stringFormatted = true;
        long count = 0;
        int quantityId = -1;

        //First handle sec and min cases.
        if (duration < MINUTE_IN_MILLIS && minResolution < MINUTE_IN_MILLIS) { //Seconds case
            // Truncates, so 59.9 s reads as 59 and anything under 1 s as 0.
            count = duration / SECOND_IN_MILLIS;

            // Serbian inflected form
            if (past)
                displayStr =  "pre" + " " + count + " " + getSecondsString((int) count, context.getResources());
            else
                displayStr =  "za" + " " + count + " " + getSecondsString((int) count, context.getResources());


        } else if (duration < HOUR_IN_MILLIS && minResolution < HOUR_IN_MILLIS) { //Minute case
            count = duration / MINUTE_IN_MILLIS;
            // Minutes use Android plural resources instead of the hand-written Serbian rule used
            // for seconds and hours.
            stringFormatted = false;
            if (past) {
                quantityId = R.plurals.num_minutes_ago;
            } else {
                quantityId = R.plurals.in_num_minutes;
            }
        }
        else if (duration < DAY_IN_MILLIS && minResolution < DAY_IN_MILLIS) { //Hour case
            count = duration / HOUR_IN_MILLIS;
            if (past)
                displayStr = "pre " + count + " " + getHoursString((int) count, context.getResources());
            else
                displayStr = "za " + count + " " + getHoursString((int) count, context.getResources());

        }
        else if (duration < WEEK_IN_MILLIS && minResolution < WEEK_IN_MILLIS) {
            // Reached only for 1 day up to under 1 week, but the calendar-day count can still come
            // out as 0 or 7.
            return getRelativeDayString(r, time, now);
        }
        else{
            return getDateWithSuffixAndLocale(time, "dd MMMM", findSerbianLocale(), new Date(now));
        }

        // Only the minute branch leaves the text unformatted; other branches either set displayStr
        // or returned.
        if (!stringFormatted) {
            // String statement depends on plurality so let's fetch it from locale

            displayStr = String.format(r.getQuantityString(quantityId, (int) count), count);
        }

        return displayStr;
    }

    private static Locale findSerbianLocale(){
        // The search runs once per process; the result is cached in a static field, and a failed
        // search caches English so later calls skip the scan.
        if (serbianLocale == null) {
            Locale[] l = Locale.getAvailableLocales();
            for (Locale locale : l) {
                try {
                    String lang = locale.getDisplayLanguage().toLowerCase();
                    if (lang.contains("serb") || lang.contains("srpski") || lang.contains("bosanski") || lang.contains("srbij") || lang.contains("crnogorski") || locale.getDisplayCountry().contains("crna gora")) {
                        Log.i("MyDateUtils", "Found locale: " + locale);
                        serbianLocale = locale;
                        Locale.Builder b = new Locale.Builder().setLanguage("sr").setRegion("RS").setScript("Latn");
                        // The matched locale is only used for the log and analytics event; the
                        // returned value is always built as sr-RS in Latin script, so device
                        // locale variants never change the month names.
                        serbianLocale = b.build();
                        AnalyticsHub.getInstance().logEvent("LocaleSelected", "country", locale.getISO3Country(), "lang",
                                locale.getISO3Language());
                        break;
                    }
                } catch (Exception ex) {
                    // A locale whose display name or ISO3 code throws is skipped rather than
                    // aborting the search.
                    Log.e("MyDateUtils", "Error loading locale: " + ex.getMessage(), ex);
                }
            }
        }
        if (serbianLocale == null) {
            serbianLocale = Locale.ENGLISH;
            AnalyticsHub.getInstance().logEvent("LocaleSelected", "country", serbianLocale.getISO3Country(), "lang",
                    serbianLocale.getISO3Language());
        }
        return serbianLocale;
    }



    private static String getRelativeDayString(Resources res, long time, long now) {
        Log.v("MyDateUtils","getRelativeDayString: R= " + res + "; Day:" + time + "; today: " + now);
        Locale l = res.getConfiguration().locale;
        if (l == null) {
            l = Locale.getDefault();
        }

        // Figure out how many days since the reference time (without taking DST
        // into account).
        Time t = new Time();
        t.set(time);
        // Julian days use each instant's own GMT offset, so a DST change between the two times
        // does not shift the day count.
        int startJulianDay = Time.getJulianDay(time, t.gmtoff);

        Time t2 = new Time();
        t2.set(now);
        int endJulianDay = Time.getJulianDay(now, t2.gmtoff);

        // Day difference is by calendar day, not elapsed time: 23:50 yesterday to 00:10 today
        // gives 1, so "yesterday" even though only 20 minutes passed.
        int days = Math.abs(endJulianDay - startJulianDay);
        boolean past = now > time;

        // We show days only today, tomorrow, yesterday,
        // - 2 days ago, 3 days ago ...
        if (days == 1) {
            if (past) {
                return res.getString(R.string.yesterday);
            } else {
                return res.getString(R.string.tomorrow);
            }
        } else if (days == 0) {
            return res.getString(R.string.today);
        } else {
            // String statement depends on plurality so let's fetch it from locale
            int quantityId = past ? R.plurals.num_days_ago : R.plurals.in_num_days;


            return String.format(res.getQuantityString(quantityId, days), days);
        }


    }

    private static CharSequence getDateWithSuffixAndLocale(long time, String format, Locale locale, Date today) {
        SimpleDateFormat sdf;
        String dateString;

        sdf = new SimpleDateFormat(format, locale);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // The year check uses the device clock, not the passed base time, so a caller with a
        // non-current "now" still gets the year only when the date falls outside the real current
        // year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int dateYear = cal.get(Calendar.YEAR);
        if (thisYear != dateYear) {
            Log.v("MyDateUtils","Datum nije u tekucoj godini! Godina = "+ dateYear);
            // The year-bearing pattern replaces the passed format and locale entirely, e.g. "05
            // mart 2021".
            sdf = new SimpleDateFormat("dd MMMM yyyy", findSerbianLocale());
        }
        dateString = sdf.format(new Date(time));
        return dateString;
    }

    /**
     * For negative input Java's % yields a negative digit, which matches no singular or "few"
     * case.
     */
    private static int lastDigit(int i){
        return i % 10;
    }

    private static String getHoursString(int number, Resources r) {
        int lastDig = lastDigit(number);
        boolean btwn5and20 = isInRange(number, 5, 20);
        // Serbian plural rule: last digit 1 outside 5..20 takes the singular (1, 21, 31 but not
        // 11); last digit 2..4 outside 5..20 takes the "few" form (2, 23 but not 12); all else
        // takes "other".
        if (!btwn5and20 && lastDig == 1) {
            return r.getString(R.string.hours_one);
        } else if (!(isInRange(number, 5, 20))&&(isInRange(lastDig, 2, 4))) {
            return r.getString(R.string.hours_few);
        }
        else if (isInRange(number, 5, 20))
            return r.getString(R.string.hours_other);
        else
            return r.getString(R.string.hours_other);
    }

    private static String getSecondsString(int number, Resources r) {
        int lastDig = lastDigit(number);
        boolean btwn5and20 = isInRange(number, 5, 20);
        if (!btwn5and20 && lastDig == 1) {
            return r.getString(R.string.seconds_one);
        } else if (!(isInRange(number, 5, 20))&&(isInRange(lastDig, 2, 4))) {
            // Seconds have no separate "few" resource, so both non-singular branches share the
            // same string.
            return r.getString(R.string.seconds_other);
        }
        else if (isInRange(number, 5, 20))
            return r.getString(R.string.seconds_other);
        else
            return r.getString(R.string.seconds_other);
    }

    private static boolean isInRange(int number, int min, int max){
        return min <= number && number <= max;
    }
}
