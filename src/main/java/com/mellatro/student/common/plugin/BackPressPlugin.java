/*
 * Hands the back key between native pages and JavaScript through static state. A page calls
 * onBackPress with a Callback. If JavaScript has sent register, it gets an OK result on its kept
 * callback and may answer with super to run the stored Callback. unRegister drops the JavaScript
 * callback, so later back presses only store the Callback.
 */
package com.mellatro.student.common.plugin;

import com.mellatro.student.common.util.JLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 监听返回键时间 参数1：register    向人脸和身份证识别功能注册返回键监听事件 参数2：super        返回向人脸和身份证识别页面返回
 */
public class BackPressPlugin extends CordovaPlugin {

  /**
   * True between register and unRegister, matching whether sCallbackContext is set.
   */
  public static boolean acceptEvent = false;
  private static CallbackContext sCallbackContext;
  private static Callback callback;


  public static void onBackPress(Callback returnback) {
    callback = returnback;
    if (sCallbackContext != null) { // 注册了返回按键则回调
      PluginResult result = new PluginResult(PluginResult.Status.OK);
      // The result is kept alive so every later back press reaches the same JavaScript callback.
      result.setKeepCallback(true);
      sCallbackContext.sendPluginResult(result);
    }

  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
      throws JSONException {
    boolean result = true;
    /**
     * 注册返回，由js讲代码传到该action
     */
    if ("register".equals(action) && cordova != null) {
      sCallbackContext = callbackContext;
      acceptEvent = true;
    }
    /**
     * 返回到js继续执行h5中的代码
     */
    else if ("super".equals(action) && cordova != null) {
      JLog.d("px", "===========super============");
      if (callback != null) {
        callback.callback();
      }
    } else if ("unRegister".equals(action) && cordova != null) {
      //取消注册：返回键不再交给页面
      sCallbackContext = null;
      acceptEvent = false;
    } else {
      result = false;
    }
    return result;
  }

  public interface Callback {

    public void callback();
  }

}
