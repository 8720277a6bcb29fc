/*
 * Immutable request carrying the action name and the page's token; SocietyPlugin posts it as a
 * sticky event.
 */
package com.mellatro.student.common.plugin.society;

/**
 * 请求 WXEntryActivity 发起微信授权
 */
public class WXAuthEvent {
	private String action;
	private String token;

	public WXAuthEvent(String action, String token) {
		this.action = action;
		this.token = token;
	}

	public String getAction() {
		return action;
	}

	public String getToken() {
		return token;
	}
}
