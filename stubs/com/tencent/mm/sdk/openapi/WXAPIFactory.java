// Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI whose registration does nothing
// and reports success, so that the app starts without WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Ignores context, appId and checkSignature.
        return id -> true;
    }
}
