/*
 * Calls to the ads hook: setup, events, user login and logout, resume and pause.
 */
package shell.thirdpart;

import android.app.Activity;

/**
 * The ads hook, GameContext.ASDK.
 */
public interface AdvertisingSdk {
    void init(Activity context);

    void event(Activity context, String eventType);

    void login(String userId);

    void logout();

    void onResume();

    void onPause();
}
