/*
 * Declares a Cordova plugin that adds nothing to CordovaPlugin's default behavior.
 */
package com.mellatro.student.common.plugin;

import org.apache.cordova.CordovaPlugin;

public class FaceIdentityPlugin extends CordovaPlugin {

}
