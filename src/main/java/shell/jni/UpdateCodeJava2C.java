package shell.jni;

/**
 * The engine's code-update and media module. Checks and downloads block; the download sizes may
 * be read from another thread while a download runs.
 */
public class UpdateCodeJava2C {

    public static native void setPlatForm(String platform);

    /**
     * An UpdateRelatedEnum typeCode for the package and resources.
     */
    public static native int checkVersion(String resPath, String packageName);

    /**
     * An UpdateRelatedEnum typeCode for the code, after checkVersion.
     */
    public static native int checkCodeVersion();

    /**
     * The size of the update of that UpdateRelatedEnum typeCode, for a person to read.
     */
    public static native String getUpdateFileSize(int typeCode);

    /**
     * Downloads the code update into dataPath and its version file into resPath; 0 on success.
     */
    public static native int updateCode(String resPath, String dataPath);

    public static native int getCurDownLoadSize();

    public static native long getDownLoadSize();

    /**
     * The 1-based number of the media file being downloaded.
     */
    public static native int getCurDownLoadIndex();

    /**
     * 0 when both media paks in resPath have these md5s.
     */
    public static native int checkPakBag(String resPath, String media1Md5, String media2Md5);

    /**
     * 0 when tempPath holds whole media for that media type.
     */
    public static native int validationMedia(int paks, String tempPath, String resPath, int mediaType);

    public static native String getBaseVersion(String resPath);

    /**
     * Downloads the media of that type (0 all, 1 from tempPath, 2 the sound only) into resPath;
     * 0 on success.
     */
    public static native int downloadMedia(int type, String tempPath, String resPath);

    public static native String getFileMd5(String path);
}
