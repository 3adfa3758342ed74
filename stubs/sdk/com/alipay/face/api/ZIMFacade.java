// Stand-in for Alipay face verification (com.alipay.face, the ZIM SDK), which is not served: only the
// members the app calls. Face verification is an identity service that cannot be reached here, so the
// stand-in never passes a person: every verify answers "face check not passed" (code 2006), and the
// server's confirm step then reports the verification failed.
package com.alipay.face.api;

import android.content.Context;

public class ZIMFacade {

    /** Result code the stand-in gives for every verification: the face check did not pass. */
    static final int CODE_NOT_PASSED = 2006;

    ZIMFacade() {
    }

    /** Nothing to install: the stand-in holds no native parts. */
    public static void install(Context context) {
    }

    /** The device meta info the server's init call carries; the stand-in names itself in it. */
    public static String getMetaInfos(Context context) {
        return "{\"apdidToken\":\"\",\"appName\":\"" + context.getPackageName()
                + "\",\"deviceType\":\"android\",\"bioMetaInfo\":\"stand-in\"}";
    }

    /** Answers at once, never with success: the person is not verified. */
    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        ZIMResponse response = new ZIMResponse();
        response.code = CODE_NOT_PASSED;
        callback.response(response);
    }
}
