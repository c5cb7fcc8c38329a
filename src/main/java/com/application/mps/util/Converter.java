package com.application.mps.util;

public class Converter {

    /**
     * Example: 100 °C gives 100 × 9 / 5 + 32 = 212 °F.
     */
    public static double convertCelsiusToFahrenheit(double celsius) {
        double fahrenheit = 0;
        fahrenheit = celsius * 9 / 5 + 32;
        return fahrenheit;
    }

    public static double convertFahrenheitToCelsius(double fahrenheit) {
        double celsius = 0;
        celsius = (fahrenheit - 32) * 5 / 9;
        return celsius;
    }

    public static double convertFahrenheitToKelvin(double fahrenheit) {
        double kelvin = 0;
        kelvin = ((fahrenheit - 32) * 5 / 9) + 273.15;
        return kelvin;
    }

    public static double convertFahrenheitToRankine(double fahrenheit) {
        double rankine = 0;
        // Uses the same 459.67 offset as convertRankineToFahrenheit, so a round trip returns the
        // input.
        rankine = fahrenheit + 459.67;
        return rankine;
    }

    public static double convertRankineToFahrenheit(double rankine) {
        double fahrenheit = 0;
        fahrenheit = rankine - 459.67;
        return fahrenheit;
    }

    public static double convertKelvinToFahrenheit(double kelvin) {
        double fahrenheit = 0;
        fahrenheit = (kelvin - 273.15) * 9 / 5 + 32;
        return fahrenheit;
    }

    public static double convertMphToMs(double mph) {
        double ms = 0;
        ms = mph * 0.44704; //meters per second
        return ms;
    }

    public static double convertMsToMph(double ms) {
        double mph = 0;
        // Rounded inverse of 0.44704, so mph to m/s and back is only approximate.
        mph = ms * 2.23694;
        return mph;
    }

    public static double convertKhToMph(double kh) {
        double mph = 0;
        mph = kh * 0.621371; // km per hour
        return mph;
    }

    public static double convertKnotsToMph(double knots) {
        double mph = 0;
        mph = knots * 1.1507794;
        return mph;
    }

    /**
     * temp in °F and rh as a percent; e.g. 90 °F at 50 % gives about 94.6 °F.
     */
    public static double convertHeatIndex(double temp, double rh) {
        double hi = 0;
        hi = -42.379 + 2.04901523 * temp + 10.14333127 * rh + -0.22475541 * temp * rh + -0.00683783 * temp * temp + -0.05481717 * rh * rh + 0.00122874 * temp * temp * rh + 0.00085282 * temp * rh * rh + -1.99e-06 * temp * temp * rh * rh;
        return hi;
    }

    public static double convertWindChill(double temp, double ws) {
        double wc = 0;
        // temp in °F, ws in mph; with ws = 0 the result is 35.74 + 0.6215 × temp, e.g. 35.74 at 0
        // °F.
        wc = 35.74 + 0.6215 * temp + (0.4275 * temp - 35.75) * Math.pow(ws, 0.16);
        return wc;
    }

    public static double convertWindChillWm2(double temp, double ws) {
        double wc = 0;
        // Zero at temp 33 and negative above it; rises with ws only up to ws = 25, where 11.6222 ×
        // √ws - 1.16222 × ws peaks.
        wc = (12.1452 + 11.6222 * Math.sqrt(ws) - 1.16222 * ws) * (33 - temp);
        return wc;
    }

}
