/*
 * Tests the channel SDK and ads hooks as the game and the host call them. Login hands a
 * URL-encoded JSON account to the engine on the GL thread, and logout swaps the login flags.
 * Payment builds an order number with nested extra JSON, and role reports turn into events. The
 * back key either reaches the game or asks to quit, and each lifecycle step reaches the SDK. Most
 * tests begin with playing() and check the tagged log lines.
 */
package com.brimemex.sdyxzgjb;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.support.DialogTipsManager.DialogEnum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 7 to 11, started as the game and the host start them.
 */
public class SdkTest extends AppCase {

    private static Matcher find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // Uses the searched text as the failure message, so a missing match shows what was logged.
        assertTrue(text, matcher.find());
        return matcher;
    }

    private String login() throws Exception {
        // Fixes ANDROID_ID so the account's deviceToken can be checked as a1b2.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        GameContext.SDK.login(activity, 0);
        // Login completes asynchronously; the setAccountString line shows the account reached the
        // engine.
        runUntil(() -> log("Engine").contains("setAccountString"));
        // The user id the SDK reports after login, which is compared with the account and order
        // fields.
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId();
    }

    @Test
    public void loginHandsTheEncodedAccountToTheEngineOnTheGlThread() throws Exception {
        playing();
        String userId = login();
        String encoded = find("setAccountString (\\S+) on GLThread", log("Engine")).group(1);
        // %7B%22 is the URL encoding of {", so the account is a JSON object encoded once.
        assertTrue(encoded.startsWith("%7B%22"));
        JSONObject account = JSON.parseObject(URLDecoder.decode(encoded, "UTF-8"));
        assertEquals("oneGuoji", account.getString("pf"));
        assertEquals(2, account.getIntValue("os"));
        assertEquals("a1b2", account.getString("deviceToken"));
        assertEquals(Build.MODEL, account.getString("model"));
        assertEquals("lahuGuoji", account.getString("biChannel"));
        assertEquals("lahuGuoji", account.getString("pfSub"));
        assertEquals(userId, account.getString("userId"));
        assertFalse(account.getString("token").isEmpty());
        assertTrue(account.containsKey("mac"));
        // After login the user is logged in with the SDK but not yet in the game.
        assertTrue(GameContext.USER_LOGIN && !GameContext.GAME_LOGIN);
    }

    @Test
    public void logoutFlipsTheFlagsAndTellsTheEngine() throws Exception {
        playing();
        login();
        GameContext.SDK.logout(activity);
        runUntil(() -> log("Engine").contains("accountChange on GLThread"));
        // Logout turns both flags the other way round.
        assertTrue(GameContext.GAME_LOGIN && !GameContext.USER_LOGIN);
        assertTrue(log("EASdk").contains("roleLogoutSDK"));
    }

    @Test
    public void payOrdersWithTheUserIdAndTwiceEncodedExt() throws Exception {
        playing();
        String userId = login();
        long before = System.currentTimeMillis();
        GameContext.SDK.pay(activity, "gem60", "60 gems", 600, "r7", 12);
        // The order number is userId_millis, and the greedy .* before ext= leaves ext holding the
        // rest of the line.
        Matcher order = find("pay orderNum=(\\S+)_(\\d+) price=600 productId=gem60 .* ext=(.*)", log("OneSDK"));
        assertEquals(userId, order.group(1));
        // The time part is no earlier than the moment before pay, so it is taken when paying.
        assertTrue(Long.parseLong(order.group(2)) >= before);
        JSONObject ext = JSON.parseObject(order.group(3));
        assertEquals("google", ext.getString("sdkExt"));
        // gameExt is a JSON string inside ext, so it needs a second parse.
        JSONObject gameExt = JSON.parseObject((String) ext.get("gameExt"));
        assertEquals("gem60", gameExt.getString("orderSn"));
        assertEquals("r7", gameExt.getString("humanId"));
        assertEquals(12, gameExt.getIntValue("serverId"));
        assertEquals("android", gameExt.getString("platform"));
    }

    @Test
    public void roleReportsRecordTheirEvents() throws Exception {
        playing();
        String userId = login();
        // Type 2 logs enterServer and a roleLoginSDK event carrying the user, role, server and
        // level.
        GameContext.SDK.submitUserInfo(activity, 2, "r7", "Hero", "12", "S12", 5, 1, null, null);
        assertTrue(log("OneSDK").contains("enterServer roleId=r7 roleName=Hero zoneId=12 zoneName=S12 lv=5 vip=1"));
        String login = find("roleLoginSDK (.*)", log("EASdk")).group(1);
        assertTrue(login.contains("userid=" + userId) && login.contains("roleid=r7") && login.contains("serverid=12") && login.contains("lev=5"));
        GameContext.SDK.submitUserInfo(activity, 1, "r7", "Hero", "12", "S12", 1, 0, null, null);
        assertTrue(log("EASdk").contains("Create_role"));
        GameContext.SDK.submitUserInfo(activity, 3, "r7", "Hero", "12", "S12", 8, 1, null, null);
        GameContext.SDK.submitUserInfo(activity, 3, "r7", "Hero", "12", "S12", 9, 1, null, null);
        // Two type 3 reports give two updates, and the line Level_08 {Level_08=1} alone holds
        // Level_ twice, so a count of 2 means level 9 logged no Level_ event.
        assertEquals(2, count(log("EASdk"), "roleUpdateSDK"));
        assertTrue(log("EASdk").contains("Level_08 {Level_08=1}"));
        assertEquals(2, count(log("EASdk"), "Level_"));
    }

    @Test
    public void backKeyGoesToTheGameWhilePlayingElseAsksToQuit() throws Exception {
        server();
        open(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Before the game plays, the back key shows the exit dialog, and its negative button keeps
        // the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(DialogEnum.EXIT_GAME.getMessage(), dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        endVideo();
        runUntil(() -> GameManager.onGoing(GameManager.GameStatus.PLAYING));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // While the game is playing, the key goes to the engine on the calling thread, here the
        // test's thread.
        assertTrue(log("Engine").contains("keycodeBack on " + Thread.currentThread().getName()));
        // Clearing the status makes the key ask to quit again, and the positive button then
        // finishes.
        GameContext.GAME_STATUS = null;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdkAndTheGame() throws Exception {
        playing();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Expected in the log as orientation=2, the value of ORIENTATION_LANDSCAPE.
        controller.configurationChange(landscape);
        controller.newIntent(new Intent());
        activity.onActivityResult(5, -1, null);
        // One chain runs pause, save, stop, restart, start, restore and resume, then a second
        // chain ends in destroy.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().restoreInstanceState(new Bundle()).resume();
        controller.pause().stop().destroy();
        String sdk = log("OneSDK");
        for (String call : new String[]{"onCreate", "onStart", "onConfigurationChanged orientation=2", "onActivityResult requestCode=5 resultCode=-1",
                "onPause", "onSaveInstanceState", "onStop", "onRestart", "onRestoreInstanceState", "onDestroy"}) {
            assertTrue(call, sdk.contains(call));
        }
        assertTrue(log("EASdk").contains("onDestroy"));
        // Destroying the activity also ends the game in the engine.
        assertTrue(log("Engine").contains("exitGame"));
    }
}
