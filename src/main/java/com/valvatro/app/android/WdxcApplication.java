/*
 * Exposes itself through a static getter and, at startup, configures the OkHttpUtils client and
 * the WeChat API. It also keeps the logged-in user, saving the id and token in preferences so they
 * can be rebuilt later.
 */
package com.valvatro.app.android;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvatro.app.android.model.User;
import com.valvatro.app.android.utils.PreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class WdxcApplication extends Application {

    private static WdxcApplication mInstance = null;

    private User loginUser;

    private IWXAPI api;

    /**
     * Returns null until onCreate has run; the platform creates the Application before any
     * activity.
     */
    public static WdxcApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        initWX();
        initOkhttpUtil();
    }

    private void initOkhttpUtil() {
        // OkHttpUtils requests such as the photo check and upload use this client, with a logging
        // interceptor and 20-second connect and read timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    private void initWX() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * loginUser must be non-null; its id and token are written to preferences as well as kept in
     * memory.
     */
    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
        PreferenceUtils.putString("id",loginUser.getUserId());
        PreferenceUtils.putString("token",loginUser.getUserToken());
    }


    /**
     * Never returns null: when the in-memory user is missing, for example after the process
     * restarts, a new User is built from the saved id and token and cached.
     */
    public User getLoginUser() {
        if(loginUser==null){
            loginUser=new User();
            loginUser.setUserId(PreferenceUtils.getString("id"));
            loginUser.setUserToken(PreferenceUtils.getString("token"));
            return loginUser;
        }
        return loginUser;
    }
}
