// Stand-in for the EASdk base application, which is not available here: a plain Application.
package com.wanmei.easdk_base.application;

import android.app.Application;

public class EastAsiaApplication extends Application {
}
