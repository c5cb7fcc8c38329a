/*
 * Runs one HTTP or HTTPS request described by an ApiInfo on a background thread and hands the
 * resulting ApiResult to the network callback on the main thread. execJsonData sets timeouts by
 * API name, adds headers and writes any body. It then reads a 200 response either as a captcha
 * bitmap stored through Utility or as JSON. handleException maps any failure to a fixed code and
 * message, so the callback gets an ApiResult instead of an exception. The fields hold the outcome
 * of that one request until execJsonData packs them into the result.
 */
package com.application.mps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.application.mps.object.ApiInfo;
import com.application.mps.object.ApiResult;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkAsyncTask extends AsyncTask<ApiInfo,Integer,ApiResult> {
    private final String TAG = getClass().getSimpleName();
    private int mResponseCode;
    private String mResponseMsg;
    private Map<String, List<String>> mHeaderMap;
    private Exception mException;
    private JSONObject mJsonObj;
    private CustomCallBack mCustomCallBack;

    @Override
    protected ApiResult doInBackground(ApiInfo... params) {
        // Only params[0] is used; its callback is kept so that onPostExecute, on the main thread,
        // can deliver the result.
        mCustomCallBack = params[0].getCustomCallBack();
        return execJsonData(params[0].getApiName(), params[0].getUrl(), params[0].getMethod(), params[0].isJsonData(),
                params[0].getData(), params[0].getVersion(), params[0].getSessionId());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        mCustomCallBack.getNetworkCallback().onNetworkResult(apiResult);
    }

    public ApiResult execJsonData(String apiName, URL url, String method, boolean isJsonData, String sendData, String version, String sessionId) {
        disableConnectionReuseIfNecessary();
        HttpURLConnection urlConnection = null;
        try {
            // The protocol check is case-insensitive; both branches leave the connection typed as
            // HttpURLConnection.
            if (url.getProtocol().toLowerCase().equals(ConstantValue.HTTPS)) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            if(apiName.equals(ConstantValue.API_KEEP_SESSION)) {
                urlConnection.setReadTimeout(ConstantValue.API_KEEP_SESSION_TIMEOUT_MILLIS);
                urlConnection.setConnectTimeout(ConstantValue.API_KEEP_SESSION_TIMEOUT_MILLIS);
            } else {
                urlConnection.setReadTimeout(ConstantValue.API_TIMEOUT_MILLIS);
                urlConnection.setConnectTimeout(ConstantValue.API_TIMEOUT_MILLIS);
            }
            urlConnection.setRequestMethod(method);
            if (isJsonData) {
                urlConnection.setRequestProperty(ConstantValue.CONTENT_TYPE, ConstantValue.APP_JSON);
            }
            if (version != null) {
                urlConnection.setRequestProperty(ConstantValue.USER_AGENT, System.getProperty("http.agent"));
                urlConnection.setRequestProperty(ConstantValue.VERSION, version);
            }

            // An empty session id sends no cookie; otherwise the header is JSESSIONID= plus the
            // id, for example JSESSIONID=abc.
            if (!sessionId.equals("")) {
                urlConnection.setRequestProperty(ConstantValue.COOKIE, ConstantValue.JSESSIONID + sessionId);
            }
            // A null body sends nothing and leaves output off; otherwise the text goes out as
            // UTF-8 bytes. getOutputStream opens the connection itself, so in that case the later
            // connect() call has no further effect.
            if (sendData != null) {
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                byte[] bytes = sendData.getBytes(ConstantValue.UTF8);
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            }
            urlConnection.connect();
            // Get Response Code
            // HTTP_OK = 200, HTTP_FORBIDDEN = 403, HTTP_CLIENT_TIMEOUT = 408, HTTP_INTERNAL_ERROR = 500, HTTP_UNAVAILABLE = 503
            mResponseCode = urlConnection.getResponseCode();
            // Get Response Message
            mResponseMsg = urlConnection.getResponseMessage();
            // Get Response Header Map
            mHeaderMap = urlConnection.getHeaderFields();
            mException = null;
            // Any status other than 200 keeps the code and message but leaves mJsonObj null.
            if (mResponseCode == HttpsURLConnection.HTTP_OK) {
                if (apiName.equals(ConstantValue.API_GET_CAPTCHA)) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                    Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    Utility.setCaptchaBitmap(bitmap);
                    // An empty JSONObject marks the captcha call as successful, since the image
                    // itself goes to Utility.
                    mJsonObj = new JSONObject();
                } else {
                    String responseBody = "";
                    Scanner scanner = new Scanner(urlConnection.getInputStream());
                    // Lines are joined with no separator, which JSON parsing tolerates; a body
                    // that is not a JSON object throws JSONException, caught below as code 999.
                    while (scanner.hasNextLine()) {
                        responseBody += scanner.nextLine();
                    }
                    mJsonObj = new JSONObject(responseBody);
                }
            } else {
                mJsonObj = null;
            }
        } catch (Exception ex) {
            handleException(ex);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        String domain = url.getProtocol() + "://" + url.getHost();
        int port = url.getPort();
        if (port != -1) {
            domain += (":" + port);
        }
        return new ApiResult(mResponseCode, mResponseMsg, mHeaderMap, mException, mJsonObj, apiName, domain);
    }

    /**
     * Disables HTTP keep-alive on versions earlier than Android 2.2
     */
    private void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty(ConstantValue.HTTP_KEEP_ALIVE, ConstantValue.FALSE);
        }
    }

    private void handleException(Exception ex) {
        ex.printStackTrace();

        // Order matters: ConnectException is a subclass of SocketException, so it must be tested
        // first or it would get code 997.
        if (ex instanceof SocketTimeoutException) {
            mResponseCode = ConstantValue.SOCKET_TIMEOUT_CODE;
            mResponseMsg = ConstantValue.SOCKET_TIMEOUT_EXCEPTION;
        } else if (ex instanceof ConnectException) {
            mResponseCode = ConstantValue.CONNECT_CODE;
            mResponseMsg = ConstantValue.CONNECT_EXCEPTION;
        } else if (ex instanceof SocketException) {
            mResponseCode = ConstantValue.SOCKET_CODE;
            mResponseMsg = ConstantValue.SOCKET_EXCEPTION;
        } else if (ex instanceof UnknownHostException) {
            mResponseCode = ConstantValue.UNKNOWN_HOST_CODE;
            mResponseMsg = ConstantValue.UNKNOWN_HOST_EXCEPTION;
        } else {
            mResponseCode = ConstantValue.EXCEPTION_CODE;
            mResponseMsg = ConstantValue.EXCEPTION;
        }
        // The exception is kept in the result, and any JSON from before the failure is dropped.
        mException = ex;
        mJsonObj = null;
    }
}
