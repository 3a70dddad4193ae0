/*
 * Handles the DownloadManager download-complete broadcast. It marks the download finished on the
 * Centrixlink object given to the constructor, then looks up the finished download by id through
 * the ad downloader, creating a DownloadApkManager if none is set. A successful file goes to
 * installApk. Any other outcome (no result, no file name, or a non-successful status) shows a
 * short failure toast, and exceptions are printed and swallowed.
 */
package com.dratevia.SDK;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dratevia.SDK.download2.DownloadApkManager;

import java.util.Map;

public class DownLoadCompleteReceiver extends BroadcastReceiver {
	Centrixlink centrixlink;
	DownLoadCompleteReceiver(Centrixlink centrixlink){
		this.centrixlink=centrixlink;
	}
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				centrixlink.setDownloadCompleted(true);
				// getLongExtra yields -1 when the intent carries no id; that value still goes to
				// queryDownloadStatus.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (centrixlink.getAdDownloader()==null){
					centrixlink.setAdDownloader(new DownloadApkManager());
				}
				Map result = centrixlink.getAdDownloader().queryDownloadStatus(context,downId);//查询下载完成的信息
				if (result!=null){
					String fileName = (String) result.get("fileName");
					int status = (Integer) result.get("status");
					if (null != fileName && status == DownloadManager.STATUS_SUCCESSFUL){
						if(centrixlink.getAdDownloader()==null){
							centrixlink.setAdDownloader(new DownloadApkManager());
						}
						centrixlink.getAdDownloader().installApk(context,fileName);//安装路径
                 	return;
                }
            }
				Toast.makeText(centrixlink.getContext(), "下载失败", Toast.LENGTH_SHORT).show();

        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}


}
