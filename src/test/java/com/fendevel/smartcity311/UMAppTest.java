/*
 * Robolectric tests of UMApp helpers: date text that parses back, coordinates that survive a
 * degrees-minutes-seconds round trip, when the search filter counts as date-filtered, and
 * resetvalues clearing the upgrade counts.
 */
package com.fendevel.smartcity311;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UMAppTest {

    /**
     * Whole degrees, whole minutes, decimal seconds and a hemisphere letter, as in 23°1'30.25"N
     * for 23.0250694; matches() needs the whole string to fit.
     */
    private static final Pattern DMS = Pattern.compile("(\\d+)°(\\d+)'([\\d.]+)\"([NSEW])");

    @Test
    public void standardDateParsesBackWithTheDraftPattern() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2016, Calendar.MARCH, 5, 16, 30, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();

        String text = UMApp.getApp().getStandardDate(date, false);

        // The pattern stops at minutes, so the date has zero seconds and milliseconds, or the
        // parsed value would differ.
        assertEquals(date, new SimpleDateFormat("dd-MMM-yyyy hh:mm a").parse(text));
    }

    @Test
    public void dmsTextConvertsBackToTheSamePoint() {
        UMApp app = UMApp.getApp();
        // Includes a southern, western point, so the sign must return through the hemisphere
        // letter.
        double[][] points = {{23.0250694, 72.5713621}, {-33.8567844, -151.2152967}, {0.9999999, 10.5}};
        for (double[] point : points) {
            assertEquals(point[0], back(app.getDMSLatLng(point[0], "lat"), "NS"), 1e-5);
            assertEquals(point[1], back(app.getDMSLatLng(point[1], "lng"), "EW"), 1e-5);
        }
    }

    private double back(String dms, String poles) {
        Matcher m = DMS.matcher(dms);
        assertTrue(dms, m.matches());
        assertTrue(dms, poles.contains(m.group(4)));
        // Minutes and seconds must stay below 60, which catches a carry left in the text.
        assertTrue(dms, Integer.parseInt(m.group(2)) < 60 && Double.parseDouble(m.group(3)) < 60);
        return UMApp.getApp().getDecimalLatLng(Double.parseDouble(m.group(1)),
                Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3)), m.group(4));
    }

    @Test
    public void onlyDatesOutsideTheDefaultWeekCountAsDateFiltered() {
        UMApp app = UMApp.getApp();
        app.getSearchFilter().resetDates();
        assertFalse(app.isDateFiltered());

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        app.getSearchFilter().setDateStart(calendar.getTime());
        // A start thirty days back differs from the reset value, so the filter now counts as set.
        assertTrue(app.isDateFiltered());
    }

    @Test
    public void resetvaluesMakesTheLookupsDownloadAgain() {
        UMApp app = UMApp.getApp();
        // Nonzero values go in first, so the zeros afterwards prove resetvalues cleared them.
        app.getPrefs().setCategoryUpgradeCount(4);
        app.getPrefs().setZoneUpgradeCount(2);

        UMApp.resetvalues();

        assertEquals(0, app.getPrefs().getCategoryUpgradeCount());
        assertEquals(0, app.getPrefs().getZoneUpgradeCount());
    }
}
