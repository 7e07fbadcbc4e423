package com.tornerex.network;

import android.net.Uri;

import com.tornerex.THConfig;

/**
 * The older client's URLs, all on the program's base URL (THConfig.getBaseUrl()).
 */
public class Hosts {

    /**
     * The REST API v1 endpoint, without a trailing slash (Retrofit 1 paths start with one).
     */
    public static String getApiV1Url() {
        return withoutSlash(THConfig.INSTANCE.getBaseUrl()) + "/api/v1";
    }

    /**
     * The base URL with a trailing slash, for site pages such as "users/&lt;id&gt;".
     */
    public static String getHttpsBaseUrl() {
        return withoutSlash(THConfig.INSTANCE.getBaseUrl()) + "/";
    }

    public static String getHost() {
        return Uri.parse(THConfig.INSTANCE.getBaseUrl()).getHost();
    }

    private static String withoutSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
