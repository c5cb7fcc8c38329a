/*
 * Static conversions between temperature scales and wind speed units, plus heat index and wind
 * chill formulas; there is no state, and each method computes a double directly from its
 * arguments.
 */
package com.application.mps.util;

public class Converter {

    public static double convertCelsiusToFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static double convertFahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double convertFahrenheitToKelvin(double fahrenheit) {
        // Goes through Celsius and then adds 273.15: 32 °F gives 0 + 273.15 = 273.15 K.
        return ((fahrenheit - 32) * 5 / 9) + 273.15;
    }

    public static double convertFahrenheitToRankine(double fahrenheit) {
        // Uses the same 459.67 offset as convertRankineToFahrenheit, so a round trip returns the
        // input.
        return fahrenheit + 459.67;
    }

    public static double convertRankineToFahrenheit(double rankine) {
        return rankine - 459.67;
    }

    public static double convertKelvinToFahrenheit(double kelvin) {
        return (kelvin - 273.15) * 9 / 5 + 32;
    }

    public static double convertMphToMs(double mph) {
        return mph * 0.44704; //meters per second
    }

    public static double convertMsToMph(double ms) {
        return ms * 2.23694;
    }

    public static double convertKhToMph(double kh) {
        return kh * 0.621371; // km per hour
    }

    public static double convertKnotsToMph(double knots) {
        return knots * 1.1507794;
    }

    /**
     * Polynomial in temp and rh with no range check; at temp 0 and rh 0 only the constant term
     * remains, giving -42.379.
     */
    public static double convertHeatIndex(double temp, double rh) {
        return -42.379 + 2.04901523 * temp + 10.14333127 * rh + -0.22475541 * temp * rh + -0.00683783 * temp * temp + -0.05481717 * rh * rh + 0.00122874 * temp * temp * rh + 0.00085282 * temp * rh * rh + -1.99e-06 * temp * temp * rh * rh;
    }

    public static double convertWindChill(double temp, double ws) {
        // At ws 0 the power term is 0, so the result is 35.74 + 0.6215 * temp; at temp 32 that is
        // 55.628.
        return 35.74 + 0.6215 * temp + (0.4275 * temp - 35.75) * Math.pow(ws, 0.16);
    }

    public static double convertWindChillWm2(double temp, double ws) {
        return (12.1452 + 11.6222 * Math.sqrt(ws) - 1.16222 * ws) * (33 - temp);
    }

}
