/*
 * Holds one weather record. Every value is kept as the string read from JSON, so numbers carry no
 * unit and need no parsing to be shown.
 */
package com.application.mps.object;

/**
 * One weather observation: date (dd/MM/yyyy), weather type (ConstantValue.WEATHER_TYPE_*),
 * temperature, humidity and wind speed.
 */
public class WeatherInfo {
    private String mDate;
    /**
     * Stored as text. WeatherListViewAdapter.getWeatherTypeName parses it into an index, and falls
     * back to this text when parsing fails.
     */
    private String mWeatherType;
    private String mTemperature;
    private String mHumidity;
    /**
     * Stays empty text when JsonParser finds no windSpeed, because it uses optString.
     */
    private String mWindSpeed;

    public WeatherInfo(String date, String weatherType, String temperature, String humidity, String windSpeed) {
        mDate = date;
        mWeatherType = weatherType;
        mTemperature = temperature;
        mHumidity = humidity;
        mWindSpeed = windSpeed;
    }

    public String getDate() {
        return mDate;
    }

    public String getWeatherType() {
        return mWeatherType;
    }

    public String getTemperature() {
        return mTemperature;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public String getWindSpeed() {
        return mWindSpeed;
    }
}
