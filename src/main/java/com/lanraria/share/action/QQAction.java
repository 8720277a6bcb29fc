/*
 * Sends a ShareMessage through the Tencent SDK to either QQ chat or QZone, picked by the scene
 * given at construction. share routes by scene to shareToQQ or shareToZone. Each of these builds a
 * Bundle of keys and hands it, with the shared uiListener, to the SDK. In the chat path,
 * setImageParams turns the message image into a remote URL key or a local file path.
 * isSupportMessage applies separate rules per scene and is checked before sharing when
 * ShareManager lists platforms.
 */
package com.lanraria.share.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanraria.common.util.BitmapUtil;
import com.lanraria.common.util.DLog;
import com.lanraria.common.util.GUtil;
import com.lanraria.share.model.ShareMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QQAction implements ShareAction{

    public static final int SENCES_ZONE=1;
    public static final int SENCES_CHAT=2;
    public static final int SENCES_CHAT_APPEND_ZONE=3;

    /**
     * One of the SENCES_ constants; any other value makes share do nothing and makes
     * isSupportMessage use the chat rules.
     */
    private int sences;
    private Tencent tencent;
    /**
     * Held weakly; every SDK call and the base64 cache path read it through ctx.get() at share
     * time.
     */
    private WeakReference<Activity> ctx;
    private Config config;

    public QQAction(int sences, Activity context, Config config){
        this.sences=sences;
        this.config=config;
        // The SDK instance gets the app id string from config now, so reassigning config.QQ_APP_ID
        // later does not affect this action.
        tencent = Tencent.createInstance(config.QQ_APP_ID,context);
        ctx=new WeakReference<>(context);
    }

    @Override
    public void share(ShareMessage msg) {
        // SENCES_CHAT_APPEND_ZONE also takes the chat path and differs only in the cflag set
        // there.
        if(sences==SENCES_CHAT||sences==SENCES_CHAT_APPEND_ZONE){
            shareToQQ(msg);
        }else if(sences==SENCES_ZONE){
            shareToZone(msg);
        }
    }

    /**
     * 分享到QQ好友
     * @param msg 分享内容
     */
    public void shareToQQ(ShareMessage msg) {
        Bundle bundle = new Bundle();
        bundle.putString("title",msg.getTitle());
        bundle.putString("summary",msg.getDescription());
        // Type 5 below replaces this appName with the message's own app name, so the order of
        // these puts matters.
        bundle.putString("appName",config.APP_NAME);
        // Types 0 to 2 get req_type 1 with targetUrl, 4 gets req_type 2 with audio_url, and 5 gets
        // req_type 6; any other type adds neither req_type nor image.
        switch (msg.getType()){
            case 0:
            case 1:
            case 2:
                bundle.putInt("req_type", 1);
                setImageParams(msg.getImage(),bundle);//如果有图片
                bundle.putString("targetUrl",msg.getUrl());
                break;
            case 4://音乐
                bundle.putInt("req_type", 2);
                bundle.putString("audio_url",msg.getMusicUrl());
                setImageParams(msg.getImage(),bundle);//如果有图片
                // A music share with an empty title falls back to the literal title music,
                // replacing the value put above.
                if(GUtil.isEmpty(msg.getTitle())){
                    bundle.putString("title","music");
                }
                break;
            case 5:
                bundle.putInt("req_type", 6);
                setImageParams(msg.getImage(),bundle);//如果有图片
                bundle.putString("appName", msg.getApp());
                break;
        }
        // Only SENCES_CHAT gets 0x02; SENCES_CHAT_APPEND_ZONE, and SENCES_ZONE if this method is
        // called directly, get 0x01.
        if(sences==SENCES_CHAT){
            bundle.putInt("cflag", 0x02);//分享到qq好友或qq群
        }else{
            bundle.putInt("cflag", 0x01);//自动分享到QQ空间
        }

        tencent.shareToQQ(ctx.get(), bundle, uiListener);// 分享完成回调
    }

    /**
     * 分享到QQ空间
     * @param msg 分享内容
     */
    public void shareToZone(ShareMessage msg) {
        final Bundle params = new Bundle();
        // QZone always uses req_type 1 whatever msg.getType() returns, and it skips
        // setImageParams.
        params.putInt("req_type", 1);
        params.putString("title",msg.getTitle());// 标题
        params.putString("summary",msg.getDescription());// 摘要
        params.putString("targetUrl",msg.getUrl());// 内容地址
        // The image string is passed as-is in a one-element list; isSupportMessage only admits
        // QZone images that start with http.
        if(!GUtil.isEmpty(msg.getImage())){
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(msg.getImage());
            params.putStringArrayList("imageUrl", imageUrls);
        }
        tencent.shareToQzone(ctx.get(), params, uiListener);
    }

    /**
     * Shared by both share paths; it only logs the outcome, so callers of share get no result
     * back.
     */
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            DLog.d("px","onComplete");
        }

        @Override
        public void onError(UiError uiError) {
            DLog.d("px","onError");
        }

        @Override
        public void onCancel() {
            DLog.d("px","onCancel");
        }
    };


    /**
     * 图片参数统一设置函数
     * @param image 图片数据
     * @param bundle 参数
     */
    private void setImageParams(String image, Bundle bundle) {
        // An empty image leaves the bundle without any image key.
        if(GUtil.isEmpty(image)){
            return;
        }
        //图片的URL地址
        if(image.startsWith("http")){
            // Only the prefix is checked, so both http and https URLs land here.
            bundle.putString("imageUrl", image);
        }
        //图片的本地地址
        else if(image.startsWith("file://")){
            bundle.putString("imageLocalUrl", image.substring("file://".length()));
        }
        //base64
        else if(image.startsWith("data:image/")){
            // A data URI is decoded and written out as a JPEG, because the bundle only carries a
            // URL or a local path.
            Bitmap bitmap = BitmapUtil.base64ToBitmap(image);
            // Data that decodes to no picture adds no image, and the share goes on without one.
            if(bitmap == null){
                return;
            }
            // The fixed file name means each base64 share overwrites the last one, and any older
            // file is deleted first.
            String path = ctx.get().getExternalCacheDir()+"/current_shared_image.jpg";
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
            try {
                file.createNewFile();
                FileOutputStream outputStream=new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,outputStream);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On a write failure the bundle gets no image key.
                return;
            }
            // The bitmap is recycled only after the file is written, since the SDK receives the
            // path, not the bitmap.
            bitmap.recycle();
            bundle.putString("imageLocalUrl",path);
        }
    }

    /**
     * 判断是否支持该消息类型分享
     * @param msg 消息
     * @return 是否支持
     */
    @Override
    public boolean isSupportMessage(ShareMessage msg) {
        // Starts false, so chat types not listed below are rejected.
        boolean result=false;
        //QQ空间
        if(sences==SENCES_ZONE){
            if(!GUtil.isEmpty(msg.getImage())){
                result=msg.getImage().startsWith("http");
            }else if(!GUtil.isEmpty(msg.getUrl())){
                result=true;
            }
        }
        //好友
        else{
            // Types 0, 1, 2 and 4 need a URL; for example, type 1 with an empty url gives false.
            // Types 5 and 6 are always accepted.
            switch (msg.getType()){
                case 0:
                case 1:
                case 2:
                case 4:
                    result=!GUtil.isEmpty(msg.getUrl());
                    break;
                case 5:
                case 6:
                    result=true;
                    break;
            }
        }
        return result;
    }
}
