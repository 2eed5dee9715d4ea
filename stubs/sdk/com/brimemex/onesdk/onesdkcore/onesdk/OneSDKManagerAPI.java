// Stand-in for the OneSDK channel SDK (sign-in and billing), which is not available here: the
// entry point that holds the API object.
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.app.Activity;

public enum OneSDKManagerAPI {
    INSTANCE;

    private OneSDKAPI api;

    public void initOneSDKAPI(Activity activity) {
        api = new OneSDKAPI(activity);
    }

    public OneSDKAPI getOneSDKAPI() {
        return api;
    }
}
