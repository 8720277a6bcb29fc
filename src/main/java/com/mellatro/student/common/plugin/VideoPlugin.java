/*
 * Records identity videos with the system camera and lists the ones already on external storage.
 * recording builds day-folder paths for the video and its thumbnail, keeps them in fields and
 * starts the capture activity. onActivityResult then hands a thumbnail to VedioUtil and replies
 * with both paths as JSON. getVideo scans the video day folders for .mp4 files whose names contain
 * a given prefix and replies with a JSON array of path pairs. Both flows share callbackContext,
 * which each execute call replaces.
 */
package com.mellatro.student.common.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanraria.common.util.VedioUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellatro.student.common.model.IdentityVideo;
import com.mellatro.student.common.util.JLog;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 视频插件 参数1：recording 录制视频 参数2：getVideo 获取已录制的视频
 */
public class VideoPlugin extends CordovaPlugin {

  /**
   * 录制视频
   */
  private static final int RECORDING = 0;
  /**
   * 自定义请求
   */
  private static final int REQUEST_NEXT = 0x7e;

  /**
   * 获取视频
   */
  private static final int GET_VIDEO = 0x01;
  /**
   * Overwritten by every execute, so a capture result goes to the most recent call's callback.
   */
  private CallbackContext callbackContext;
  /**
   * 存放的路径
   */
  private String path;
  /**
   * 缩略图路径
   */
  private String thumpPath;

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

    boolean result = true;
    this.callbackContext = callbackContext;

    if ("recording".equals(action) && cordova != null) {
      // The CordovaArgs overload always passes null, so a recording started that way stops here
      // with an error.
      if (args == null || args.length() < 1) {
        PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "缺少前缀信息");
        callbackContext.sendPluginResult(pr);
        return result;
      }
      String certNo = null;
      try {
        // Stays null when the first argument is not an object, and recording then leaves the name
        // part of the file empty.
        certNo = args.getJSONObject(0).optString("certNo");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      recording(certNo);
    } else if ("getVideo".equals(action)) {
      //因为需要根据用户不同来筛选视频，所以需要传递参数
      String certNo = null;
      try {
        certNo = args.getJSONObject(0).optString("certNo");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      String resultPath = getVideo(certNo);
      JLog.d("px", resultPath);
      // getVideo gives "[]" when nothing matches, which still counts as success here.
      if (resultPath != null && !resultPath.trim().isEmpty()) {
        PluginResult pr = new PluginResult(PluginResult.Status.OK, resultPath);
        callbackContext.sendPluginResult(pr);
      } else {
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

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Relies on path and thumpPath, which the recording call that started this capture set.
    switch (requestCode) {
      case RECORDING:
        if (resultCode == Activity.RESULT_OK) {
          JLog.d("px", "thumpPath=" + thumpPath);
          // Takes its input from path, the file recording passed to the camera as EXTRA_OUTPUT.
          VedioUtil.saveBitmapWithName(VedioUtil.getVideoThumbnail(path), thumpPath);
          String resultStr = "{\"path\":\"file://" + path + "\",\"thumpPath\":\"file://" + thumpPath
              + "\"}";
          JLog.d("px", "json=" + resultStr);
          PluginResult pr = new PluginResult(PluginResult.Status.OK, resultStr);
          // Kept open so the same callback can take further replies.
          pr.setKeepCallback(true);
          callbackContext.sendPluginResult(pr);
          break;
        } else if (resultCode == Activity.RESULT_CANCELED) {
          PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "用户取消");
          callbackContext.sendPluginResult(pr);
          break;
        }
        // Reached for any result code other than OK or cancel, since both branches above break.
        PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "未知错误");
        callbackContext.sendPluginResult(pr);
        break;

      default:
        break;
    }
  }

  /**
   * 录制视频
   */
  public void recording(String prefix) {
    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    // 限制大小与时长
    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 750 * 1024);
    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45 * 1000);

    StringBuffer fileName = new StringBuffer();

    Date d = new Date();
    if (prefix != null) {
      SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
      String recordingDate = timeFormat.format(d);
      // The name is prefix_yyyyMMddHHmmss, built from the same Date used for the day folder, so
      // both stamps agree.
      fileName.append(prefix).append("_").append(recordingDate);
    }
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    String dateStr = dayFormat.format(d);
    // Layout: <storage>/mellatro/video/<yyyyMMdd>/<name>.mp4, with the thumbnail at the matching
    // thump path ending in .jpg; getVideo relies on this layout.
    path = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "mellatro/video/" + dateStr + "/" + fileName.toString() + ".mp4";
    thumpPath = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "mellatro/thump/" + dateStr + "/" + fileName.toString()
        + ".jpg";

    File file = new File(path);
    // The camera app writes to EXTRA_OUTPUT, so the day folder must exist first.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    Uri uri = Uri.fromFile(file);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

    //将缩略图路径存入intent中
    intent.putExtra("thumpPath", thumpPath);
    intent.putExtra("path", path);
    // Request code RECORDING routes the result to the matching case in onActivityResult.
    cordova.startActivityForResult(this, intent, RECORDING);
  }


  /**
   * 获取视频信息
   */
  private String getVideo(String prefix) {
    String path = Environment.getExternalStorageDirectory().getAbsolutePath()
        + File.separator + "mellatro/video";
    File videoRootFile = new File(path);
    String result = null;
    if (videoRootFile.exists() && videoRootFile.isDirectory()) {
      FileFilter filter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {

          // Only folders named with exactly eight digits, the yyyyMMdd form recording uses, are
          // searched.
          return pathname.isDirectory() && pathname.getName()
              .matches("\\d{8}");
        }
      };

      //获取根文件下的子文件夹
      File[] videoChildFileList = videoRootFile.listFiles(filter);
      StringBuffer resultSb = new StringBuffer("[");
      Gson gson = new Gson();
      Type type = new TypeToken<IdentityVideo>() {
      }.getType();
      if (videoChildFileList.length > 0) {
        for (File videoChildFile : videoChildFileList) {
          FileFilter mp4Filter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
              String name = pathname.getName();
              int start = name.length() - 4;
              String endName = name.substring(start);
              // A case-insensitive .mp4 ending plus the caller's prefix anywhere in the name
              // filters the list to one user's videos.
              return endName.equalsIgnoreCase(".mp4") && name.contains(prefix);
            }
          };
          File[] videoFiles = videoChildFile.listFiles(mp4Filter);

          if (videoFiles != null && videoFiles.length != 0) {
            for (File f : videoFiles) {
              String thumpPath = f.getAbsolutePath();
              // Example: .../video/D/P_T.mp4 becomes .../thump/D/P_T.jpg, mirroring how recording
              // names thumbnails.
              thumpPath = thumpPath.replace(".mp4", ".jpg");
              thumpPath = thumpPath.replace("/video/", "/thump/");
              IdentityVideo idv = new IdentityVideo(f.getAbsolutePath(),
                  thumpPath);
              String json = gson.toJson(idv, type);
              resultSb.append(json).append(",");
            }
          }
        }
        // 去掉末尾多余的逗号
        if (resultSb.charAt(resultSb.length() - 1) == ',') {
          resultSb.deleteCharAt(resultSb.length() - 1);
        }
      }
      // With no match the buffer still holds only "[", so this yields "[]".
      resultSb.append("]");
      result = resultSb.toString();
    } else {
      // A missing video root also gives an empty array, never null.
      result = "[]";
    }
    return result;
  }
}
