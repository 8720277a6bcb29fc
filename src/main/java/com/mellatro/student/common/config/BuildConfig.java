package com.mellatro.student.common.config;

public class BuildConfig {
	public static boolean DEBUG = AppConfig.DEBUG_MODE;
}
