package com.dratevia.SDK;

interface DownloadCallback {
	/**
	 * Told when an ad file is on disk, whether it was downloaded or already present. cacheKey is
	 * the key the callback was registered under. ready is true for both.
	 */
	void onFileReady(String cacheKey, FileAdType type, boolean ready);
}
