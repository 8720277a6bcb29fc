package com.lanraria.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor the app's background work shares.
 */
public class AsyncTaskExecutor {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static ExecutorService getExecutor() {
		return EXECUTOR;
	}
}
