/*
 * Contract every share target meets: check whether a message fits, then send it.
 */
package com.lanraria.share.action;

import com.lanraria.share.model.ShareMessage;

public interface ShareAction {
    void share(ShareMessage msg);
    boolean isSupportMessage(ShareMessage msg);
}
