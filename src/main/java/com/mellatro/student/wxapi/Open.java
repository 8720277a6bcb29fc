/*
 * Serializable bean holding a single openid, read and written through its getter and setter.
 */
package com.mellatro.student.wxapi;

import java.io.Serializable;

/**
 * getWxOpenid 返回的 openid
 */
public class Open implements Serializable {
	private static final long serialVersionUID = -2466397725120183581L;
	private String openid;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
