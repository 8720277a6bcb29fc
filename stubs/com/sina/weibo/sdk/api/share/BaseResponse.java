/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members
 * this project calls. Nothing is sent to a Weibo app; see WeiboShareSDK.
 */
package com.sina.weibo.sdk.api.share;

/**
 * Weibo answers a share with an Intent to the activity that waits for it, carrying EXTRA_ERR_CODE
 * and EXTRA_ERR_MSG.
 */
public class BaseResponse {
	public static final int ERR_OK = 0;
	public static final int ERR_CANCEL = 1;
	public static final int ERR_FAIL = 2;
	public static final String EXTRA_ERR_CODE = "wb_err_code";
	public static final String EXTRA_ERR_MSG = "wb_err_msg";

	public int errCode;
	public String errMsg;
}
