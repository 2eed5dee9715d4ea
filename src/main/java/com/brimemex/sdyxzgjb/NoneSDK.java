/*
 * Implements the shown AdvertisingSdk methods with empty bodies. MainActivity installs it as
 * GameContext.ASDK, so calls through it have no effect.
 */
package com.brimemex.sdyxzgjb;

import android.app.Activity;

import shell.thirdpart.AdvertisingSdk;

public class NoneSDK implements AdvertisingSdk {
    @Override
    public void init(Activity context) {
    }

    @Override
    public void event(Activity context, String eventType) {
    }

    @Override
    public void login(String userId) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
