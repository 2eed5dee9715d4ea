/*
 * Declares the calls that the game and the activity make into the channel SDK. These cover setup,
 * login, logout, payment, sharing, role reports, the customer-service view and a channel hook,
 * along with forwarded keys, activity results and each lifecycle step.
 */
package shell.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The channel SDK as the game and MainActivity call it, GameContext.SDK.
 */
public interface ThirdPartSdk {
    void initSDK(Activity activity);

    void login(Activity activity, int loginType);

    void logout(Activity activity);

    /**
     * In SdkTest the order number is userId_millis, and productId, roleId and serverId travel
     * inside the order's nested extra JSON.
     */
    void pay(Activity activity, String productId, String productName, int price, String roleId, int serverId);

    void fbShareLink(Activity activity, String title, String describ, String url, String imageUrl, String type);

    void ShareImage(Activity activity, String title, String content, String url, byte type);

    void specialFunctionForChannel(String type, int value, String msg);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onResume(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();

    String getChannelId(Activity activity);

    void ShowKF(Activity activity, int serverId, int userLv, String userId);

    /**
     * In SdkTest, type 1 yields a role-created event, type 2 entering a server and type 3 a level
     * update.
     */
    void submitUserInfo(Activity activity, int type, String roleId, String roleName, String zoneId, String zoneName, int roleLevel, int roleVipLv, String extraParams3, String extraParams4);
}
