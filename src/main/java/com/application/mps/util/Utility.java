/*
 * Keeps app state in two kinds. The first is settings saved in the private "mps" SharedPreferences
 * file, read with defaults. The second is values of the current run in static fields, such as
 * version info, weather, rates, the captcha image and domain test counters, which live as long as
 * the process. Among the other helpers, isNeedUpdate compares version strings and testApiServer
 * sends keepSession to the domains three at a time. checkLanguage applies the saved locale, and
 * hashToString produces hex digests.
 */
package com.application.mps.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.application.mps.object.VersionInfo;
import com.application.mps.object.WeatherInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide state: saved settings in SharedPreferences, and the values of this run in static fields.
 */
public class Utility {
    private static final String PREFERENCE_NAME = "mps";

    /* 投票機制: 已送出的組數與已回覆的 keepSession 數 */
    public static int mRunIndex;
    public static int mApiNumber;

    /**
     * Filled by JsonParser.setVersionData. It stays null until then, and isNeedUpdate and
     * testApiServer depend on it.
     */
    private static VersionInfo mVersionInfo;
    private static boolean isTestApiState;
    private static String mDeviceToken;
    private static Bitmap mCaptchaBitmap;
    private static WeatherInfo mCurrentWeather;
    /**
     * Starts as an empty collection, so reads before the first load return nothing instead of
     * null.
     */
    private static List<WeatherInfo> mWeatherHistory = new ArrayList<>();
    /**
     * A LinkedHashMap keeps insertion order before the first load too.
     */
    private static Map<String, Double> mRates = new LinkedHashMap<>();

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, while the in-memory value can be read right
        // away.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getApiServer(Context context) {
        // Defaults to null, unlike the other keys, so callers can tell that no server has been
        // chosen yet.
        return getString(context, ConstantValue.PREFERENCE_API_SERVER, null);
    }

    public static void setApiServer(Context context, String apiServer) {
        putString(context, ConstantValue.PREFERENCE_API_SERVER, apiServer);
    }

    public static String getMpsSessionId(Context context) {
        return getString(context, ConstantValue.PREFERENCE_MPS_SESSION_ID, "");
    }

    public static void setMpsSessionId(Context context, String sessionId) {
        putString(context, ConstantValue.PREFERENCE_MPS_SESSION_ID, sessionId);
    }

    public static String getUserName(Context context) {
        return getString(context, ConstantValue.PREFERENCE_USER_NAME, "");
    }

    public static void setUserName(Context context, String userName) {
        putString(context, ConstantValue.PREFERENCE_USER_NAME, userName);
    }

    public static String isNeedPushy(Context context) {
        // Stored as a string flag, defaulting to ConstantValue.FALSE_0.
        return getString(context, ConstantValue.PREFERENCE_NEED_PUSHY, ConstantValue.FALSE_0);
    }

    public static void setIsNeedPushy(Context context, String needPushy) {
        putString(context, ConstantValue.PREFERENCE_NEED_PUSHY, needPushy);
    }

    public static String getAppDeviceToken(Context context) {
        return getString(context, ConstantValue.PREFERENCE_DEVICE_TOKEN, "");
    }

    public static void setAppDeviceToken(Context context, String deviceToken) {
        putString(context, ConstantValue.PREFERENCE_DEVICE_TOKEN, deviceToken);
    }

    /**
     * The token held in memory for this run, kept apart from the saved one in getAppDeviceToken.
     */
    public static String getDeviceToken() {
        return mDeviceToken;
    }

    public static void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public static VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public static void setVersionInfo(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    public static boolean getTestApiState() {
        return isTestApiState;
    }

    public static void setTestApiState(boolean testApiState) {
        isTestApiState = testApiState;
    }

    public static Bitmap getCaptchaBitmap() {
        return mCaptchaBitmap;
    }

    public static void setCaptchaBitmap(Bitmap bitmap) {
        mCaptchaBitmap = bitmap;
    }

    public static WeatherInfo getCurrentWeather() {
        return mCurrentWeather;
    }

    public static void setCurrentWeather(WeatherInfo weatherInfo) {
        mCurrentWeather = weatherInfo;
    }

    public static List<WeatherInfo> getWeatherHistory() {
        return mWeatherHistory;
    }

    public static void setWeatherHistory(List<WeatherInfo> weatherHistory) {
        mWeatherHistory = weatherHistory;
    }

    public static Map<String, Double> getRates() {
        return mRates;
    }

    public static void setRates(Map<String, Double> rates) {
        mRates = rates;
    }

    /**
     * 版本服務的版本比 app 的 versionName 新時回傳 true (逐段以數字比較)
     */
    public static boolean isNeedUpdate(Context context) {
        // Without version info there is nothing to compare, so no update is reported.
        if (mVersionInfo == null) {
            return false;
        }
        try {
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String[] newParts = mVersionInfo.getVersion().split("\\.");
            String[] appParts = appVersion.split("\\.");
            // The shorter version is padded with zeros. For example, "1.10" and "1.9" differ at
            // the second part with 10 > 9, which gives true. "2.0" and "2" compare equal, which
            // gives false.
            for (int i = 0; i < Math.max(newParts.length, appParts.length); i++) {
                int newPart = i < newParts.length ? Integer.parseInt(newParts[i].trim()) : 0;
                int appPart = i < appParts.length ? Integer.parseInt(appParts[i].trim()) : 0;
                if (newPart != appPart) {
                    return newPart > appPart;
                }
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 投票機制: 每次對下一組 (3 個) domain 發出 keepSession, 第一個回覆的成為 API server
     */
    public static void testApiServer(ApiManager apiManager, boolean isFirst) {
        // Only the first call resets both counters and turns on the test state. Later calls
        // continue from mRunIndex.
        if (isFirst) {
            mRunIndex = 0;
            mApiNumber = 0;
            setTestApiState(true);
        }
        // Requires version info to be set already.
        List<String> domainsList = mVersionInfo.getDomainsList();
        // Round n covers indices 3n to 3n+2. With 7 domains, round 0 sends 0 to 2, round 1 sends 3
        // to 5, round 2 sends only 6, and round 3 sends none.
        int start = mRunIndex * 3;
        for (int i = start; i < start + 3 && i < domainsList.size(); i++) {
            apiManager.keepSession(domainsList.get(i));
        }
        // Advances even when a round sent nothing, so the count of rounds can pass the number of
        // domain groups.
        mRunIndex++;
    }

    public static void checkLanguage(Activity activity) {
        String language = getString(activity, ConstantValue.PREFERENCE_LANGUAGE, "");
        Locale locale;
        if (language.equals(ConstantValue.LANGUAGE_CN)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals(ConstantValue.LANGUAGE_VN)) {
            locale = new Locale("vi", "VN");
        } else if (language.equals(ConstantValue.LANGUAGE_KH)) {
            locale = new Locale("km", "KH");
        } else if (language.equals(ConstantValue.LANGUAGE_EN)) {
            locale = Locale.ENGLISH;
        } else {
            // An empty or unknown language leaves the configuration unchanged.
            return;
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Changes this activity's resources. Activities call this before setContentView so the
        // layout loads in the chosen language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String hashToString(String algorithm, String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(text.getBytes(ConstantValue.UTF8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits. For example, byte -1 gives "ff"
                // because of the & 0xff, so the result is twice the digest length (64 characters
                // for SHA-256).
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            // An unknown algorithm or charset gives an empty string instead of an exception.
            return "";
        }
    }
}
