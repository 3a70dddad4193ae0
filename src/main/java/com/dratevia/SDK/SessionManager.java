/*
 * Holds one process-wide RequestParams, created on the first synchronized getSession call and
 * shared afterwards; the holder class builds the manager on first getInstance.
 */
package com.dratevia.SDK;

public class SessionManager {

	private RequestParams session = null;
	private SessionManager() {}

	private static class SingletonHolder {
		private static final SessionManager instance = new SessionManager();
	}
	
	public static SessionManager getInstance() {
		return SingletonHolder.instance;
	}
	
	public synchronized RequestParams getSession() {
        if (null == session) {
            session = new RequestParams();
        }
        return session;
    }
	
}
