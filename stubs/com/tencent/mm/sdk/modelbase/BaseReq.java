/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members this project calls. Nothing is sent to a WeChat app; see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract boolean checkArgs();
}
