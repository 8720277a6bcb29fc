/*
 * Callbacks a download uses to report its total length, bytes written, completion or failure.
 */
package com.mellatro.student.module.upgrade.action;

public interface ProgressMessageReceiver {
    public void onMax(int max);
    /** 下载成功 */
    public void onFinish();

    public void onProgress(int progress);

    public void onMessage(String message);

}
