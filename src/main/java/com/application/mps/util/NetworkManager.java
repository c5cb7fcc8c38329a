/*
 * Each public method packs one request into an ApiInfo and runs it on a new NetworkAsyncTask. The
 * ApiInfo holds the name, the URL, GET or POST, the payload settings and the shared callback; the
 * header variants also add an app version string and a session id. Requests go to AsyncTask's
 * thread pool, so several may run at once. The header variants need a Context to read the version
 * suffix resource and the stored session id.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.AsyncTask;

import com.application.mps.R;
import com.application.mps.object.ApiInfo;

import java.net.URL;

public class NetworkManager {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Handed to every ApiInfo this instance builds, so all its requests report to the same
     * callback.
     */
    private CustomCallBack mCustomCallBack;
    /**
     * Overwritten by each call, so it holds only the latest request; the running task gets its own
     * reference as the execute argument.
     */
    private ApiInfo mApiInfo;

    public NetworkManager(CustomCallBack customCallBack) {
        mCustomCallBack = customCallBack;
    }

    // GET

    public void getRestful(String name, URL url) {
        mApiInfo = new ApiInfo(name, url, ConstantValue.GET, false, null, null, "", mCustomCallBack);
        // THREAD_POOL_EXECUTOR is used instead of plain execute(), which would queue this request
        // behind every other AsyncTask in the process.
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    /**
     * isJsonData and postData are handed to ApiInfo unchanged, even though the method is GET.
     */
    public void getRestfulWithData(String name, URL url, boolean isJsonData, String postData) {
        mApiInfo = new ApiInfo(name, url, ConstantValue.GET, isJsonData, postData, null, "", mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void getRestfulWithHeader(String name, URL url, Context context) {
        // Built fresh on every call; the same version and session steps repeat in all three header
        // variants, so a change here must be made in each of them.
        String appVersion = "1.31" + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getMpsSessionId(context);
        mApiInfo = new ApiInfo(name, url, ConstantValue.GET, false, null, appVersion, sessionId, mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    // POST

    public void postRestful(String name, URL url) {
        mApiInfo = new ApiInfo(name, url, ConstantValue.POST, false, null, null, "", mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithData(String name, URL url, boolean isJsonData, String postData) {
        mApiInfo = new ApiInfo(name, url, ConstantValue.POST, isJsonData, postData, null, "", mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithHeader(String name, URL url, Context context) {
        String appVersion = "1.31" + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getMpsSessionId(context);
        mApiInfo = new ApiInfo(name, url, ConstantValue.POST, false, null, appVersion, sessionId, mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithDataHeader(String name, URL url, boolean isJsonData, String postData, Context context) {
        String appVersion = "1.31" + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getMpsSessionId(context);
        mApiInfo = new ApiInfo(name, url, ConstantValue.POST, isJsonData, postData, appVersion, sessionId, mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }
}
