/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.core;

import android.content.Context;

/** The search SDK's process-wide settings: privacy compliance and the API key. */
public class ServiceSettings {
    private static final ServiceSettings INSTANCE = new ServiceSettings();
    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;
    private volatile String apiKey;

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setApiKey(String key) {
        apiKey = key;
    }
}
