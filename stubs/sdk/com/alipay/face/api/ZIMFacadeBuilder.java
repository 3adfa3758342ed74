// Stand-in for Alipay face verification (com.alipay.face, the ZIM SDK), which is not served: builds the
// stand-in facade, which never passes a person (see ZIMFacade).
package com.alipay.face.api;

import android.content.Context;

public final class ZIMFacadeBuilder {

    private ZIMFacadeBuilder() {
    }

    public static ZIMFacade create(Context context) {
        return new ZIMFacade();
    }
}
