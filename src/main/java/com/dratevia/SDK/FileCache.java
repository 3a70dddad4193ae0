/*
 * Finds one writable root directory for the SDK's files and hands out paths under it.
 * resolveCacheDir tries the external cache directory on API levels above 18 when storage is
 * mounted, then the internal files directory. In each it creates a CentrixlinkAD folder and proves
 * it with a write, read and delete probe. The first result, even a null failure, is kept by the
 * singleton and returned on every later call. The static getters build end card, video and splash
 * paths from that root, and clearCache deletes the whole root on a single background thread.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

class FileCache
{
    private static String logTag = "FileCacheEngine";
    private static String rootDirName = "CentrixlinkAD";
    private static String crashLogDir = "/crashLog";
    private static String dbDir = "/db";
    /**
     * These names start with a slash and the getters add File.separator as well; File normalizes
     * the doubled separator, so getVideoDir yields root/videos.
     */
    private static String splashDir = "/splashs";
    private static String endCardDir = "/endcards";
    private static String videoDir = "/videos";

    /**
     * Set before the first attempt, so a failed resolution is never retried and later calls get
     * the stored null.
     */
    private boolean cacheResolved = false;
    private File cacheDir = null;

    private ScheduledExecutorService executor;

    /**
     * One lazily created single-thread executor runs deletions one at a time, in the order they
     * were submitted.
     */
    private ScheduledExecutorService getExecutor()
    {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return executor;
    }

    /**
     * Volatile, and checked twice in getInstance, so the locked path is taken only until the
     * instance exists.
     */
    private static volatile FileCache instance = null;

    private FileCache()
    {}

    public static FileCache getInstance()
    {
        if (instance == null) {
            synchronized (FileCache.class) {
                if (instance == null) {
                    instance = new FileCache();
                }
            }
        }

        return instance;
    }

    /**
     * Synchronized so that concurrent first callers do not both run the probe or see a half-set
     * result.
     */
    public synchronized File resolveCacheDir(Context ctx)
    {
        if (cacheResolved) {
            return cacheDir;
        }

        cacheResolved = true;

        // External storage is tried only above API 18. Below that, or when storage is unmounted or
        // fails the probe, the internal files directory is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) { // check we have external storage
                File externalCacheDir = ensureDirectory(ctx.getExternalCacheDir(), rootDirName);
                if (isDirectoryWritable(externalCacheDir)) {
                    cacheDir = externalCacheDir;
                    Logger.debug("Centrixlink_Cache", "Centrixlink is using external cache directory: " + cacheDir.getAbsolutePath());
                    return cacheDir;
                }
            } else {
                Logger.debug("Centrixlink_Cache", "External media not mounted");
            }
        }

        File dir = ensureDirectory(ctx.getFilesDir(), rootDirName);
        if (isDirectoryWritable(dir)) {
            cacheDir = dir;
            Logger.debug("Centrixlink_Cache", "Centrixlink is using internal cache directory: " + dir.getAbsolutePath());
            return cacheDir;
        }

        Logger.error("Centrixlink_Cache", "Centrixlink failed to initialize cache directory");
        return null;
    }

    /**
     * Returns null for a null base. The mkdirs result is ignored because it is false when the
     * folder already exists; isDirectory decides the outcome.
     */
    private File ensureDirectory(File dir, String dirName)
    {
        if (dir == null) return null;
        File ensuredDirectory = new File(dir, dirName);
        ensuredDirectory.mkdirs();
        return ensuredDirectory.isDirectory() ? ensuredDirectory : null;
    }

    /**
     * Writes the four bytes of "test" to Test.txt, lists the folder, reads the bytes back and
     * deletes the file, and only then checks length and content. A size or content mismatch
     * therefore still removes the file. Any exception counts as not writable.
     */
    private boolean isDirectoryWritable(File dir)
    {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }

        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            byte[] testBytes = "test".getBytes("UTF-8");
            byte[] buffer = new byte[testBytes.length];
            File testFile = new File(dir, "Test.txt");

            fos = new FileOutputStream(testFile);
            fos.write(testBytes);

            File[] files = dir.listFiles();
            if (files == null) {
                Logger.error("Centrixlink_Cache", "Failed to list files in directory " + dir.getAbsolutePath());
                return false;
            }

            // FileOutputStream writes to the file without buffering, so the bytes can be read back
            // while that stream is still open.
            fis = new FileInputStream(testFile);
            int bytesRead = fis.read(buffer, 0, buffer.length);

            if (!testFile.delete()) {
                Logger.error("Centrixlink_Cache", "Failed to delete testfile " + testFile.getAbsoluteFile());
                return false;
            }

            if (bytesRead != buffer.length) {
                Logger.error("Centrixlink_Cache", "Read buffer size mismatch");
                return false;
            }

            String test = new String(buffer, "UTF-8");

            if (!test.equals("test")) {
                Logger.error("Centrixlink_Cache", "Read buffer content mismatch");
                return false;
            }

            return true;

        } catch (Exception e) {
            Logger.error("Centrixlink_Cache", "exception while testing cache directory " + dir.getAbsolutePath() + ": " + e.getMessage());
            return false;
        } finally {
            // Both streams are closed here on every path, including the early returns.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getCacheDir()
    {
        Context ctx = Centrixlink.sharedInstance().getContext();
        return getInstance().resolveCacheDir(ctx);
    }

    /**
     * Needs a resolved directory: if resolution failed, getCacheDir returns null and
     * getAbsolutePath throws NullPointerException.
     */
    public static String getCachePath()
    {
        File cacheDir = getCacheDir();
        return cacheDir.getAbsolutePath();
    }

    public static File getEndCardDir()
    {
        return new File(getCachePath() + File.separator + endCardDir);
    }

    public static File getVideoDir()
    {
        return new File(getCachePath() + File.separator + videoDir);
    }

    public static File getSplashDir()
    {
        return new File(getCachePath() + File.separator + splashDir);
    }

    /**
     * Renames the file to parent/current-millis and deletes that new name. If the rename fails,
     * the new name does not exist, delete returns false and the original stays in place.
     */
    private boolean deleteFile(File file)
    {
        if (file != null) {
            String newPath = file.getParent() + File.separator + System.currentTimeMillis();
            File newFile = new File(newPath);
            file.renameTo(newFile);
            return newFile.delete();
        }

        return false;
    }

    public void clearCache()
    {
        deleteDirectoryAsync(getCachePath());
    }

    /**
     * A missing path is ignored. Anything that is not a directory, cannot be listed or is empty is
     * deleted at once. Otherwise files are deleted and subfolders recursed into, and the folder
     * itself goes last, since File.delete removes only empty folders. Failures are only logged,
     * and the name logged is the folder's even when a file failed.
     */
    private void deleteRecursively(final String dirPath)
    {
        File dir = new File(dirPath);

        if (!dir.exists()) return;
        File[] files = dir.listFiles();

        if (!dir.isDirectory() || files == null || files.length <= 0) {
            if (!deleteFile(dir)) {
                Logger.warn("Centrixlink", dir.getName() + " delete failed");
            }
            return;
        }

        for (File file : files) {
            if (file.isFile()) {
                if (!deleteFile(file)) {
                    Logger.warn("Centrixlink", dir.getName() + " delete failed");
                }
                continue;
            }

            if (file.isDirectory()) {
                deleteRecursively(file.getAbsolutePath());
                continue;
            }
        }

        if (!deleteFile(dir)) {
            Logger.warn("Centrixlink", dir.getName() + " delete failed");
        }
    }

    /**
     * Returns at once; the deletion happens later on the executor thread.
     */
    public void deleteDirectoryAsync(final String dirPath)
    {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                deleteRecursively(dirPath);
            }
        });
    }
}
