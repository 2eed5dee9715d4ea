// Stand-in for the native game engine (libInterfaceJava2C) and the game's update server, which are
// not in this source: Robolectric shadows of Java2C, UpdateCodeJava2C and UpdateResJava2C, listed
// in robolectric.properties. Engine calls are logged under the tag Engine. The update server is
// the folder named by the system property update.server:
//   codeVersion.xml, resVersion.xml  <version>a.b.c.d</version> (a.b.c is the app's version)
//                                    and a <file>name</file> for each file of that update
//   code/NAME, res/NAME              those files; code goes to the data folder, res to the res one
//   force.apk or url.txt             the new package, or the address that offers it
//   media1.pak, media2.pak, Sound/   the media
// Every answer is computed from that folder and the version files in the res folder.
package shell.jni;

import android.content.res.AssetManager;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shell.support.UpdateRelatedEnum;

public class EngineStandIn {
    private static final String TAG = "Engine";
    private static volatile int curDownLoadSize;
    private static volatile long downLoadSize;
    private static volatile int curDownLoadIndex;
    private static volatile boolean validation;
    private static String checkedResPath;

    private static void log(String call) {
        Log.i(TAG, call);
    }

    private static File server(String name) {
        return new File(System.getProperty("update.server", ""), name);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static List<String> tags(File file, String tag) {
        List<String> values = new ArrayList<>();
        Matcher matcher = Pattern.compile("<" + tag + ">\\s*(.*?)\\s*</" + tag + ">").matcher(read(file));
        while (matcher.find()) {
            values.add(matcher.group(1));
        }
        return values;
    }

    private static String version(File file) {
        List<String> versions = tags(file, "version");
        return versions.isEmpty() ? "" : versions.get(0);
    }

    /**
     * Compares the first parts numbers of two versions such as 1.7.5.0; a missing number is 0.
     */
    private static int compare(String a, String b, int parts) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < parts; i++) {
            int diff = number(x, i) - number(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
    }

    /**
     * Whether the server has a newer kind ("code" or "res") than resPath, with all its files.
     */
    private static UpdateRelatedEnum checkKind(String resPath, String kind, UpdateRelatedEnum update) {
        File serverVersion = server(kind + "Version.xml");
        if (compare(version(serverVersion), version(new File(resPath, kind + "Version.xml")), 4) <= 0) {
            return UpdateRelatedEnum.UPDATE_NONE;
        }
        for (String name : tags(serverVersion, "file")) {
            if (!server(kind + "/" + name).isFile()) {
                return UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE;
            }
        }
        return update;
    }

    static int checkVersion(String resPath) {
        checkedResPath = resPath;
        if (System.getProperty("update.server") == null || !server("").isDirectory()) {
            return UpdateRelatedEnum.RESULT_FAILURE.typeCode;
        }
        String local = version(new File(resPath, "codeVersion.xml"));
        if (compare(version(server("codeVersion.xml")), local, 3) > 0) {
            if (server("force.apk").isFile()) {
                return UpdateRelatedEnum.UPDATE_PACKAGE.typeCode;
            }
            return (server("url.txt").isFile() ? UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL : UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE).typeCode;
        }
        return checkKind(resPath, "res", UpdateRelatedEnum.UPDATE_RES).typeCode;
    }

    private static List<File> files(String kind) {
        List<File> files = new ArrayList<>();
        for (String name : tags(server(kind + "Version.xml"), "file")) {
            files.add(server(kind + "/" + name));
        }
        return files;
    }

    private static long size(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    static String getUpdateFileSize(int typeCode) {
        UpdateRelatedEnum type = UpdateRelatedEnum.getType(typeCode);
        long size = type == UpdateRelatedEnum.UPDATE_CODE ? size(files("code"))
                : type == UpdateRelatedEnum.UPDATE_RES ? size(files("res")) : server("force.apk").length();
        return String.format(Locale.ROOT, "%.1fKB", size / 1024D);
    }

    /**
     * Copies each source into the target folder (a source folder with all it holds), named as
     * below base, in chunks, advancing the download sizes; the file index counts from
     * firstIndex. Throws where the server lacks a source.
     */
    private static void download(List<File> sources, File base, File target, int firstIndex) throws IOException {
        curDownLoadSize = 0;
        downLoadSize = 0;
        for (File source : sources) {
            if (!source.exists()) {
                throw new IOException("the server lacks " + source);
            }
            downLoadSize += source.isDirectory() ? size(listFiles(source)) : source.length();
        }
        byte[] buffer = new byte[4096];
        for (int i = 0; i < sources.size(); i++) {
            curDownLoadIndex = firstIndex + i;
            File source = sources.get(i);
            for (File file : source.isDirectory() ? listFiles(source) : Collections.singletonList(source)) {
                File to = new File(target, base.toPath().relativize(file.toPath()).toString());
                to.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(to)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        curDownLoadSize += read;
                        sleep();
                    }
                }
            }
        }
    }

