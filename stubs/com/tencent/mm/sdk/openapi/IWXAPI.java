// Stand-in for the WeChat SDK's IWXAPI: a sign-in service that is not rebuilt here.
package com.tencent.mm.sdk.openapi;

/**
 * Only registerApp is here, while the SDK's IWXAPI also sends requests and handles intents.
 */
public interface IWXAPI {
    boolean registerApp(String appId);
}
