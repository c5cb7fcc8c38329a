/*
 * Drives SelectActivity and WeatherActivity against the stub server, checking which screens they
 * start and what weather they show. The weather test rewrites observations.json with dates on both
 * sides of last week's and last month's bounds. It then compares each list's size with inRange's
 * count of the same dates. currentText and listAfterClick read the shared activity field, so it
 * must be assigned before either is called.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.application.mps.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisitorTest {
    private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    private Application app;
    private WeatherActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server once per JVM on a temporary folder, then copies stubs/data over it and
        // deletes the request log. A file written by an earlier test survives unless stubs/data
        // has one of the same name.
        Stub.start();
        app = RuntimeEnvironment.getApplication();
        Utility.setApiServer(app, "http://primary.example");
    }

    private String started() {
        // Each call removes the next started intent from Robolectric's queue, so clicks must be
        // checked in order. A click that started nothing ends in a NullPointerException.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void selectButtonsOpenTheirScreens() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        select.findViewById(R.id.weather).performClick();
        assertEquals(WeatherActivity.class.getName(), started());
        select.findViewById(R.id.rate).performClick();
        assertEquals(RateActivity.class.getName(), started());
        select.findViewById(R.id.conversion).performClick();
        assertEquals(ConvertActivity.class.getName(), started());
    }

    private String observation(String place, Calendar day, String temperature) {
        // Each object stays on one line because the stub reads observations.json line by line and
        // drops a trailing comma. The current-weather check expects this weatherType to show as
        // Rain.
        return "{\"locationType\":\"" + place + "\",\"date\":\"" + format.format(day.getTime())
                + "\",\"weatherType\":\"1\",\"temperature\":\"" + temperature + "\",\"humidity\":\"70\",\"windSpeed\":\"9\"}";
    }

    private static Calendar shift(Calendar day, int days) {
        Calendar copy = (Calendar) day.clone();
        copy.add(Calendar.DATE, days);
        return copy;
    }

    private String currentText() {
        TextView view = activity.findViewById(R.id.current_weather);
        return view == null ? "" : view.getText().toString();
    }

    private int listAfterClick(int button) {
        RecyclerView old = activity.findViewById(R.id.weather_list_view);
        activity.findViewById(button).performClick();
        // The old list is captured first because waiting only for an adapter would pass at once on
        // the previous result. The wait holds until a new RecyclerView instance appears.
        Stub.idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.weather_list_view);
            return list != null && list != old && list.getAdapter() != null;
        });
        RecyclerView list = activity.findViewById(R.id.weather_list_view);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void weatherTodayLastWeekLastMonthAndSearch() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar weekStart = Calendar.getInstance();
        weekStart.add(Calendar.WEEK_OF_YEAR, -1);
        // Day 1 is Calendar.SUNDAY within the week that held the date one week ago. Which Sunday
        // that is depends on the default locale's first day of the week.
        weekStart.set(Calendar.DAY_OF_WEEK, 1);
        Calendar monthStart = Calendar.getInstance();
        monthStart.add(Calendar.MONTH, -1);
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        Calendar monthEnd = shift(monthStart, monthStart.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        // Each range gets its first and last day plus the day just outside each end. The week can
        // fall inside last month, so expected counts come from inRange rather than a constant.
        Calendar[] days = {shift(weekStart, -1), weekStart, shift(weekStart, 6), shift(weekStart, 7),
                shift(monthStart, -1), monthStart, monthEnd, shift(monthEnd, 1)};
        List<String> lines = new ArrayList<>();
        for (Calendar day : days) {
            lines.add(observation("1", day, "20"));
        }
        // Today is newer than every other date written, and the stub answers current weather with
        // the newest entry for the location asked. So 33 and 27 are the expected values for
        // locations 1 and 2.
        lines.add(observation("1", today, "33"));
        lines.add(observation("2", today, "27"));
        Stub.write("observations.json", "[\n" + String.join(",\n", lines) + "\n]\n");

        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        activity = controller.get();
        Stub.idleUntil(() -> currentText().contains("33"));
        assertTrue(currentText(), currentText().contains("Rain") && currentText().contains("70"));
        activity.findViewById(R.id.vietnam).performClick();
        Stub.idleUntil(() -> currentText().contains("27"));

        // Every dated entry belongs to location 1, so the counts below expect the cambodia choice
        // to query that location.
        activity.findViewById(R.id.cambodia).performClick();
        assertEquals(inRange(days, weekStart, shift(weekStart, 6)), listAfterClick(R.id.last_week));
        assertEquals(2, listAfterClick(R.id.last_week));
        assertEquals(inRange(days, monthStart, monthEnd), listAfterClick(R.id.last_month));
        assertEquals(inRange(days, monthStart, monthEnd), listAfterClick(R.id.search_btn));

        // With an empty array the stub returns an empty history. The wait still needs a freshly
        // built list, now with zero items.
        Stub.write("observations.json", "[\n]\n");
        assertEquals(0, listAfterClick(R.id.last_week));
    }

    private int inRange(Calendar[] days, Calendar start, Calendar end) throws Exception {
        // Formatting and parsing back drops the time of day, so dates compare by day only and both
        // ends are included.
        Date from = format.parse(format.format(start.getTime()));
        Date to = format.parse(format.format(end.getTime()));
        int count = 0;
        for (Calendar day : days) {
            Date date = format.parse(format.format(day.getTime()));
            if (!date.before(from) && !date.after(to)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each button gets a fresh activity because its click must finish the weather screen and start
     * the matching one; logout leads to MainActivity.
     */
    @Test
    public void weatherMenuOpensRateConversionLogoutAndHomeCloses() {
        int[] buttons = {R.id.rate, R.id.conversion, R.id.logout};
        Class<?>[] screens = {RateActivity.class, ConvertActivity.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
            activity.findViewById(R.id.menu_btn).performClick();
            assertTrue(activity.findViewById(R.id.menu_layout).isShown());
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started());
            assertTrue(activity.isFinishing());
        }
        activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        activity.findViewById(R.id.home_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
