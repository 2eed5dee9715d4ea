// Stand-in for the native game engine (libInterfaceJava2C) and the game's update server, which are
// not in this source: Robolectric shadows of Java2C, UpdateCodeJava2C and UpdateResJava2C, listed
// in robolectric.properties, logging under the tag Engine. The update server is the folder named
// by the system property update.server:
//   codeVersion.xml, resVersion.xml  <version>a.b.c.d</version> (a.b.c: the app's version), a
//                                    <file>NAME</file> for each file of that update, and in
//                                    codeVersion.xml a <url> that offers a new package
//   code/NAME, res/NAME              those files, for the data and the res folder
//   force.apk                        a new package
//   media1.pak, media2.pak, Sound/   the media
// Every answer is computed from that folder and the version files in the res folder.
package shell.jni;

import android.content.res.AssetManager;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import shell.support.UpdateRelatedEnum;

public class EngineStandIn {
    private static final String[] PAKS = {"media1.pak", "media2.pak"};
    private static volatile int curDownLoadSize;
    private static volatile long downLoadSize;
    private static volatile int curDownLoadIndex;
    private static volatile boolean validation;
    private static String checkedResPath;

    private static void log(String call) {
        Log.i("Engine", call);
    }

    private static File server(String name) {
        return new File(System.getProperty("update.server", ""), name);
    }

    /**
     * The values of that tag in the file; none where there is no such file.
     */
    private static List<String> tags(File file, String tag) {
        List<String> values = new ArrayList<>();
        try {
            Matcher matcher = Pattern.compile("<" + tag + ">\\s*(.*?)\\s*</" + tag + ">")
                    .matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            while (matcher.find()) {
                values.add(matcher.group(1));
            }
        } catch (IOException e) {
            return values;
        }
        return values;
    }

    private static String version(File file) {
        List<String> versions = tags(file, "version");
        return versions.isEmpty() ? "" : versions.get(0);
    }

    /**
     * Compares the first parts numbers of versions such as 1.7.5.0; a missing number is 0.
     */
    private static int compare(File a, File b, int parts) {
        String[] x = ("0" + version(a) + ".0.0.0").split("\\.");
        String[] y = ("0" + version(b) + ".0.0.0").split("\\.");
        for (int i = 0; i < parts; i++) {
            int diff = Integer.parseInt(x[i]) - Integer.parseInt(y[i]);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static List<File> files(String kind) {
        List<File> files = new ArrayList<>();
        for (String name : tags(server(kind + "Version.xml"), "file")) {
            files.add(server(kind + "/" + name));
        }
        return files;
    }

    /**
     * The update of kind ("code" or "res") where the server has a newer one than resPath.
     */
    private static UpdateRelatedEnum check(String resPath, String kind, UpdateRelatedEnum update) {
        if (compare(server(kind + "Version.xml"), new File(resPath, kind + "Version.xml"), 4) <= 0) {
            return UpdateRelatedEnum.UPDATE_NONE;
        }
        for (File file : files(kind)) {
            if (!file.isFile()) {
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
        if (compare(server("codeVersion.xml"), new File(resPath, "codeVersion.xml"), 3) > 0) {
            return (server("force.apk").isFile() ? UpdateRelatedEnum.UPDATE_PACKAGE
                    : getApkUrl().isEmpty() ? UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE : UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL).typeCode;
        }
        return check(resPath, "res", UpdateRelatedEnum.UPDATE_RES).typeCode;
    }

    static String getApkUrl() {
        List<String> urls = tags(server("codeVersion.xml"), "url");
        return urls.isEmpty() ? "" : urls.get(0);
    }

    static String getUpdateFileSize(int typeCode) {
        UpdateRelatedEnum type = UpdateRelatedEnum.getType(typeCode);
        long size = 0;
        for (File file : type == UpdateRelatedEnum.UPDATE_CODE ? files("code")
                : type == UpdateRelatedEnum.UPDATE_RES ? files("res") : Arrays.asList(server("force.apk"))) {
            size += file.length();
        }
        return String.format(Locale.ROOT, "%.1fKB", size / 1024D);
    }

    /**
     * The files of source, a file or a folder; throws where the server lacks it.
     */
    private static List<Path> walk(File source) throws IOException {
        try (Stream<Path> paths = Files.walk(source.toPath())) {
            return paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    /**
     * Copies the sources into target, named as below base, in chunks that a network would take
     * a few milliseconds for, advancing the sizes; the file index counts from firstIndex.
     */
    private static void download(List<File> sources, File base, File target, int firstIndex) throws IOException {
        curDownLoadSize = 0;
        downLoadSize = 0;
        for (File source : sources) {
            for (Path file : walk(source)) {
                downLoadSize += file.toFile().length();
            }
        }
        byte[] buffer = new byte[4096];
        for (int i = 0; i < sources.size(); i++) {
            curDownLoadIndex = firstIndex + i;
            for (Path file : walk(sources.get(i))) {
                File to = new File(target, base.toPath().relativize(file).toString());
                to.getParentFile().mkdirs();
                try (InputStream in = Files.newInputStream(file); OutputStream out = Files.newOutputStream(to.toPath())) {
                    for (int read; (read = in.read(buffer)) != -1; curDownLoadSize += read) {
                        out.write(buffer, 0, read);
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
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
            log("update " + kind + " " + version(server(kind + "Version.xml")));
            return 0;
        } catch (IOException e) {
            log("update " + kind + " failed: " + e);
            return -1;
        }
    }

    /**
     * Type 0 downloads the paks into tempPath first, 1 takes them from there, 2 keeps those in
     * resPath; then the sound.
     */
    static int downloadMedia(int type, String tempPath, String resPath) {
        try {
            if (type == 0) {
                download(Arrays.asList(server(PAKS[0]), server(PAKS[1])), server(""), new File(tempPath), 1);
            }
            new File(resPath).mkdirs();
            for (String pak : type == 2 ? new String[0] : PAKS) {
                Files.move(new File(tempPath, pak).toPath(), new File(resPath, pak).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            download(Arrays.asList(server("Sound")), server(""), new File(resPath), 3);
            log("downloadMedia type " + type);
            return 0;
        } catch (IOException e) {
            log("downloadMedia failed: " + e);
            return -1;
        }
    }

    static String md5(File file) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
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
            return check(checkedResPath, "code", UpdateRelatedEnum.UPDATE_CODE).typeCode;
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
            return !media1Md5.isEmpty() && md5(new File(resPath, PAKS[0])).equals(media1Md5)
                    && !media2Md5.isEmpty() && md5(new File(resPath, PAKS[1])).equals(media2Md5) ? 0 : 1;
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
                download(Arrays.asList(server("force.apk")), server(""), new File(path).getParentFile(), 1);
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }

        @Implementation
        protected static String getApkUrl() {
            return EngineStandIn.getApkUrl();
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
