// Stand-in for the Aliyun one-click login SDK (not served): the token result callback the app implements.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
