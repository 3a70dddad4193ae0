/*
 * Downloads ad files (video, end card, splash image) and reports each result through a per-key
 * DownloadCallback, so that several requests for the same destination file share one download.
 * pendingTasks maps a file's absolute path to the request ids waiting on it, and requestDownload
 * starts a task only when that path has no waiters yet. Tasks run on a DownloadExecutor, and their
 * listener posts Messages to a main-looper Handler, which notifies every waiter and then drops the
 * path's entry. Building an instance needs sharedInstance() to already hold a context, because the
 * handler field is created from its main looper during construction.
 */
package com.dratevia.SDK;

import android.os.Handler;
import android.os.Message;

import com.dratevia.SDK.download.DownloadExecutor;
import com.dratevia.SDK.download.DownloadInfo;
import com.dratevia.SDK.download.DownloadListener;
import com.dratevia.SDK.download.DownloadRequest;
import com.dratevia.SDK.download.DownloadTask;
import com.dratevia.SDK.download.DownloadTaskFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class AdDownloader  {

	/**
	 * Callbacks keyed by the key later passed to onFileReady; registering again under the same key
	 * replaces the earlier callback.
	 */
	private HashMap<String, DownloadCallback> callbacks;
	private DownloadExecutor downloader;
	/**
	 * Absolute file path to the request ids waiting on that file, newest at index 0; a non-empty
	 * entry means a download or file-exists report for that path is still being delivered.
	 */
	private HashMap<String, ArrayList<String>> pendingTasks;
	
	private DownloadExecutor getDownloader() {
		if (null == downloader) {
			downloader = new DownloadExecutor();
		}
		return downloader;
	}
	
	public HashMap<String, DownloadCallback> getCallbacks() {
		if (null == callbacks) {
			callbacks = new HashMap<String, DownloadCallback>();
		}
		return callbacks;
	}

	private HashMap<String, ArrayList<String>> getPendingTasks() {
		if (pendingTasks == null) {
			pendingTasks = new HashMap<String, ArrayList<String>>();
		}

		return pendingTasks;
	}


	private SSLContext sslContext;

	/**
	 * With no pinned certificates sslContext stays null and every task gets null; otherwise it is
	 * a TLS context whose only trust manager is a PinnedTrustManager, and any setup failure
	 * becomes an IllegalStateException thrown from the constructor.
	 */
	private void initSslContext() {
		if(Centrixlink.publicKeyPinCertificates == null) {
			sslContext = null;
			return;
		}

		try {
			TrustManager[] trustManagers = new TrustManager[]{new PinnedTrustManager(Centrixlink.publicKeyPinCertificates)};
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, null);
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		}
	}


	public AdDownloader() {
		initSslContext();
	}

	boolean hasPendingTasks() {
		return !getPendingTasks().isEmpty();
	}

	/**
	 * Clearing the maps makes any message still queued for the handler find no entry for its path
	 * and return without notifying anyone.
	 */
	public void clearAll() {
		getDownloader().shutdown();
		getPendingTasks().clear();
		getCallbacks().clear();
	}


	/**
	 * Every callback runs here on the main thread; both senders put a DownloadRequest in msg.obj,
	 * and messages for a path with no entry are dropped.
	 */
	private final Handler handler = new Handler(Centrixlink.sharedInstance().getContext().getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			DownloadRequest downloadRequest = (DownloadRequest) msg.obj;

			List<String> requestIdList = getPendingTasks().get(downloadRequest.getFile().getAbsolutePath());
			if (requestIdList == null) {
				return;
			}

			// The entry is removed only when dispatch returns true. Example: ids [b, a] wait on
			// one file; the start message returns false at b, so nothing is removed; the later
			// success message gives b and a onFileReady(true), then the list is cleared and
			// removed.
			if (dispatchResult(msgId, downloadRequest, requestIdList)) {
				Logger.logWarn("Centrixlink_Download", "list.clear()" + downloadRequest.getFile().getAbsolutePath());
				requestIdList.clear();
				getPendingTasks().remove(downloadRequest.getFile().getAbsolutePath());
			}

		}
	};


	/**
	 * Stops at the first false; since notifyResult returns false only for msgId 4, whatever the
	 * id, the result is false exactly for start messages, and true for an empty list.
	 */
	private boolean dispatchResult(int msgId, DownloadRequest downloadRequest, List<String> requestIdList) {
		for (String requestId : requestIdList) {
			if (!notifyResult(msgId, requestId, downloadRequest)) {
				return false;
			}
		}

		return true;
	}


	// msgId: 1 = success, 2 = failure, 3 = file exists, 4 = started
	private boolean notifyResult(int msgId, String requestId, DownloadRequest req) {
		Logger.logInfo("Centrixlink_Download", "processDownloadItem: aiid: " + requestId +  "filePath:"+ req.getFile().getAbsolutePath() + "url: " + req.getUrl());
		// Reading the field directly works because every path into requestDownload first calls
		// getCallbacks(); a null callback means only the ready flag changes.
		DownloadCallback callback = callbacks.get(requestId);

		switch (msgId) {
		case 1:
		case 3:
			Centrixlink.sharedInstance().setAdReady(false);
			if (null != callback) {
				callback.onFileReady(requestId, req.getType() , true);
			}

			break;
		case 2:
			Centrixlink.sharedInstance().setAdReady(false);
			Logger.logWarn("Centrixlink_Download", "download failed " + req.getType() + " file and unzip file " + req.getUrl());
			if (null != callback) {
				callback.onFileReady(requestId, req.getType(), false);
			}
			return true;
		case 4:
			return false;
		}

		return true;
	}


	/**
	 * Whatever thread the listener runs on, each event sets req.status and is handed to the
	 * main-looper handler, so results reach callbacks in the order the events were posted.
	 */
	private void startDownload(FileAdType fileAdType,	DownloadRequest req, boolean overwrite) {
		DownloadTask task = DownloadTaskFactory.create(fileAdType, Centrixlink.sharedInstance().getContext(), req, new DownloadListener() {
			@Override
			public void onStart(DownloadRequest req) {
				Message msg = new Message();
				msg.what = 4;
				req.status = 4;
				msg.obj = req;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(DownloadRequest req) {
				Message msg = new Message();
				msg.what = 1;
				req.status = 1;
				msg.obj = req;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(DownloadRequest req) {
				Message msg = new Message();
				msg.what = 2;
				req.status = 2;
				msg.obj = req;
				handler.sendMessage(msg);
			}
		}, overwrite);
		task.setSslContext(sslContext);

		getDownloader().submit(task);

	}


	/**
	 * Routed through the handler like a finished download, so the callback still arrives later on
	 * the main thread; unlike listener events, req.status is not set.
	 */
	private void reportFileExists(DownloadRequest request) {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = request;
		Logger.logDebug("Centrixlink_Download", " request [" + request.getUrl() +  "]  file exist:");
		handler.sendMessage(msg);
	}


	/**
	 * The contains check runs on a copy, and a new id goes to index 0, so each id appears at most
	 * once per path. Example: [a] plus b gives [b, a]; adding a again leaves it unchanged.
	 */
	private void addPendingTask(String requestId, File file) {

		ArrayList<String> list = getPendingTasks().get(file.getAbsolutePath());
		if (list == null) { 
			list = new ArrayList<String>();
		}
		CopyOnWriteArrayList<String> pendingList = new CopyOnWriteArrayList<String>( list );
		if (!pendingList.contains(requestId)) {
			list.add(0, requestId);
			getPendingTasks().put(file.getAbsolutePath(), list);
		}

	}


	/**
	 * A non-empty entry means this file is already being fetched, so the request only joins the
	 * waiters and gets the same result message.
	 */
	private void requestDownload(FileAdType fileAdType, DownloadInfo downloadInfo, boolean overwrite) {

		DownloadRequest request = DownloadRequest.fromInfo(fileAdType, downloadInfo);

		ArrayList<String> filePathInPendingTask = getPendingTasks().get(downloadInfo.getFile().getAbsolutePath());

		if (filePathInPendingTask !=null && filePathInPendingTask.size()>0) {
			addPendingTask(downloadInfo.getRequestId(), downloadInfo.getFile());
		} else {
			Logger.logInfo("Centrixlink_Download", "download " + downloadInfo.getFile().getAbsolutePath());
			addPendingTask(downloadInfo.getRequestId(), downloadInfo.getFile());

			// Without overwrite, an existing file is reported ready and not downloaded again.
			// With overwrite it is always downloaded.
			if (!overwrite) {
				if (!downloadInfo.getFile().exists()) {
					startDownload(fileAdType, request, overwrite);
				} else {
					reportFileExists(request);
				}
			} else {
				startDownload(fileAdType, request, overwrite);
			}
		}
	}

	/**
	 * The same callback gets both the video and the end-card result under the item's cache key.
	 * Type 1 skips the video; type 2 never downloads an end card.
	 */
	public void downloadAdFiles(AdItem item, DownloadCallback dlCallback, boolean overwrite) {

		getCallbacks().put(item.getCacheKey(), dlCallback);

		if (item.getAdType()!=1) {
			if (!item.getVideoFile().exists()) { 
				requestDownload(FileAdType.FILE_AD_VIDEO_TYPE, item.getVideoDownloadInfo(), overwrite);
			} else {
				// Already present files are reported ready at once on the caller's thread.
				dlCallback.onFileReady(item.getCacheKey(), FileAdType.FILE_AD_VIDEO_TYPE,true);
			}
		}

		if (!item.getEndCardFile().exists()) {
			if (item.getAdType() == 2) {
				try {
					// The end-card file is missing here, so append mode creates it holding only
					// the end-card URL; on IOException no end-card callback is made.
					BufferedWriter writer = new BufferedWriter(new FileWriter(item.getEndCardDownloadInfo().getFile().getAbsoluteFile(), true)); 
					writer.append(item.getEndCardUrl());
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				requestDownload(FileAdType.FILE_AD_ENDCARD_TYPE, item.getEndCardDownloadInfo(), overwrite);
			}
		} else {
			dlCallback.onFileReady(item.getCacheKey(), FileAdType.FILE_AD_ENDCARD_TYPE, true);
		}
	}

	/**
	 * A null splashAdInfo is ignored without registering anything; the info object itself serves
	 * as the DownloadInfo.
	 */
	public void downloadSplashAd(SplashAdInfo splashAdInfo,	DownloadCallback callback,boolean overwrite) {
		if (null != splashAdInfo) {
			getCallbacks().put(splashAdInfo.getUniqueKey(), callback);
			requestDownload(FileAdType.FILE_AD_SPLASHIMG_TYPE, splashAdInfo, overwrite);
		}
	}

}
