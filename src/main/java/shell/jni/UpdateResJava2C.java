package shell.jni;

import android.content.res.AssetManager;

/**
 * The engine's resource-update module, in libInterfaceJava2C. Checks and downloads block; the
 * download sizes may be read from another thread while a download runs.
 */
public class UpdateResJava2C {

    public static native void initHttpJava2C(AssetManager assets);

    public static native void setPlatForm(String platform);

    /**
     * An UpdateRelatedEnum typeCode for the package and resources.
     */
    public static native int checkVersion(String resPath, String packageName);

    public static native String getUpdateFileSize(int typeCode);

    public static native String getCurVersion(String resPath);

    public static native String getUpVersion();

    /**
     * Downloads the resource update into resPath; 0 on success.
     */
    public static native int updateRes(String resPath);

    /**
     * Downloads the new package to path; 0 on success.
     */
    public static native int downloadApk(String path);

    /**
     * Where the new package is offered, for a package update by address.
     */
    public static native String getApkUrl();

    public static native int getCurDownLoadSize();

    public static native long getDownLoadSize();

    public static native boolean getIsValidation();
}
