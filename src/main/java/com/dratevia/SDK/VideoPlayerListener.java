/*
 * Callbacks a video fragment fires as playback starts, moves on, is muted, skipped, reaches its
 * threshold, finishes or fails.
 */
package com.dratevia.SDK;

/**
 * Playback events of the ad video fragments, heard by the activity that shows them.
 */
public interface VideoPlayerListener {
	public void onSoundMuteChanged(boolean isMute, int position);

	public void onPlayerStart(int durationSeconds);

	public void onPlayerFinished();

	public void onError(Error error);

	public void onPlayerSkip(int position);

	public void onProgress(float progress);

	public void onPlayThresholdReached();
}
