// Stand-in for the OneSDK channel SDK (sign-in and billing), which is not available here: the
// callback interfaces the app implements.
package com.brimemex.onesdk.onesdkcore.onesdk;

public interface IOneSDKAPICallback {

    interface IInitCallback {
        void onInitSucceed();

        void onInitFailed(String message);
    }

    interface ILoginCallback {
        void onLoginSucceed(String userId, String token);

        void onLoginFailed(String message);

        void onLoginCancelled();
    }

    interface ILogoutCallback {
        void onLogoutSucceed();

        void onLogoutFailed(String message);
    }

    interface IPayCallback {
        void onPaySucceed(String successOrderNum);

        void onPayFailed(String failOrderNum, String failReason);

        void onPayCancelled(String cancelOrderNum);

        void onPayUnkown(String unkownOrderNum, String unkownReason);
    }

    interface ICompleteCallback {
        void onComplete();
    }
}
