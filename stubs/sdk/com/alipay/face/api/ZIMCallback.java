// Stand-in for Alipay face verification (com.alipay.face, the ZIM SDK), which is not served: the result
// callback the app implements.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
