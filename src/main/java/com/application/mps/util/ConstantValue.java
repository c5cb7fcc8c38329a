/*
 * Holds the string and integer constants shared by the package, with no state or behaviour of its
 * own. NetworkAsyncTask builds each request from the header names, method strings, timeouts and
 * cookie prefix here, and reports failures with the exception code and message pairs. The API name
 * strings decide per-request handling there and in KeepSessionService. The remaining groups are
 * preference keys, language, currency, weather and location codes, and integer selectors for
 * temperature units, wind units and fragment types.
 */
package com.application.mps.util;

public class ConstantValue {
    // Base
    // Android
    public static final String ANDROID = "Android";

    // Coding
    public static final String UTF8 = "UTF-8";

    // SSL protocol
    public static final String TLS = "TLS";

    // JSON
    public static final String APP_JSON = "application/json";


    // Apps
    public static final String APP_FAFA = "fafa";
    public static final String APP_DESIGNER = "designer";
    public static final String APP_KINGDOM = "kingdom";
    public static final String APP_KRAIN99 = "krain99";
    public static final String APP_VSPORTS = "vsports";
    public static final String APP_DCITY = "dcity";
    public static final String APP_MAZA = "maza";
    public static final String APP_KICKOFFBET = "kickoffbet";
    public static final String APP_MEXSB = "mexsb";
    public static final String APP_SANOOKSLOT = "sanookslot";
    public static final String APP_CLUB = "club";
    public static final String APP_KRAIN99_VIP = "kvip";
    public static final String APP_SV = "sv";
    public static final String APP_GOTT7 = "gott7";
    public static final String APP_NX = "nx";
    public static final String APP_MOMBET = "mombet";
    public static final String APP_SDA = "sda";

    // API
    public static final String API_GET_VERSION = "get_version";
    /**
     * API names are matched with String.equals: API_KEEP_SESSION gives a request the shorter 3000
     * ms timeouts and drives the repeat loop in KeepSessionService, and API_GET_CAPTCHA makes a
     * 200 response be decoded as a bitmap instead of parsed as JSON.
     */
    public static final String API_GET_CAPTCHA = "get_captcha";
    public static final String API_REGISTER_ACCOUNT = "register_account";
    public static final String API_SEND_PUSHY_INFO = "send_pushy_info";
    public static final String API_SEND_RECEIVE_TIME = "send_receive_time";

    public static final String API_GET_CURRENT_WEATHER = "get_current_weather";
    public static final String API_GET_WEATHER_HISTORY = "get_weather_history";
    public static final String API_GET_RATE = "get_rate";
    public static final String API_KEEP_SESSION = "keep_session";
    public static final String API_SEND_ERROR_LOG = "send_error_log";
    public static final String API_SEND_REGISTER_INFO = "send_register_info";

    // Params
    public static final String USER_AGENT = "User-Agent";
    /**
     * Header names: NetworkAsyncTask sends USER_AGENT and VERSION only when a version is given,
     * CONTENT_TYPE only for JSON bodies, and COOKIE only for a non-empty session id.
     */
    public static final String VERSION = "Version";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String COOKIE = "Cookie";


    public static final String GET = "GET";
    public static final String POST = "POST";

    // HTTPS
    public static final String HTTPS = "https";
    /**
     * System property name; it is set to FALSE only on Android versions below 2.2, to turn off
     * connection reuse.
     */
    public static final String HTTP_KEEP_ALIVE = "http.keepAlive";
    // Security
    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String AES = "AES";
    /**
     * Standard JCA transformation string: AES in CBC mode with PKCS5 padding.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";


    // Exception
    public static final String EXCEPTION = "Exception";
    /**
     * Codes 995 to 999 lie outside the HTTP status range, so a consumer of ApiResult can tell a
     * local failure from a server reply; each code is paired with the message string above it, and
     * both are set by NetworkAsyncTask.handleException.
     */
    public static final int EXCEPTION_CODE = 999;
    public static final String UNKNOWN_HOST_EXCEPTION = "UnknownHostException";
    public static final int UNKNOWN_HOST_CODE = 998;
    public static final String SOCKET_EXCEPTION = "SocketException";
    public static final int SOCKET_CODE = 997;
    public static final String CONNECT_EXCEPTION = "ConnectException";
    public static final int CONNECT_CODE = 996;
    public static final String SOCKET_TIMEOUT_EXCEPTION = "SocketTimeoutException";
    public static final int SOCKET_TIMEOUT_CODE = 995;


