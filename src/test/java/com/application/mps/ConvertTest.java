/*
 * Exercises ConvertActivity's temperature, wind-chill and heat-index conversions through its
 * widgets. setUp reaches the activity as a user would: it clicks the conversion entry in
 * SelectActivity and launches the intent that click started. convert picks a mode, fills both
 * inputs, selects a unit index and reads the result text. Empty or non-numeric input must leave
 * the result blank.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    private ConvertActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        select.findViewById(R.id.conversion).performClick();
        // Launching with the intent SelectActivity actually started also checks that its button
        // targets ConvertActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ConvertActivity.class, intent).setup().get();
    }

    /**
     * part is the mode button id. The temperature mode uses the temp_unit spinner, the other two
     * modes use wind_unit, and second is written to second_input even when the mode ignores it.
     */
    private String convert(int part, String value, int unit, String second) {
        activity.findViewById(part).performClick();
        ((EditText) activity.findViewById(R.id.value_input)).setText(value);
        ((EditText) activity.findViewById(R.id.second_input)).setText(second);
        ((Spinner) activity.findViewById(part == R.id.temp_conversion ? R.id.temp_unit : R.id.wind_unit)).setSelection(unit);
        activity.findViewById(R.id.convert_btn).performClick();
        return ((TextView) activity.findViewById(R.id.result_text)).getText().toString();
    }

    @Test
    public void temperatureWindChillHeatIndexAndEmptyField() {
        // Unit index 1 is Celsius: 100 °C gives 212 °F, 100 °C, 373.15 K and 671.67 °R.
        assertEquals("212 °F\n100 °C\n373.15 K\n671.67 °R", convert(R.id.temp_conversion, "100", 1, ""));
        String windChill = convert(R.id.wind_chill, "0", 0, "10");
        // 0 °F with a 10 mph wind; only the first line and the unit at the end are pinned, not the
        // middle value.
        assertTrue(windChill, windChill.startsWith("Wind chill: -15.93 °F\nWind chill: "));
        assertTrue(windChill.endsWith(" W/m²"));
        assertEquals("Heat index: 94.6 °F", convert(R.id.heat_index, "90", 0, "50"));
        // An empty temperature here, or a non-numeric wind on the next line, leaves the result
        // empty instead of raising an error.
        assertEquals("", convert(R.id.heat_index, "", 0, "50"));
        assertEquals("", convert(R.id.wind_chill, "0", 0, "x"));
    }

    @Test
    public void eachUnitIndexConvertsFromItsOwnUnit() {
        // Every input below is the boiling point in its own unit (index 0 Fahrenheit, 2 Kelvin, 3
        // Rankine), so each one must print the same four lines.
        String boiling = "212 °F\n100 °C\n373.15 K\n671.67 °R";
        assertEquals(boiling, convert(R.id.temp_conversion, "212", 0, ""));
        assertEquals(boiling, convert(R.id.temp_conversion, "373.15", 2, ""));
        assertEquals(boiling, convert(R.id.temp_conversion, "671.67", 3, ""));
        String tenMph = convert(R.id.wind_chill, "0", 0, "10");
        // 10 mph written in knots, m/s and km/h for wind indexes 1 to 3 must give the same text as
        // index 0.
        assertEquals(tenMph, convert(R.id.wind_chill, "0", 1, "8.68976"));
        assertEquals(tenMph, convert(R.id.wind_chill, "0", 2, "4.4704"));
        assertEquals(tenMph, convert(R.id.wind_chill, "0", 3, "16.0934"));
    }
}
