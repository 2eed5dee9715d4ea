package shell.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

import shell.gamelib.GameContext;

public class AppUtil {

    /**
     * The app's string resource of that name.
     */
    public static String getTextString(String name) {
        return GameContext.CONTEXT.getString(ResourceUtil.getIdentifier(GameContext.CONTEXT, name, "string"));
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean networkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the storage holding path has at least freeMB megabytes free.
     */
    public static boolean haveEnoughFree(String path, int freeMB) {
        return new StatFs(path).getAvailableBytes() >= freeMB * 1024L * 1024L;
    }

    /**
     * The app's folder on the external storage, ending with a separator; throws where that
     * storage is not mounted.
     */
    public static String getSDCardPath(Context context) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new IllegalStateException("external storage " + state);
        }
        return context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
    }

    /**
     * Empties the folder, keeping the folder itself.
     */
    public static void clearResFile(Context context, String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            throw new IllegalStateException(e);
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Loads lib{name}.so from path where an update put it there, else the one the app ships.
     */
    public static void mLoadLibrary(String path, String name) {
        File library = new File(path, "lib" + name + ".so");
        if (library.exists()) {
            System.load(library.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }

    /**
     * Starts the system's installer for the package file at path.
     */
    public static void installApk(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
