/*
 * Parses API JSON into VersionInfo, WeatherInfo and a rate map, and stores each in Utility's
 * static fields. Each set method replaces the stored value as a whole.
 */
package com.application.mps.util;

import com.application.mps.object.VersionInfo;
import com.application.mps.object.WeatherInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the API answers into the objects that Utility keeps.
 */
public class JsonParser {

    /**
     * Only version is required, because getString throws JSONException when it is missing. A
     * missing force becomes "0", and a missing downloadAppUrl becomes "".
     */
    public static void setVersionData(JSONObject androidObj, JSONArray domainsArr) throws JSONException {
        List<String> domainsList = new ArrayList<>();
        for (int i = 0; i < domainsArr.length(); i++) {
            domainsList.add(domainsArr.getString(i));
        }
        Utility.setVersionInfo(new VersionInfo(androidObj.getString("version"), androidObj.optString("force", "0"),
                androidObj.optString("downloadAppUrl"), domainsList));
    }

    /**
     * This one throws no exception, because getWeatherInfo uses optString and any missing field
     * becomes "".
     */
    public static void setCurrentWeatherData(JSONObject weatherObj) {
        Utility.setCurrentWeather(getWeatherInfo(weatherObj));
    }

    /**
     * getJSONObject throws if an element is not an object, and then no history is stored at all.
     */
    public static void setWeatherHistoryData(JSONArray historyArr) throws JSONException {
        List<WeatherInfo> weatherList = new ArrayList<>();
        for (int i = 0; i < historyArr.length(); i++) {
            weatherList.add(getWeatherInfo(historyArr.getJSONObject(i)));
        }
        Utility.setWeatherHistory(weatherList);
    }

    public static void setRateData(JSONObject rateObj) throws JSONException {
        // The order of this array sets the map order, and with it the order of the rows
        // RateActivity shows.
        String[] currencies = {ConstantValue.CURRENCY_USD, ConstantValue.CURRENCY_HKD, ConstantValue.CURRENCY_CNY,
                ConstantValue.CURRENCY_MYR, ConstantValue.CURRENCY_SGD, ConstantValue.CURRENCY_EUR,
                ConstantValue.CURRENCY_GBP, ConstantValue.CURRENCY_KHR, ConstantValue.CURRENCY_VND};
        Map<String, Double> rates = new LinkedHashMap<>();
        for (String currency : currencies) {
            // The lookup key is the CURRENCY_USD text followed by the currency's own text. The USD
            // entry therefore looks up the USD text twice.
            String key = ConstantValue.CURRENCY_USD + currency;
            // Currencies absent from the answer are skipped rather than stored as zero.
            if (rateObj.has(key)) {
                // Each present key must map to an object with a numeric Exrate, or JSONException
                // is thrown and setRates is not reached.
                rates.put(currency, rateObj.getJSONObject(key).getDouble("Exrate"));
            }
        }
        Utility.setRates(rates);
    }

    private static WeatherInfo getWeatherInfo(JSONObject weatherObj) {
        return new WeatherInfo(weatherObj.optString("date"), weatherObj.optString("weatherType"),
                weatherObj.optString("temperature"), weatherObj.optString("humidity"),
                weatherObj.optString("windSpeed"));
    }
}
