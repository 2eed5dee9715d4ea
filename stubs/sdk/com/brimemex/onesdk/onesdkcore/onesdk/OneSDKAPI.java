// Stand-in for the OneSDK channel SDK (sign-in and billing), which is not available here. It signs
// in a local guest account, answers every payment unpaid, and logs each call under the tag OneSDK.
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;

import java.util.UUID;

public class OneSDKAPI {
    private static final String TAG = "OneSDK";
    private SharedPreferences guest;
    private IOneSDKAPICallback.ILoginCallback loginCallback;
    private IOneSDKAPICallback.ILogoutCallback logoutCallback;
    private String userId;

    OneSDKAPI(Activity activity) {
        guest = activity.getSharedPreferences("onesdk_guest", Context.MODE_PRIVATE);
    }

    public void onesdkInit(int appId, String appKey, IOneSDKAPICallback.IInitCallback initCallback, IOneSDKAPICallback.ILoginCallback loginCallback, IOneSDKAPICallback.ILogoutCallback logoutCallback) {
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        Log.i(TAG, "init appId=" + appId);
        initCallback.onInitSucceed();
    }

    /**
     * Signs in this device's guest account, made on the first sign-in, with a new token.
     */
    public void onesdkLogin() {
        if (!guest.contains("userId")) {
            guest.edit().putString("userId", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L))).commit();
        }
        userId = guest.getString("userId", null);
        String token = UUID.randomUUID().toString();
        Log.i(TAG, "login userId=" + userId);
        loginCallback.onLoginSucceed(userId, token);
    }

    public String onesdkGetUserId() {
        return userId;
    }

    public void onesdkLogout() {
        Log.i(TAG, "logout userId=" + userId);
        userId = null;
        logoutCallback.onLogoutSucceed();
    }

    public void onesdkPay(OneSDKOrderParams params, IOneSDKAPICallback.IPayCallback callback) {
        Log.i(TAG, "pay " + params);
        callback.onPayFailed(params.getOrderNum(), "unpaid");
    }

    public void onesdkSubmitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("enterServer " + userInfo, callback);
    }

    public void onCreate(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onCreate", callback);
    }

    public void onStart(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onStart", callback);
    }

    public void onPause(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onPause", callback);
    }

    public void onRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onRestart", callback);
    }

    public void onStop(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onStop", callback);
    }

    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onDestroy", callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode, callback);
    }

    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onConfigurationChanged orientation=" + newConfig.orientation, callback);
    }

    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onSaveInstanceState", callback);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        complete("onRestoreInstanceState", callback);
    }

    private void complete(String call, IOneSDKAPICallback.ICompleteCallback callback) {
        Log.i(TAG, call);
        callback.onComplete();
    }
}
