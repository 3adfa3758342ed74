/*
 * Replacement for AMap's search SDK (com.amap.api.services): the served jar lacks members the app
 * calls, and its answers come from AMap's servers, which can't be had. This one computes its
 * answers from its inputs (see GeocodeSearch, Inputtips, RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.help;

/** A keyword, searched within a city ("" = anywhere). */
public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
