/*
 * Resolves and creates the app's storage folders and wraps basic file I/O for the rest of the
 * cache package. Folder getters build a path from the Activity held by ActivityHolder, from
 * external storage, or from values read through GalveraNativeBridge. They then pass it to
 * ensureCacheDir, which creates the folder and drops an empty .nomedia marker in it. Static fields
 * memoize the per-app cache path, record whether the prefetch folder is ready, and limit the
 * files-dir message to one build. Read, write, size and delete helpers report failure through
 * null, false or -1 instead of throwing; renameFile is the one that throws.
 */
package com.galvera.Galvera.cache;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Environment;

import com.galvera.Galvera.communication.ActivityHolder;
import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.utils.DeviceChecks;
import com.galvera.Galvera.utils.MainHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public final class CacheUtils {
    /**
     * Memoized result of getAppCacheDir; once set, it is returned without reading the activity or
     * package name again.
     */
    private static String cacheDirPath = null;
    private static String appDirName = "galvera";
    /**
     * Set by getPrefetchDir once the prefetch folder was created or found to exist, and read back
     * through isCacheReady.
     */
    private static boolean cacheReady = false;
    /**
     * Guards the files-dir message in getBaseDir so it is built only on the first call that finds
     * a files dir.
     */
    private static boolean filesDirLogged = false;

    public static File toFile(final String path) {
        return new File(path);
    }

    public static void deleteFileAt(String path) {
        deleteFile(toFile(path));
    }

    public static String getGalveraCacheDir() {
        // Hidden .GalveraCache folder at the external storage root; the images, driver and per-app
        // cache folders all nest under it.
        return ensureCacheDir(Environment.getExternalStorageDirectory().toString() + "/.GalveraCache");
    }

    private static String getPrefetchPath() {
        return getBaseDir() + "/prefetch";
    }

    /**
     * Appends the galvera folder name to the application context's private files dir, reached
     * through the activity from ActivityHolder.
     */
    private static String getBaseDir() {
        String result = null;
        Activity activity = ActivityHolder.getActivity();
        if (activity != null && activity.getApplicationContext() != null
                && activity.getApplicationContext().getFilesDir() != null) {
            result = activity.getApplicationContext().getFilesDir().getPath();
        }
        if (!filesDirLogged && result != null) {
            filesDirLogged = true;
            String message = "galveraDir: " + result + "/" + appDirName;
        }
        return result + "/" + appDirName;
    }

    public static String getAnalyticsDir() {
        return ensureCacheDir(getBaseDir() + "/analytics");
    }

    public static String getImagesDir() {
        return ensureCacheDir(getGalveraCacheDir() + "/images");
    }

    public static String getDriverDir() {
        // One driver folder per native architecture, named by the bridge's ndkArch value with
        // unknown passed as the default, e.g. .../.GalveraCache/driver/unknown.
        return ensureCacheDir(getGalveraCacheDir() + "/driver/" + GalveraNativeBridge.getString("ndkArch", "unknown"));
    }

    /**
     * Sessions live under the app's external cache dir rather than the private files dir used by
     * the data and analytics folders.
     */
    public static String getSessionsDir() {
        String dirPath = null;
        Activity activity = ActivityHolder.getActivity();
        if (activity != null && activity.getApplicationContext() != null
                && activity.getApplicationContext().getExternalCacheDir() != null) {
            dirPath = activity.getApplicationContext().getExternalCacheDir().getPath();
        }
        return ensureCacheDir(dirPath + "/sessions");
    }

    public static String getDataDir() {
        return ensureCacheDir(getBaseDir());
    }

    public static String getPrefetchDir() {
        // createDir returns false when the folder already exists, so fileExists is checked too;
        // the flag stays false, and creation is retried on the next call, only when both fail.
        if(!cacheReady) {
            cacheReady = createDir(getPrefetchPath()) || fileExists(getPrefetchPath());
        }
        return ensureCacheDir(getPrefetchPath());
    }

    /**
     * Creates the folder if needed and writes an empty .nomedia file, the Android marker that
     * keeps the media scanner out of it; an existing marker is left untouched. Returns the same
     * path so the getters can pass it straight back.
     */
    private static String ensureCacheDir(final String dir) {
        createDir(dir);

        if (!toFile(dir + "/.nomedia").exists()) {
            writeFile(dir + "/.nomedia", "");
        }
        return dir;
    }

    /**
     * True only when this call made the folder and any missing parents; false both when it already
     * exists and when mkdirs fails.
     */
    public static boolean createDir(String path) {
        File directory = toFile(path);
        if (!directory.exists()) {
            return directory.mkdirs();
        }
        return false;
    }

    /**
     * Refuses to overwrite: an existing destination raises IOException instead of being replaced;
     * otherwise returns File.renameTo's result.
     */
    public static boolean renameFile(String fromPath, String toPath) throws java.io.IOException {
        File from = new File(fromPath);
        File to = new File(toPath);

        if (to.exists()) {
            throw new java.io.IOException("file exists");
        }
        return from.renameTo(to);
    }

    public static boolean fileExists(String path) {
        File file = toFile(path);
        return file.exists();
    }

    public static void deleteRecursive(String path) {
        deleteRecursively(toFile(path));
    }

    /**
     * Deletes children depth first, since File.delete removes only empty folders; a plain file or
     * a missing path skips the loop and goes straight to the final delete.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                }
                else {
                    deleteFile(child);
                }
            }
        }
        else {
            String message = "File: " + fileOrDirectory.getAbsolutePath() + " doesn't exist or it's not a directory.";
        }

        if (fileOrDirectory.delete()) {
            String message = "Deleted: " + fileOrDirectory.getAbsolutePath();
        }
        else {
            String message = "Could not delete: " + fileOrDirectory.getAbsolutePath();
        }
    }

    /**
     * Deletes only if the file exists; a failed delete is not reported to callers.
     */
    private static void deleteFile(File file) {
        if (file.exists() && file.delete()) {
            String message = "Deleted: " + file.getAbsolutePath();
        }
    }

    /**
     * Returns the whole text, or null when the file is missing, unreadable, or a read throws; an
     * empty file yields an empty string. Lines are joined with no separator unless
     * preserveNewLines is set, e.g. lines "a" and "b" give "ab", or "a", newline, "b", newline
     * with the flag.
     */
    public static String readFile(String path, boolean preserveNewLines) {
        File file = toFile(path);
        StringBuilder fileContent = new StringBuilder();
        String result = null;

        if (file.exists() && file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();

                while (line != null) {
                    fileContent.append(line);
                    if (preserveNewLines) {
                        fileContent.append('\n');
                    }

                    line = reader.readLine();
                }
                result = fileContent.toString();
            }
            catch (Exception e) {
                String message = "Problem reading file: " + e.getMessage();
            }
            finally {
                // Closing in finally releases the reader whether the loop finished or threw.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                }
                catch (IOException e) { /* nothing to be done */ }
            }
        }
        return result;
    }

    /**
     * Copies the file into memory in 4 KB chunks and returns the bytes, or null if it cannot be
     * opened or read; an empty file gives a zero-length array.
     */
    public static byte[] readBytes(final String path) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        byte[] result;
        File file = toFile(path);
        try { //Let's try reading file contents
            byte[] buffer = new byte[4096];
            outputStream = new ByteArrayOutputStream();
            inputStream = new FileInputStream(file);

            int read = 0;

            // read returns -1 at end of file; only the count actually read is copied, so a short
            // final chunk adds no stale buffer bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (FileNotFoundException fnf) { return null; }
        catch (IOException ioex) { return null; }
        finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {}
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException e) {}
        }

        // ByteArrayOutputStream keeps its data after close, so converting after the finally block
        // still works; this line is reached only when no exception returned early.
        result = outputStream.toByteArray();

        return result;
    }

    public static void readFileAsync(String path, ReadCallback callback) {
        // The read is posted to the main-thread handler as a ReadFileRunnable, so nothing is read
        // during this call.
        MainHandler.getHandler().post(new ReadFileRunnable(path, callback));
    }

    public static long getFileSize(String path) {
        File file = toFile(path);
        long result = -1;

        // -1 marks a missing file, keeping it distinct from an existing empty file of length 0.
        if (file.exists())  result = file.length();
        return result;
    }

    public static Date getLastModified(String path) {
        // File.lastModified gives 0 for a missing file, so the result is then the epoch date
        // rather than null.
        File file = new File(path);
        return new Date(file.lastModified());
    }

    /**
     * Replaces any existing content instead of appending and returns false on any failure,
     * including null data; getBytes uses the platform default charset.
     */
    public static boolean writeFile(String path, String data) {
        boolean result = true;
        File file = toFile(path);

        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(data.getBytes());
            fileOutputStream.flush();
        }
        catch (Exception e) {
            result = false;
            String message = "Could not write file: " + e.getMessage();
        }
        return result;
    }

    /**
     * Truncates an existing file; returns null instead of throwing when the stream cannot be
     * opened, and the caller must close any stream it gets.
     */
    public static FileOutputStream openOutputStream(String path) {
        File file = new File(path);
        FileOutputStream result = null;
        try {
            result = new FileOutputStream(file);
        }
        catch (Exception e) {
            String message = "Problems creating FOS: " + path;
        }
        return result;
    }

    public static String getAppCacheDir() {
        // The package name comes from the current activity, or else from the bridge's package_name
        // value; an empty result, or DeviceChecks.isGalveraApp() returning true, selects the fixed
        // com.galvera.everyplayapp folder instead.
        if (cacheDirPath == null) {
            String appName = "";
            Activity activity = ActivityHolder.getActivity();
            if (activity != null) {
                ComponentName cn = activity.getComponentName();
                appName = "/" + cn.getPackageName();
            }
            else {
                String name = GalveraNativeBridge.getString("package_name", "");
                if (name.length() > 0) {
                    appName = "/" + name;
                }
            }

            if (DeviceChecks.isGalveraApp() || appName == null || appName.length() == 0) {
                appName = "/com.galvera.everyplayapp";
            }

            cacheDirPath = getGalveraCacheDir() + appName;
            ensureCacheDir(cacheDirPath);
            String message = "cacheDir: " + cacheDirPath;
        }
        return cacheDirPath;
    }

    public static boolean isCacheReady() {
        return cacheReady;
    }

    /**
     * Deletes the file only if it exists and was last modified more than five days ago; newer or
     * missing files are left alone.
     */
    public static void deleteIfStale(String path) {
        File file = toFile(path);
        // 432000000 ms = 5 days x 24 h x 3600 s x 1000 ms; a file modified 6 days ago has a
        // lastModified below this cutoff and is removed.
        long whenStale = System.currentTimeMillis() - 432000000L;
        if (file != null && file.exists() && file.lastModified() < whenStale) {
            String message = "File " + path + " older than 5 days, removing file";
            deleteFile(file);
        }
    }
}
