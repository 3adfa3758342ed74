// Stand-in for the Aliyun one-click login SDK (com.mobile.auth.gatewayauth), which is not served:
// only the members the app calls. The carrier sign-in service cannot be reached here, so the
// environment check and every token request report the service unavailable, and the app offers
// SMS login as it does wherever one-click login is unavailable.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneNumberAuthHelper {

    /** Result code and message reported for every request: the service is not available. */
    static final String CODE_UNAVAILABLE = "600013";
    static final String MSG_UNAVAILABLE = "一键登录服务不可用";

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private final PnsReporter reporter = new PnsReporter();

    private PhoneNumberAuthHelper() {
    }

    /** The process-wide helper; each call sets [listener] as the receiver of token results. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** The environment check fails: the service is unavailable. */
    public void checkEnvAvailable(int type) {
        failToken();
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener preLoginListener) {
        if (preLoginListener != null) {
            preLoginListener.onTokenFailed(null, MSG_UNAVAILABLE);
        }
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener clickListener) {
    }

    /** No authorization page can be shown, so the token request fails at once. */
    public void getLoginToken(Context context, int timeout) {
        failToken();
    }

    public void quitLoginPage() {
    }

    private void failToken() {
        if (listener != null) {
            String json;
            try {
                json = new JSONObject().put("code", CODE_UNAVAILABLE).put("msg", MSG_UNAVAILABLE).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onTokenFailed(json);
        }
    }
}