    private static List<File> listFiles(File folder) {
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                files.addAll(listFiles(child));
            } else {
                files.add(child);
            }
        }
        return files;
    }

    /**
     * A network is slower than a disk: each chunk takes a few milliseconds.
     */
    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Downloads the files of kind into target, validates them and writes the new version file.
     */
    private static int update(String kind, String resPath, String target) {
        try {
            validation = false;
            download(files(kind), server(kind), new File(target), 1);
            validation = true;
            Files.copy(server(kind + "Version.xml").toPath(), new File(resPath, kind + "Version.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
            log("update" + kind + " " + version(server(kind + "Version.xml")));
            return 0;
        } catch (IOException e) {
            log("update" + kind + " failed: " + e.getMessage());
            return -1;
        }
    }

    static String md5(File file) {
        if (!file.isFile()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(Files.readAllBytes(file.toPath()))));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static final String[] PAKS = {"media1.pak", "media2.pak"};

    static int downloadMedia(int type, String tempPath, String resPath) {
        try {
            List<File> sources = new ArrayList<>();
            if (type == 0) {
                for (String pak : PAKS) {
                    sources.add(server(pak));
                }
                download(sources, server(""), new File(tempPath), 1);
            }
            for (String pak : type == 2 ? new String[0] : PAKS) {
                File to = new File(resPath, pak);
                to.getParentFile().mkdirs();
                to.delete();
                Files.move(new File(tempPath, pak).toPath(), to.toPath());
            }
            download(Collections.singletonList(server("Sound")), server(""), new File(resPath), 3);
            log("downloadMedia type " + type);
            return 0;
        } catch (IOException e) {
            log("downloadMedia failed: " + e);
            return -1;
        }
    }

    @Implements(Java2C.class)
    public static class ShadowJava2C {
        @Implementation
        protected static void setPlatformChannel(String channel) {
            log("setPlatformChannel " + channel);
        }

        @Implementation
        protected static void startGame(String resPath, int width, int height) {
            log("startGame " + resPath + " " + width + "x" + height + " on " + Thread.currentThread().getName());
        }

        @Implementation
        protected static void exitGame() {
            log("exitGame");
        }

        @Implementation
        protected static void setAccountString(String account) {
            log("setAccountString " + account + " on " + Thread.currentThread().getName());
        }

        @Implementation
        protected static void accountChange() {
            log("accountChange on " + Thread.currentThread().getName());
        }

        @Implementation
        protected static void keycodeBack() {
            log("keycodeBack on " + Thread.currentThread().getName());
        }
    }

    @Implements(UpdateCodeJava2C.class)
    public static class ShadowUpdateCodeJava2C {
        @Implementation
        protected static void setPlatForm(String platform) {
            log("code setPlatForm " + platform);
        }

        @Implementation
        protected static int checkVersion(String resPath, String packageName) {
            return EngineStandIn.checkVersion(resPath);
        }

        @Implementation
        protected static int checkCodeVersion() {
            return checkKind(checkedResPath, "code", UpdateRelatedEnum.UPDATE_CODE).typeCode;
        }

        @Implementation
        protected static String getUpdateFileSize(int typeCode) {
            return EngineStandIn.getUpdateFileSize(typeCode);
        }

        @Implementation
        protected static int updateCode(String resPath, String dataPath) {
            return update("code", resPath, dataPath);
        }

        @Implementation
        protected static int getCurDownLoadSize() {
            return curDownLoadSize;
        }

        @Implementation
        protected static long getDownLoadSize() {
            return downLoadSize;
        }

        @Implementation
        protected static int getCurDownLoadIndex() {
            return curDownLoadIndex;
        }

        @Implementation
        protected static int checkPakBag(String resPath, String media1Md5, String media2Md5) {
            boolean whole = md5(new File(resPath, PAKS[0])).equals(media1Md5) && !media1Md5.isEmpty()
                    && md5(new File(resPath, PAKS[1])).equals(media2Md5) && !media2Md5.isEmpty();
            return whole ? 0 : 1;
        }

        /**
         * 0 when tempPath holds the first paks media paks, each the same as the server's.
         */
        @Implementation
        protected static int validationMedia(int paks, String tempPath, String resPath, int mediaType) {
            for (int i = 0; i < paks; i++) {
                String md5 = md5(server(PAKS[i]));
                if (md5.isEmpty() || !md5.equals(md5(new File(tempPath, PAKS[i])))) {
                    return 1;
                }
            }
            return 0;
        }

        @Implementation
        protected static String getBaseVersion(String resPath) {
            return version(new File(resPath, "resVersion.xml"));
        }

        @Implementation
        protected static int downloadMedia(int type, String tempPath, String resPath) {
            return EngineStandIn.downloadMedia(type, tempPath, resPath);
        }

        @Implementation
        protected static String getFileMd5(String path) {
            return md5(new File(path));
        }
    }

    @Implements(UpdateResJava2C.class)
    public static class ShadowUpdateResJava2C {
        @Implementation
        protected static void initHttpJava2C(AssetManager assets) {
            log("initHttpJava2C");
        }

        @Implementation
        protected static void setPlatForm(String platform) {
            log("res setPlatForm " + platform);
        }

        @Implementation
        protected static int checkVersion(String resPath, String packageName) {
            return EngineStandIn.checkVersion(resPath);
        }

        @Implementation
        protected static String getUpdateFileSize(int typeCode) {
            return EngineStandIn.getUpdateFileSize(typeCode);
        }

        @Implementation
        protected static String getCurVersion(String resPath) {
            return version(new File(resPath, "resVersion.xml"));
        }

        @Implementation
        protected static String getUpVersion() {
            return version(server("resVersion.xml"));
        }

        @Implementation
        protected static int updateRes(String resPath) {
            return update("res", resPath, resPath);
        }

        @Implementation
        protected static int downloadApk(String path) {
            try {
                download(Collections.singletonList(server("force.apk")), server(""), new File(path).getParentFile(), 1);
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }

        @Implementation
        protected static String getApkUrl() {
            return read(server("url.txt")).trim();
        }

        @Implementation
        protected static int getCurDownLoadSize() {
            return curDownLoadSize;
        }

        @Implementation
        protected static long getDownLoadSize() {
            return downLoadSize;
        }

        @Implementation
        protected static boolean getIsValidation() {
            return validation;
        }
    }
}
