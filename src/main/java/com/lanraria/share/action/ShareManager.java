/*
 * Shows a bottom popup grid of the share platforms that can handle a message, and forwards the
 * tapped platform to its ShareAction. share(message) must run before any tap. It stores the
 * message, rebuilds the platform list by asking a fresh action for each Platform value whether it
 * supports the message, binds the grid, and shows the popup. The click listener set up in the
 * constructor reads those same fields, so a tapped position maps into the list built by the last
 * share call.
 */
package com.lanraria.share.action;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanraria.common.util.DLog;
import com.lanraria.share.R;
import com.lanraria.share.model.Platform;
import com.lanraria.share.model.ShareMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareManager {


    private ShareAdapter adapter;
    /**
     * Rebuilt on each share call; grid positions index directly into it.
     */
    private List<Platform> platforms;
    private GridView gridView;
    private PopupWindow popupWindow;
    /**
     * Popup anchor: the activity's content view, looked up once in the constructor.
     */
    private View parent;
    /**
     * Message from the latest share(ShareMessage) call, used when a grid item is tapped.
     */
    private ShareMessage message;
    private WeakReference<Activity> ctx;
    private Config config;

    private static final int NOTIFY_CHANGE=0X963;

    public ShareManager(Activity ctx,Config config){
        this.ctx=new WeakReference<>(ctx);
        this.config=config;
        View view=View.inflate(ctx,R.layout.window_share_layout,null);
        popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        parent=ctx.getWindow().findViewById(android.R.id.content);
        // initView must run before initData, which sets the listener on the grid that initView
        // finds.
        initView(view);
        initData();
    }

    private void initData() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Platforms whose isAvilible is false stay in the grid, but a tap shows their
                // getUnExistTips text instead of sharing.
                if(platforms.get(position).isAvilible()){
                    share(message,platforms.get(position));
                }else{
                    Toast.makeText(ctx.get(), platforms.get(position).getUnExistTips(),Toast.LENGTH_SHORT).show();
                }
                // The popup closes after every tap, whether or not a share was started.
                popupWindow.dismiss();
            }
        });
    }

    private void initView(View view) {
        gridView=(GridView)view.findViewById(R.id.gridview1);
    }

    public void share(ShareMessage message){
        this.message=message;

        platforms=new ArrayList<>();
        // Order follows Platform.values(). Each check builds a new action, so the QQ entries
        // create a Tencent instance just for filtering.
        for (Platform item:Platform.values()) {
            ShareAction action=getShareAction(item);
            if(action.isSupportMessage(this.message)){
                platforms.add(item);
            }
        }

        // Adapter and list are replaced together on each call, keeping grid positions aligned with
        // platforms.
        adapter=new ShareAdapter(ctx.get(),platforms);
        gridView.setAdapter(adapter);

        // Anchored to the content view at the bottom and centred horizontally.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Goes straight to the platform's action without the isSupportMessage check that the grid
     * applies.
     */
    public void share(ShareMessage msg,Platform platform){
        DLog.d("px",msg.toString());
        ShareAction action=getShareAction(platform);
        if(action!=null){
            action.share(msg);
        }
    }

    @NonNull
    private ShareAction getShareAction(Platform platform) {
        ShareAction result=null;
        switch (platform){
            case WXChat:
                result=new WXAction(WXAction.SENCES_CHAT,ctx.get(),config);
                break;
            case WXFriend:
                result=new WXAction(WXAction.SENCES_FRIEND,ctx.get(),config);
                break;
            case QQChat:
                // QQChat maps to SENCES_CHAT, so SENCES_CHAT_APPEND_ZONE is never chosen here.
                result=new QQAction(QQAction.SENCES_CHAT,ctx.get(),config);
                break;
            case QZone:
                result=new QQAction(QQAction.SENCES_ZONE,ctx.get(),config);
                break;
            case Sina:
                result=new SinaAction(ctx.get(),config);
                break;
        }
        return result;
    }
}
