/*
 * Picks the API host and the web host from AppConfig.ENVIR and builds endpoint constants by adding
 * paths to the web host. The BASE_* strings are compile-time constants, so the derived fields see
 * them whatever the declaration order. With ENVIR set to NOT_USE, both getters return an empty
 * string, and every derived endpoint becomes a bare path.
 */
package com.mellatro.student.common.config;

public class UrlConfig {

	/**
	 * 学生APP域名，用于调用服务端接口
	 */
	public static final String BASE_API_SIT_URL  = "http://sitstudent.learnapp.example";
	public static final String BASE_API_UAT_URL  = "http://uatstudent.learnapp.example";
	public static final String BASE_API_PRO_URL  = "http://student.learnapp.example";
	public static final String BASE_PC_URL  = "http://10.11.30.167:8080";
	
	/**
	 * 学生APP域名，用于加载html页面
	 */
	public static final String BASE_SIT_URL  = "http://sitwww.learnapp.example";
	public static final String BASE_UAT_URL  = "http://uat.learnapp.example";
	public static final String BASE_PRO_URL  = "http://www.learnapp.example";

	
	/**
	 * Maps the environment to the API host. NOT_USE leaves the empty string. PC falls into the
	 * default branch, which only breaks, so PC returns BASE_PC_URL.
	 */
	public static String getBaseApiUrl(){
		String url = "";
		switch (AppConfig.ENVIR) {
		case NOT_USE:
		 
			break;
		case SIT:
			url = BASE_API_SIT_URL;
			break;
		case UAT:
			url = BASE_API_UAT_URL;
			break;
		case PRODUCE:
			url =BASE_API_PRO_URL;
			break;
		case PC:
			url =BASE_PC_URL;
		default:
			break;
		}
		return  url;
	}
	/**
	 * Uses the same mapping for the web host that the endpoint fields below build on. With ENVIR
	 * set to PRODUCE, URL_CHECK_UPGRADE becomes BASE_PRO_URL followed by its path.
	 */
	public static String getBaseUrl(){
		String url = "";
		switch (AppConfig.ENVIR) {
		case NOT_USE:
		 
			break;
		case SIT:
			url = BASE_SIT_URL;
			break;
		case UAT:
			url =  BASE_UAT_URL;
			break;
		case PRODUCE:
			url = BASE_PRO_URL;
			break;
		case PC:
			url = BASE_PC_URL;
		default:
			break;
		}
		return  url;
	}
 /**
  * 版本检测接口
  */
 public static final String URL_CHECK_UPGRADE = getBaseUrl()+ "/Home/MobileVersion/JRAndroidUpd";
 
 
 /**
  * These two endpoints are absolute HTTPS addresses of an external service and do not depend on
  * the environment.
  */
 public static final String URL_UPLOAD_OCR = "https://api.faceid.com/faceid/v1/ocridcard";
 public static final String URL_POST_VERIFY_CARD = "https://api.faceid.com/faceid/v1/verify";
 
 /**
  * 获取刷脸、照片、信息获取&风控（本合一）   预约码预验证接口
  */
 public static final String URL_GET_CHECK_LIST =  getBaseUrl()+ "/generalAgent/dataclean/onsiteAuthOptions";
 
 /**
  * 获取刷脸、照片、信息获取&风控（本合一）   获取刷脸认证加密参数
  */
 public static final String URL_GET_ENCRYP_PARAMS =  getBaseUrl()+ "/generalAgent/dataclean/zhimaFaceAuthGetUrl";
 
 /**
  * 获取刷脸、照片、信息获取&风控（本合一）   认证结果
  */
 public static final String URL_POST_ENCRYP_RESULT =  getBaseUrl()+ "/generalAgent/dataclean/zhimaFaceAuthDataClean";
 
 /**
  * 获取刷脸、照片、信息获取&风控（本合一）   认证结果
  */
 public static final String URL_POST_FACE_RESULT =  getBaseUrl()+ "/dataclean/zhimaFaceAuthDataClean";
 
 /**
  * 获取微信登录openid
  */
 public static final String URL_GET_WXOPENID =  getBaseUrl()+ "/Www/LoginAuth/getWxOpenid";
 
 /**
  * 获取微信绑定接口
  */
 public static final String URL_GET_WXBIND =  getBaseUrl()+ "/Www/LoginAuth/bindWxAccountByToken";
 
}
