/*
 * Extracts a zip archive into a directory on a fresh thread. extract does the work and throws on
 * any problem, and unzip turns that into a logged error plus removal of the partly filled
 * directory. Callers therefore see either a complete tree followed by onDone, or no callback at
 * all.
 */
package com.dratevia.SDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an end-card zip on a background thread.
 */
public class FileUnzipper {

    /**
     * Unpacks zip into destDir, then runs onDone on the unzip thread. onDone runs only on success,
     * which includes destDir holding an index.html. An entry that would land outside destDir fails
     * the whole zip. On failure the error is logged and destDir is deleted.
     */
    public static void unzip(final File zip, final File destDir, final Runnable onDone) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Only IOException is caught here; any other exception ends the thread without
                    // onDone and without deleting destDir.
                    extract(zip, destDir);
                } catch (IOException e) {
                    Logger.error("FileUnzipper", ErrorCode.FILE_ERROR_CODE_INVAILD_ZIP.toString() + " " + e.getMessage());
                    deleteRecursive(destDir);
                    return;
                }
                if (onDone != null) {
                    onDone.run();
                }
            }
        }.start();
    }

    private static void extract(File zip, File destDir) throws IOException {
        // The trailing separator stops a sibling from passing the prefix test: for destDir /a/dest
        // the base is /a/dest/, so /a/dest2/x fails.
        String basePath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                // Canonical paths resolve .. and links. An entry ../x under /a/dest becomes /a/x,
                // which lacks the prefix /a/dest/ and aborts the extraction.
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("can't create dir " + file);
                    }
                    continue;
                }
                // A zip need not list directory entries, so the parents of each file are created
                // on demand.
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("can't create dir " + parent);
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    // copy stops at the current entry's end, because ZipInputStream returns -1 at
                    // each entry boundary.
                    copy(in, out, buffer);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        // Checked after the stream is closed, and only at the top of destDir; an index.html in a
        // subfolder does not count.
        if (!new File(destDir, "index.html").isFile()) {
            throw new IOException("index.html missing in " + zip);
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void deleteRecursive(File file) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
