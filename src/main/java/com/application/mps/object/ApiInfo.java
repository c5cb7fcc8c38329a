/*
 * Bundles one HTTP request: which API it is, the URL and method, the body and whether it is JSON,
 * a version and a session id, and the callback holder for the result. The constructor sets all
 * eight fields, and the class has only getters, so nothing here changes a request after it is
 * built.
 */
package com.application.mps.object;

import com.application.mps.util.CustomCallBack;

import java.net.URL;

/**
 * One request for NetworkAsyncTask: what to call, how, and where to hand the result.
 */
public class ApiInfo {
    private String mApiName;
    private URL mUrl;
    private String mMethod;
    /**
     * Tells the sender how to encode mData: as JSON or not.
     */
    private boolean isJsonData;
    private String mData;
    private String mVersion;
    private String mSessionId;
    /**
     * Carries the callbacks of the screen or service that made the request, so the result can
     * reach them.
     */
    private CustomCallBack mCustomCallBack;

    public ApiInfo(String apiName, URL url, String method, boolean isJsonData, String data, String version,
                   String sessionId, CustomCallBack customCallBack) {
        mApiName = apiName;
        mUrl = url;
        mMethod = method;
        this.isJsonData = isJsonData;
        mData = data;
        mVersion = version;
        mSessionId = sessionId;
        mCustomCallBack = customCallBack;
    }

    public String getApiName() {
        return mApiName;
    }

    public URL getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public boolean isJsonData() {
        return isJsonData;
    }

    public String getData() {
        return mData;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public CustomCallBack getCustomCallBack() {
        return mCustomCallBack;
    }
}
