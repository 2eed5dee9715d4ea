/*
 * Attaches the base context through its parent class, then installs MultiDex so secondary dex
 * files can load.
 */
package com.brimemex.sdyxzgjb;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.wanmei.easdk_base.application.EastAsiaApplication;

public class MyApplication extends EastAsiaApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
