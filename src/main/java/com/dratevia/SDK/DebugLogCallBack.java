/*
 * Receives each SDK log message together with its numeric level.
 */
package com.dratevia.SDK;

public interface DebugLogCallBack {
    /**
     * 日志输出回调接口
     */
    void onLogMessage(String message, int level);

}
