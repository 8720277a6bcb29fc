/*
 * Immutable outcome of a WeChat binding attempt; the two-argument constructor leaves msg null for
 * callers that have no message.
 */
package com.mellatro.student.common.plugin.society;

/**
 * 微信绑定的结果，code 100 表示成功
 */
public class WXAuthCallbackEvent {
	private String token;
	private int code;
	private String msg;

	public WXAuthCallbackEvent(String token, int code, String msg) {
		this.token = token;
		this.code = code;
		this.msg = msg;
	}

	public WXAuthCallbackEvent(String token, int code) {
		this(token, code, null);
	}

	public String getToken() {
		return token;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
