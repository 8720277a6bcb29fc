/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: only the members
 * this project calls. Nothing is sent to a QQ app; see Tencent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each share in QQ_SHARES or QZONE_SHARES, where the one playing QQ reads it; QQ answers
 * through the listener it was given.
 */
public class Tencent {
	public static final List<Bundle> QQ_SHARES = new ArrayList<Bundle>();
	public static final List<Bundle> QZONE_SHARES = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		QQ_SHARES.add(params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QZONE_SHARES.add(params);
	}
}
