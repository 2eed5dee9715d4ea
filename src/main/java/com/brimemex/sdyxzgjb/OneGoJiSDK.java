/*
 * Adapts the OneSDK and EASdkPlatform services to the game's ThirdPartSdk interface. initSDK
 * registers three callback objects. A successful login builds a JSON account record, URL-encodes
 * it on the GameContext handler and passes it to native code on the GL thread. Logout flips the
 * login flags and tells native code the account changed. pay packs order data, including a nested
 * JSON string, into OneSDKOrderParams, and submitUserInfo picks analytics events by type and
 * level. State is shared through GameContext flags and the userId and eventInfo fields, which
 * login and submitUserInfo fill and logout reads.
 */
package com.brimemex.sdyxzgjb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.wanmei.easdk_lib.EASdkPlatform;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.thirdpart.ThirdPartSdk;

public class OneGoJiSDK implements ThirdPartSdk {
    /**
     * APPID and APPKEY are passed unchanged to onesdkInit.
     */
    private int APPID = 0;
    private String APPKEY = "YOUR_APP_KEY";
    private String TAG = getClass().getSimpleName();
    /**
     * Starts empty and is set only by a successful login. submitUserInfo copies it into eventInfo,
     * so a role submitted before login records an empty userid.
     */
    private String userId = "";
    /**
     * Rebuilt by every submitUserInfo call and read by the logout callback. It stays null until
     * the first submitUserInfo.
     */
    private HashMap<String, Object> eventInfo;
    /**
     * Each init outcome sets its own GameContext flag, and this class never resets either flag.
     */
    private IOneSDKAPICallback.IInitCallback initCallback = new IOneSDKAPICallback.IInitCallback() {
        @Override
        public void onInitSucceed() {
            GameContext.SDK_INIT_SUCCESS = true;
        }

        @Override
        public void onInitFailed(String message) {
            GameContext.SDK_INIT_FAIL = true;
        }
    };
    private IOneSDKAPICallback.ILoginCallback loginCallBack = new IOneSDKAPICallback.ILoginCallback() {
        @Override
        public void onLoginSucceed(String userId, String token) {
            // The outer field is named explicitly because the parameter shadows it.
            OneGoJiSDK.this.userId = userId;
            // Login sets GAME_LOGIN false and USER_LOGIN true, and logout sets them the other way
            // round.
            GameContext.GAME_LOGIN = false;
            GameContext.USER_LOGIN = true;
            String mac = AppUtil.getMacAddress(GameContext.CONTEXT);
            String deviceToken = AppUtil.getDeviceId(GameContext.CONTEXT);
            // Builds the account record for native code. os is the literal 2, and biChannel and
            // pfSub both carry CHANNEL_BI_KEY, which initSDK set to lahuGuoji.
            JSONObject obj = new JSONObject();
            try {
                obj.put("pf", "oneGuoji");
                obj.put("os", 2);
                obj.put("mac", mac);
                obj.put("deviceToken", deviceToken);
                obj.put("model", Build.MODEL);
                obj.put("biChannel", GameContext.CHANNEL_BI_KEY);
                obj.put("pfSub", GameContext.CHANNEL_BI_KEY);
                obj.put("userId", userId);
                obj.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String loginInfos = obj.toString();
            // The record is URL-encoded in a Runnable posted to GameContext.HANDLER, and only the
            // encoded string crosses to the GL thread.
            GameContext.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Encoding escapes the JSON punctuation, for example { becomes %7B and a
                        // double quote becomes %22. UTF-8 is a charset every Java runtime must
                        // support.
                        final String accountStr = URLEncoder.encode(loginInfos, "UTF-8");
                        GameManager.getInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Java2C.setAccountString(accountStr);
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        Log.e(OneGoJiSDK.this.TAG, e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onLoginFailed(String message) {
        }

        @Override
        public void onLoginCancelled() {
        }
    };
    private IOneSDKAPICallback.ILogoutCallback logoutCallBack = new IOneSDKAPICallback.ILogoutCallback() {
        @Override
        public void onLogoutSucceed() {
            GameContext.GAME_LOGIN = true;
            GameContext.USER_LOGIN = false;
            // eventInfo comes from the last submitUserInfo call and is null if none has run.
            EASdkPlatform.getInstance().recordEvent("roleLogoutSDK", OneGoJiSDK.this.eventInfo);
            // accountChange runs on the GL thread, just as setAccountString does on login.
            GameManager.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Java2C.accountChange();
                }
            });
        }

        @Override
        public void onLogoutFailed(String message) {
        }
    };

    @Override
    public void initSDK(Activity activity) {
        // The channel key is set before OneSDK init, and the login record built later reads it.
        GameContext.CHANNEL_BI_KEY = "lahuGuoji";
        GameContext.SPEECH_TRANSLATE = false;
        // initOneSDKAPI runs before the first getOneSDKAPI call. onesdkInit then registers all
        // three callback objects at once, and onCreate is forwarded with an empty completion
        // callback.
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(activity);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkInit(this.APPID, this.APPKEY, this.initCallback, this.loginCallBack, this.logoutCallBack);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onCreate(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void login(Activity activity, final int loginType) {
        // The outcome arrives through loginCallBack, registered in initSDK, not through a return
        // value.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogin();
    }

    @Override
    public void logout(Activity activity) {
        // The outcome is reported through logoutCallBack.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogout();
    }

    @Override
    public void pay(Activity activity, final String productId, final String productName, final int price, final String roleId, final int serverId) {
        OneSDKOrderParams params = new OneSDKOrderParams();
        // The order number is the OneSDK user id, an underscore and the current epoch
        // milliseconds. For example, user 123 at 5000 ms gives 123_5000.
        params.setOrderNum(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId() + "_" + System.currentTimeMillis());
        params.setPrice(price);
        params.setProductId(productId);
        params.setServerId(serverId);
        params.setProductName(productName);
        // The product name is also used as the description.
        params.setProductDesc(productName);
        params.setRoleId(roleId);
        // ext holds gameExt as an already serialized string, so its quotes are escaped inside ext,
        // as in {"sdkExt":"google","gameExt":"{\"orderSn\":\"p1\",...}"}. orderSn carries the
        // product id, not the order number.
        JSONObject ext = new JSONObject();
        ext.put("sdkExt", "google");
        JSONObject gameExt = new JSONObject();
        gameExt.put("orderSn", productId);
        gameExt.put("humanId", roleId);
        gameExt.put("serverId", serverId);
        gameExt.put("platform", "android");
        ext.put("gameExt", gameExt.toJSONString());
        params.setExt(ext.toJSONString());
        // All four pay outcomes are ignored, so this call sends no result back to the game.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkPay(params, new IOneSDKAPICallback.IPayCallback() {
            @Override
            public void onPaySucceed(String successOrderNum) {
            }

            @Override
            public void onPayFailed(String failOrderNum, String failReason) {
            }

            @Override
            public void onPayCancelled(String cancelOrderNum) {
            }

            @Override
            public void onPayUnkown(String unkownOrderNum, String unkownReason) {
            }
        });
    }

    @Override
    public void fbShareLink(Activity activity, String title, String describ, String url, String imageUrl, String type) {
    }

    @Override
    public void ShareImage(Activity activity, String title, String content, String url, byte type) {
    }

    @Override
    public void specialFunctionForChannel(String type, int value, String msg) {
    }

    /**
     * While the game is PLAYING, the back key goes to native code through Java2C.keycodeBack on
     * the UI thread. Otherwise the exit-game dialog is shown. Returning false lets MainActivity
     * still run the default key handling.
     */
    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
            GameContext.CONTEXT.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Java2C.keycodeBack();
                }
            });
        } else {
            DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, DialogTipsManager.DialogEnum.EXIT_GAME.getMessage());
        }
        return false;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onStart(Activity activity) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStart(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onPause(Activity activity) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onPause(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onRestart(Activity activity) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestart(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onStop(Activity activity) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStop(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDestroy(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        // EASdkPlatform is torn down after OneSDK, using GameContext.CONTEXT rather than the
        // activity argument.
        EASdkPlatform.getInstance().onDestroy(GameContext.CONTEXT);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onActivityResult(requestCode, resultCode, data, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Resume and new intents are not forwarded to OneSDK.
     */
    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onConfigurationChanged(newConfig, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onSaveInstanceState(outState, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public String getChannelId(Activity activity) {
        // Callers get null as the channel id.
        return null;
    }

    @Override
    public void ShowKF(Activity activity, int serverId, int userLv, String userId) {
    }

    /**
     * Type 2 submits the role to OneSDK and records roleLoginSDK. Type 1 records Create_role. Type
     * 3 records roleUpdateSDK, plus a level event at levels 8, 16, 28, 30, 31, 40 or 50. Any other
     * type records nothing, though eventInfo is still replaced first.
     */
    @Override
    public void submitUserInfo(Activity activity, int type, final String roleId, String roleName, String zoneId, String zoneName, int roleLevel, int roleVipLv, String extraParams3, String extraParams4) {
        OneSDKUserInfo oneSDKUser = new OneSDKUserInfo();
        oneSDKUser.setRoleId(roleId);
        oneSDKUser.setRoleName(roleName);
        // zoneId must be a decimal integer string. parseInt runs before the type check, so a value
        // like s1 throws NumberFormatException for every type.
        oneSDKUser.setZoneId(Integer.parseInt(zoneId));
        oneSDKUser.setZoneName(zoneName);
        // Level and VIP go to OneSDK as strings, for example 12 becomes "12".
        oneSDKUser.setLv(roleLevel + "");
        oneSDKUser.setVip(roleVipLv + "");
        // serverid keeps the raw zoneId string, while lev is stored as an Integer.
        this.eventInfo = new HashMap<>();
        this.eventInfo.put("userid", this.userId);
        this.eventInfo.put("roleid", roleId);
        this.eventInfo.put("serverid", zoneId);
        this.eventInfo.put("lev", roleLevel);
        if (2 != type) {
            if (1 != type) {
                if (3 == type) {
                    EASdkPlatform.getInstance().recordEvent("roleUpdateSDK", this.eventInfo);
                    HashMap<String, Object> eventMap = new HashMap<>();
                    // Example: type 3 at roleLevel 16 records roleUpdateSDK, then Level_16 with
                    // value 1. Level 17 records only roleUpdateSDK.
                    if (roleLevel == 8) {
                        eventMap.put("Level_08", 1);
                        EASdkPlatform.getInstance().recordEvent("Level_08", eventMap);
                        return;
                    } else if (roleLevel == 16) {
                        eventMap.put("Level_16", 1);
                        EASdkPlatform.getInstance().recordEvent("Level_16", eventMap);
                        return;
                    } else if (roleLevel == 28) {
                        eventMap.put("Level_28", 1);
                        EASdkPlatform.getInstance().recordEvent("Level_28", eventMap);
                        return;
                    } else if (roleLevel == 30) {
                        eventMap.put("Level_30", 1);
                        EASdkPlatform.getInstance().recordEvent("Level_30", eventMap);
                        return;
                    } else if (roleLevel == 31) {
                        eventMap.put("Level_31", 1);
                        EASdkPlatform.getInstance().recordEvent("Level_31", eventMap);
                        return;
                    } else if (roleLevel == 40) {
                        eventMap.put("Level_40", 1);
                        EASdkPlatform.getInstance().recordEvent("Level_40", eventMap);
                        return;
                    } else if (roleLevel == 50) {
                        eventMap.put("Level_50", 1);
                        EASdkPlatform.getInstance().recordEvent("Level_50", eventMap);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
            EASdkPlatform.getInstance().recordEvent("Create_role", this.eventInfo);
            return;
        }
        // Only type 2 reaches this point, so only it uses oneSDKUser.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitEnterServerUserinfo(oneSDKUser, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        EASdkPlatform.getInstance().recordEvent("roleLoginSDK", this.eventInfo);
    }
}
