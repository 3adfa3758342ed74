// Stand-in for the Aliyun one-click login SDK (not served): the pre-login callback the app implements.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String msg);

    void onTokenFailed(String vendor, String msg);
}
