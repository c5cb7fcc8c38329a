package com.application.mps.object;

import android.content.Context;

import com.application.mps.util.CustomCallBack;

/**
 * What PushyAsyncTask needs to register: a context and the callback to report to.
 */
public class PushyInfo {
    private Context mContext;
    private CustomCallBack mCustomCallBack;

    public PushyInfo(Context context, CustomCallBack customCallBack) {
        mContext = context;
        mCustomCallBack = customCallBack;
    }

    public Context getContext() {
        return mContext;
    }

    public CustomCallBack getCustomCallBack() {
        return mCustomCallBack;
    }
}
