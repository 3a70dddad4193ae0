/*
 * Callback for splash ad lifecycle events, where onAction returns whether the action was handled.
 */
package com.dratevia.SDK;

import java.util.Map;

interface SplashAdCallback {
	void onShown(Map extendedInfo);
	boolean onAction(Map extendedInfo);
	void onPlayEnd(Map extendedInfo);
	void onShowFailed(AD_PlayError error);
	void onSkip(Map extendedInfo);
	void onClosed(Map extendedInfo);
}
