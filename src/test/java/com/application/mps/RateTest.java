/*
 * Checks RateActivity's currency list, opened from SelectActivity's rate entry. openFromSelect
 * clicks that entry, launches the intent it started and returns the rate TextView, which fills
 * from the rate feed served by the stub. The test reads the default feed, then a rewritten feed,
 * then the feed host marked down with cached rates cleared.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.application.mps.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        app = RuntimeEnvironment.getApplication();
    }

    private TextView openFromSelect() {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        select.findViewById(R.id.rate).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(RateActivity.class, intent).setup().get().findViewById(R.id.rate_text);
    }

    @Test
    public void ratesFromTheFeedAndNoneWhenItIsDown() throws Exception {
        TextView rates = openFromSelect();
        // The list fills only once the feed answers, so wait for text before reading it.
        Stub.idleUntil(() -> rates.getText().length() > 0);
        String text = rates.getText().toString();
        // The default feed gives nine lines starting with USD 1.0. Values print as doubles, so
        // 25400 appears as 25400.0.
        assertEquals(9, text.trim().split("\n").length);
        assertTrue(text, text.contains("HKD 7.8\n") && text.contains("VND 25400.0\n") && text.startsWith("USD 1.0\n"));

        // Rewriting the feed changes what a new activity shows, so rates are fetched again and
        // formatted the same way.
        Stub.write("rates.txt", "HKD 7.75\nVND 25000\n");
        TextView changed = openFromSelect();
        Stub.idleUntil(() -> changed.getText().length() > 0);
        assertEquals("HKD 7.75\nVND 25000.0\n", changed.getText().toString());

        // With the feed host down and Utility's cached rates cleared, wait for three feed requests
        // and a further 500 ms; the text must still be empty.
        Stub.write("down.txt", "tw.rter.info\n");
        Utility.getRates().clear();
        TextView down = openFromSelect();
        Stub.idleUntil(() -> received(3));
        long end = System.currentTimeMillis() + 500;
        Stub.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals("", down.getText().toString());
    }

    private static boolean received(int count) {
        // More than count pieces means at least count requests to capi.php.
        return Stub.received().split("capi.php", -1).length > count;
    }
}
