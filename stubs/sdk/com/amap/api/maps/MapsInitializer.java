/*
 * Stand-in for AMap's 3D map SDK (com.amap.api.maps): the served jar lacks members the app calls.
 * The map view is a renderer, so this one draws nothing: overlays are kept in lists, the camera is
 * a position and a zoom. Only the members the app calls.
 */
package com.amap.api.maps;

import android.content.Context;

/** The map SDK's process-wide settings: privacy compliance and the API key. */
public final class MapsInitializer {
    private static volatile boolean privacyShown;
    private static volatile boolean privacyAgreed;
    private static volatile String apiKey;

    private MapsInitializer() {}

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
