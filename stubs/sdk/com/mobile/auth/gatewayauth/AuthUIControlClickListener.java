// Stand-in for the Aliyun one-click login SDK (not served): click callback of the authorization page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
