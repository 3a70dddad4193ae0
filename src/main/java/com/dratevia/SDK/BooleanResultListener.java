/*
 * Callback interface that reports one operation's outcome to onResult as a single boolean.
 */
package com.dratevia.SDK;

public interface BooleanResultListener {
	
	public void onResult(boolean resultSuccess);

}
