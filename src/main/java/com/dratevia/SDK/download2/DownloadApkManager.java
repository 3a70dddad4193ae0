/*
 * Starts APK downloads, opens the installer for a finished file and reads download status through
 * Android system services. On API 24 and higher, downloadApk passes the URL to
 * SdkUtils.openUrlIfResolvable. Below that, it picks a file name and hands it to enqueueDownload,
 * which builds a DownloadManager request aimed at the public Downloads folder. installApk starts
 * the package installer for a file URI, and queryDownloadStatus reads one DownloadManager row by
 * id. The class keeps no state, so its methods can be called in any order.
 */
package com.dratevia.SDK.download2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dratevia.SDK.ErrorCode;
import com.dratevia.SDK.Logger;
import com.dratevia.SDK.SdkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadApkManager {
    private void enqueueDownload(Context context, String url, String description, String filename) {
        if (!isDownloadManagerAvailable()) {
            return;
        }
        if (url != null && !url.isEmpty()) {
            url = url.trim();

            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            DownloadManager.Request request;
            // If the Request constructor throws for the parsed URI, the stack trace is printed and
            // nothing is enqueued, with no message to the user.
            try {
                request = new DownloadManager.Request(Uri.parse(url));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //设置通知标题
            request.setTitle(filename.split(":")[0]);
            //设置描述
            request.setDescription(description);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //api>11可设置  该下载完成后会进行扫描 将下载的文件作为媒体文件扫描到媒体库中
                request.allowScanningByMediaScanner();
                //下载中及下载完成后均在通知栏显示
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // The public Downloads folder must be a directory and is created if absent. If a plain
            // file sits at that path, or mkdirs fails, a toast is shown and nothing is enqueued.
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (downloadDir.exists()) {
                if (!downloadDir.isDirectory()) {
                    Toast.makeText(context, "下载文件夹不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                if (!downloadDir.mkdirs()) {
                    Toast.makeText(context, "下载文件夹不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // A failure to set the destination is only printed, and the request is still enqueued.
            try {
                //设置下载路径
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            } catch (Exception e) {
                e.printStackTrace();
            }

            DownloadManager dm = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        }
    }

    private static boolean isDownloadManagerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public void downloadApk(Context context, String url, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!TextUtils.isEmpty(url)) {
                SdkUtils.openUrlIfResolvable(context, url);
            }
        } else {
            Toast.makeText(context, "下载开始", Toast.LENGTH_SHORT).show();

            String[] segs = url.split("/");
            if (segs != null && segs.length > 1) {

            }
            String downloadFileName = segs[segs.length - 1];
            if (TextUtils.isEmpty(downloadFileName) || !downloadFileName.toLowerCase().endsWith(".apk")) {
                downloadFileName = title + ".apk";
            }
            // A SecurityException raised while enqueueing is caught here and turned into a toast
            // asking for permission.
            try {
                enqueueDownload(context, url, "下载apk", downloadFileName);
            } catch (SecurityException e) {
                e.printStackTrace();
                Toast.makeText(context, "请先给予应用权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void installApk(Context context, String path) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(Uri.parse(path).getPath());
            if (file.exists()) {
                intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error("DownLoadApkManager", ErrorCode.DOWNLOAD_ERROR_INSTALLAPK_FAILED.toString(), e, new Object[0]);
            e.printStackTrace();
        }

    }

    public Map<String, Object> queryDownloadStatus(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        // Returns null when no download has that id. Otherwise the map holds "status" as the
        // DownloadManager status int and "fileName" as the local URI string from the row.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        Map<String, Object> result = new HashMap<>();
        result.put("fileName", fileName);
        result.put("status", status);

        cursor.close();

        return result;
    }
}
