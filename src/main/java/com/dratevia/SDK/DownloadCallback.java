package com.dratevia.SDK;

interface DownloadCallback {
	/**
	 * Told when an ad file is on disk, whether it was downloaded or already present, with ready
	 * true, and when its download failed, with ready false. cacheKey is the key the callback was
	 * registered under.
	 */
	void onFileReady(String cacheKey, FileAdType type, boolean ready);
}
