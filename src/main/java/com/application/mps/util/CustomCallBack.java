/*
 * Groups three optional listener slots (API result, raw network result, push registration status)
 * so one object can be handed down the network layer. Each slot is null until its setter is
 * called.
 */
package com.application.mps.util;

import com.application.mps.object.ApiResult;

/**
 * Holds the callbacks one screen or service hands to the network layer.
 */
public class CustomCallBack {

    /**
     * Implemented by RateActivity and WeatherCurrentFragment. They check isSuccess and apiName
     * before reading the stored data.
     */
    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String apiName, String result);
    }

    public interface NetworkCallback {
        void onNetworkResult(ApiResult result);
    }

    public interface PushyCallback {
        void onPushyCallback(boolean status);
    }

    /**
     * A holder can carry all three callbacks at once, and each setter replaces only its own slot.
     */
    private ApiCallback mApiCallback;
    private NetworkCallback mNetworkCallback;
    private PushyCallback mPushyCallback;

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        mApiCallback = apiCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }

    public void setNetworkCallback(NetworkCallback networkCallback) {
        mNetworkCallback = networkCallback;
    }

    public PushyCallback getPushyCallback() {
        return mPushyCallback;
    }

    public void setPushyCallback(PushyCallback pushyCallback) {
        mPushyCallback = pushyCallback;
    }
}
