/*
 * Logging contract with levels v, w, i, e and d, each taking a message then a tag, the reverse of
 * the usual order, optionally a Throwable, and returning an int.
 */
package com.lanraria.common.widget.photoview;

public interface Logger {

    public int v(String message, String tag);

    public int w(String message, String tag);

    public int i(String message, String tag);

    public int e(String message, String tag);

    public int d(String message, String tag);

    public int v(String message, String tag, Throwable tr);

    public int w(String message, String tag, Throwable tr);

    public int i(String message, String tag, Throwable tr);

    public int e(String message, String tag, Throwable tr);

    public int d(String message, String tag, Throwable tr);

}
