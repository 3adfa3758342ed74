// Stand-in for the Aliyun one-click login SDK (not served): the SDK's logger switch.
package com.mobile.auth.gatewayauth;

public final class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
