/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: only the
 * members this project calls. Nothing is sent to a WeChat app; see WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public boolean checkArgs() {
			return scope != null && !scope.isEmpty();
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
