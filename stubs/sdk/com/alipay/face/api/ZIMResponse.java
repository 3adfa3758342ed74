// Stand-in for Alipay face verification (com.alipay.face, the ZIM SDK), which is not served: the result
// a verification reports to its callback.
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
}
