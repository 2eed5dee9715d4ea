/*
 * Hosts the game. onCreate starts GameManager, puts a no-op advertising SDK and a OneGoJiSDK into
 * GameContext, then builds a MediaOperate for logo.mp4. Most lifecycle and state callbacks call
 * super first, then forward to the SDK and, for many of them, to the GameManager singleton.
 * onActivityResult also completes WebView file-chooser requests that use request code 2. It passes
 * the picked URIs to whichever static GameWebView callback is waiting, then clears that callback.
 */
package com.brimemex.sdyxzgjb;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.wanmei.permission.PermissionManager;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.support.GameWebView;
import shell.support.MediaOperate;
import shell.thirdpart.AdvertisingSdk;
import shell.thirdpart.ThirdPartSdk;

public class MainActivity extends Activity {
    private int requestCode = 100;
    private PermissionManager mPermissionManager;
    /**
     * Assigned only in onCreate, and every later callback dereferences it.
     */
    private ThirdPartSdk sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GameManager gets the activity before either SDK exists, and each SDK is published to
        // GameContext only after its init call returns.
        GameManager.getInstance().onCreate(this);
        AdvertisingSdk asdk = new NoneSDK();
        asdk.init(this);
        GameContext.ASDK = asdk;
        this.sdk = new OneGoJiSDK();
        this.sdk.initSDK(this);
        GameContext.SDK = this.sdk;
        // The MediaOperate is built for the logo.mp4 asset name, and no reference to it is kept.
        new MediaOperate(this, "logo.mp4");
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.sdk.onStart(this);
        // Start, pause, resume, restart and stop pass the application context to GameManager,
        // while onCreate and onDestroy pass the activity.
        GameManager.getInstance().onStart(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.sdk.onPause(this);
        GameManager.getInstance().onPause(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.sdk.onResume(this);
        GameManager.getInstance().onResume(getApplicationContext());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.sdk.onRestart(this);
        GameManager.getInstance().onRestart(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.sdk.onStop(this);
        GameManager.getInstance().onStop(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.sdk.onDestroy(this);
        GameManager.getInstance().onDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the SDK. The event is consumed only when the SDK returns true;
        // otherwise default handling runs.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.sdk.onKeyDown(this, keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameManager.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs only when handleActivityResult returns true, but the SDK's
        // onActivityResult is called either way.
        if (this.sdk.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        this.sdk.onActivityResult(this, requestCode, resultCode, data);
        // Request code 2 is handled as a file-chooser result, and only when a GameWebView exists
        // and one of its two static callbacks is pending.
        if (requestCode == 2 && GameContext.GAME_WEB_VIEW != null && (GameWebView.mUploadMessage != null || GameWebView.mFilePathCallback != null)) {
            // A cancelled pick or a missing intent yields null.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            // The multi-URI callback takes priority. Each callback is nulled after one delivery,
            // so a later result cannot reach it twice.
            if (GameWebView.mFilePathCallback != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (GameWebView.mUploadMessage != null) {
                GameWebView.mUploadMessage.onReceiveValue(result);
                GameWebView.mUploadMessage = null;
            }
        }
    }

    /**
     * Result is null when cancelled or when there is no intent. Otherwise there is one entry per
     * ClipData item, but a non-null data string replaces them with one entry. Example: two clip
     * items plus a data string yield one Uri.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 2 && GameWebView.mFilePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // Null results are delivered too, before the callback is cleared.
            GameWebView.mFilePathCallback.onReceiveValue(results);
            GameWebView.mFilePathCallback = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.sdk.onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.sdk.onConfigurationChanged(this, newConfig);
        GameManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.sdk.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs before the SDK is told.
        super.onBackPressed();
        this.sdk.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore goes straight to the OneSDK singleton rather than through the sdk field.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestoreInstanceState(savedInstanceState, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
