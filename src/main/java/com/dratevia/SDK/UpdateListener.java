package com.dratevia.SDK;

/**
 * Callback set; implementers must define all seven methods.
 */
public interface UpdateListener {
	public void onStateChanged(boolean state, int code);

	public void onCount(int count);

	public void onReady();

	public void onError(Error error);

	public void onCode(int code);

	public void onProgress(float progress);

	public void onClosed();
}
