package com.application.mps.object;

import java.util.List;

/**
 * The version service's answer: the newest app version, whether the update is forced, where to
 * download it and the site's domains.
 */
public class VersionInfo {
    private String mVersion;
    private String mForce;
    private String mDownloadAppUrl;
    private List<String> mDomainsList;

    public VersionInfo(String version, String force, String downloadAppUrl, List<String> domainsList) {
        mVersion = version;
        mForce = force;
        mDownloadAppUrl = downloadAppUrl;
        mDomainsList = domainsList;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getForce() {
        return mForce;
    }

    public String getDownloadAppUrl() {
        return mDownloadAppUrl;
    }

    public List<String> getDomainsList() {
        return mDomainsList;
    }
}
