/*
 * Singleton uncaught-exception handler. Its init must run first, because the stored context
 * supplies the directory for crash.log. init also remembers the current default handler, so that
 * each crash can be passed on after it is logged.
 */
package com.lanraria.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 全局异常捕获：把异常堆栈写入应用的 crash.log，再交给之前的处理器
 */
public class JrExceptionCash implements Thread.UncaughtExceptionHandler {

	private static final JrExceptionCash INSTANCE = new JrExceptionCash();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static JrExceptionCash getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself stops a repeated init from making the handler forward to itself and loop
		// forever.
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Append mode keeps earlier entries. A write failure is only printed, and the exception is
		// still forwarded below.
		try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
			writer.println(new Date() + " " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
