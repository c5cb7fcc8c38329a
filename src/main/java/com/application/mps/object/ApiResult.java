package com.application.mps.object;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * What one request brought back: the HTTP status (or an exception code), the JSON body and the
 * domain it was sent to.
 */
public class ApiResult {
    private int mResponseCode;
    private String mResponseMsg;
    private Map<String, List<String>> mHeaderMap;
    private Exception mException;
    private JSONObject mJsonObj;
    private String mApiName;
    private String mDomain;

    public ApiResult(int responseCode, String responseMsg, Map<String, List<String>> headerMap, Exception exception,
                     JSONObject jsonObj, String apiName, String domain) {
        mResponseCode = responseCode;
        mResponseMsg = responseMsg;
        mHeaderMap = headerMap;
        mException = exception;
        mJsonObj = jsonObj;
        mApiName = apiName;
        mDomain = domain;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public JSONObject getJsonObj() {
        return mJsonObj;
    }

    public String getApiName() {
        return mApiName;
    }

    public String getDomain() {
        return mDomain;
    }
}
