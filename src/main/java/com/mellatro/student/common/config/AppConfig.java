/*
 * Fixes the target environment at compile time. DEBUG_MODE is true for every environment except
 * PRODUCE.
 */
package com.mellatro.student.common.config;

public class AppConfig {

	public enum Environment {
		NOT_USE, // 未启用
		SIT,    //测试环境
		UAT,	//预演环境
		PRODUCE,//生产环境
		PC;		//开发环境
	}

	public static final Environment ENVIR = Environment.PRODUCE ;

	public static final boolean DEBUG_MODE = (ENVIR != Environment.PRODUCE);

}
