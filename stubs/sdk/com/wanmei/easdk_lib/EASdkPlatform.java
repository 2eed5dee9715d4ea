// Stand-in for the EASdkPlatform event reporting SDK, which is not available here: it logs each
// event's name and map under the tag EASdk.
package com.wanmei.easdk_lib;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EASdkPlatform {
    private static final String TAG = "EASdk";
    private static EASdkPlatform instance;

    public static EASdkPlatform getInstance() {
        if (instance == null) {
            instance = new EASdkPlatform();
        }
        return instance;
    }

    public void recordEvent(String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventName + " " + eventValues);
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}
