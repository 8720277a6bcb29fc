package com.mellatro.student.common.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lanraria.common.util.GUtil;
import com.lanraria.common.widget.CustomDialog;
import com.mellatro.student.common.config.BuildConfig;
import com.mellatro.student.common.util.JLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片插件 功能：根据图片地址返回base64编码
 */
public class ImagePlugin extends CordovaPlugin {

  private CallbackContext callbackContext;

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
    boolean result = true;
    this.callbackContext = callbackContext;

    if ("toBase64".equals(action) && cordova != null) {

      // Also reached from the CordovaArgs overload, which always passes a null array.
      if (args == null || args.length() < 1) {
        PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "缺少参数地址");
        callbackContext.sendPluginResult(pr);
        return result;
      }
      try {
        // A missing path key yields an empty string, which fails to decode and so ends in ERROR.
        String path = args.getJSONObject(0).optString("path");
        filePath2Base64(cordova.getActivity(), path);
      } catch (JSONException e) {
        e.printStackTrace();
        PluginResult pr = new PluginResult(PluginResult.Status.ERROR);
        callbackContext.sendPluginResult(pr);
      }
    } else {
      result = false;
    }
    return result;
  }

  @Override
  public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
    return execute(action, (JSONArray) null, callbackContext);
  }

  private void filePath2Base64(Context c, String path) {
    if (path.startsWith("file://")) {
      path = path.substring(7);
    }
    JLog.d("px", "path=" + path);
    // BitmapFactory returns null when the file is absent or not an image, and bitmapToBase64 then
    // returns null.
    final Bitmap bitmap = BitmapFactory.decodeFile(path);
    String base64Str = bitmapToBase64(bitmap);

    // The size is shown only in debug builds, on the UI thread: execute runs on the bridge thread.
    if (bitmap != null && BuildConfig.DEBUG) {
      cordova.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          new CustomDialog.Builder(cordova.getActivity()).setMessage(
              "宽度:" + bitmap.getWidth() + ",高度" + bitmap.getHeight())
              .create().show();
        }
      });
    }

    PluginResult pr = null;
    if (GUtil.isEmpty(base64Str)) {
      pr = new PluginResult(PluginResult.Status.ERROR);
    } else {
      // The MIME type is always jpeg because bitmapToBase64 always compresses as JPEG, whatever
      // the source format.
      pr = new PluginResult(PluginResult.Status.OK, "data:image/jpeg;base64," + base64Str);
    }
    callbackContext.sendPluginResult(pr);
  }

  /**
   * 将Bitmap转换成Base64字符串
   */
  private String bitmapToBase64(Bitmap bit) {
    ByteArrayOutputStream baos = null;
    String result = null;
    try {
      if (bit != null) {
        baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail but gives the largest string.
        bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        baos.flush();
        baos.close();
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT wraps lines, so the encoded text contains newline characters.
        result = Base64.encodeToString(bytes, Base64.DEFAULT);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (baos != null) {
          baos.flush();
          baos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

}