    public static final String PREFERENCE_NEED_PUSHY = "preference_need_pushy";
    public static final String PREFERENCE_API_SERVER = "preference_api_server";
    public static final String PREFERENCE_LANGUAGE = "preference_language";
    public static final String PREFERENCE_MPS_SESSION_ID = "preference_mps_session_id";
    public static final String PREFERENCE_LOGIN_STATUS = "preference_login_status";
    public static final String PREFERENCE_USER_NAME = "preference_user_name";
    public static final String PREFERENCE_DEVICE_TOKEN = "preference_device_token";


    public static final String LANGUAGE_CN = "cn";
    public static final String LANGUAGE_VN = "vn";
    public static final String LANGUAGE_KH = "kh";
    public static final String LANGUAGE_EN = "en";

    /**
     * Applied to both the connect and the read timeout, so a keep-session call can wait about 3 s
     * to connect plus 3 s for data, and any other call 5 s plus 5 s.
     */
    public static final int API_KEEP_SESSION_TIMEOUT_MILLIS = 3000;
    public static final int API_TIMEOUT_MILLIS = 5000;


    /**
     * Weather types are the digit strings "0" to "7", compared as text rather than as numbers.
     */
    public static final String WEATHER_TYPE_SUN = "0";
    public static final String WEATHER_TYPE_RAIN = "1";
    public static final String WEATHER_TYPE_CLOUDY = "2";
    public static final String WEATHER_TYPE_SUN_WITH_CLOUDY = "3";
    public static final String WEATHER_TYPE_SUN_WITH_THUNDER = "4";
    public static final String WEATHER_TYPE_RAIN_WITH_THUNDER = "5";
    public static final String WEATHER_TYPE_FOG = "6";
    public static final String WEATHER_TYPE_SNOW = "7";

    public static final String LOCATION_TYPE_CAMBODIA = "1";
    public static final String LOCATION_TYPE_VIETNAM = "2";

    public static final String TRUE = "true";
    public static final String TRUE_1 = "1";
    public static final String FALSE = "false";
    public static final String FALSE_0 = "0";

    /**
     * Temperature unit selectors run from 0 to 3, and the wind unit selectors below follow the
     * same 0-based numbering.
     */
    public static final int TEMP_TYPE_FAHRENHEIT = 0;
    public static final int TEMP_TYPE_CELSIUS = 1;
    public static final int TEMP_TYPE_KELVIN = 2;
    public static final int TEMP_TYPE_RANKINE = 3;

    public static final int WIND_TYPE_MPH = 0;
    public static final int WIND_TYPE_KNOTS= 1;
    public static final int WIND_TYPE_MS = 2;
    public static final int WIND_TYPE_KH = 3;

    /**
     * Fragment type values repeat across two sets: 1, 2 and 3 stand both for TODAY, LAST_WEEK and
     * LAST_MONTH and for TEMP_CONVERSION, WIND_CHILL and HEAT_INDEX, so only the place where a
     * value is read tells which constant it means.
     */
    public static final int FRAG_TYPE_TODAY = 1;
    public static final int FRAG_TYPE_LAST_WEEK = 2;
    public static final int FRAG_TYPE_LAST_MONTH = 3;
    public static final int FRAG_TYPE_HEAT_INDEX = 3;
    public static final int FRAG_TYPE_TEMP_CONVERSION = 1;
    public static final int FRAG_TYPE_WIND_CHILL = 2;
    public static final int FRAG_TYPE_SEARCH = 4;


    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";


    public static final String SHOW_LOG = "show_log";

    public static final String CURRENCY_USD = "USD";
    public static final String CURRENCY_HKD = "HKD";
    public static final String CURRENCY_CNY = "CNY";
    public static final String CURRENCY_MYR = "MYR";
    public static final String CURRENCY_SGD = "SGD";
    public static final String CURRENCY_EUR = "EUR";
    public static final String CURRENCY_GBP = "GBP";
    public static final String CURRENCY_KHR = "KHR";
    public static final String CURRENCY_VND = "VND";

    /**
     * Ends with "=", so NetworkAsyncTask appends the session id directly: id abc gives the cookie
     * JSESSIONID=abc.
     */
    public static final String JSESSIONID = "JSESSIONID=";

    // Error code
    public static final String ERROR_CODE_SESSION_EXPIRE = "1001";
}
