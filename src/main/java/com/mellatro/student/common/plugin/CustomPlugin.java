/*
 * A test plugin. The do action shows a confirmation dialog, and any activity result becomes a
 * reply on the callback stored by the latest execute call. RESULT_OK replies OK with the intent's
 * data extra, or with true when there is no intent, and keeps the callback open. Every other
 * result code replies ERROR with false and closes it.
 */
package com.mellatro.student.common.plugin;

import android.app.Activity;
import android.content.Intent;

import com.lanraria.common.widget.CustomDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class CustomPlugin extends CordovaPlugin {

    private static final int REQUEST_NEXT = 125;
    private Activity context;
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Stored for every action, even unknown ones, so onActivityResult answers whichever call
        // came last.
        this.callbackContext = callbackContext;

        boolean result = false;
        if ("do".equals(action) && cordova != null) {
            result = true;

            new CustomDialog.Builder(cordova.getActivity()).setMessage("自定义插件调用成功").create()
                    .show();
        }

        return result;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        // Passes a null array; no action here reads arguments.
        return execute(action, (JSONArray) null, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PluginResult pluginResult = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                pluginResult = new PluginResult(PluginResult.Status.OK, true);
            } else {
                pluginResult = new PluginResult(PluginResult.Status.OK,
                        intent.getStringExtra("data"));
            }
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } else {
            pluginResult = new PluginResult(PluginResult.Status.ERROR, false);
            callbackContext.sendPluginResult(pluginResult);
        }

    }

}
