package com.dratevia.SDK;

/**
 * Playback events of the ad video fragments, heard by the activity that shows them.
 */
public interface VideoPlayerListener {
	public void onStateChanged(boolean state, int code);

	public void onCount(int count);

	public void onReady();

	public void onError(Error error);

	public void onCode(int code);

	public void onProgress(float progress);

	public void onClosed();
}
