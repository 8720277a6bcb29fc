/*
 * Checks a server for a newer version, offers the upgrade in a dialog, and downloads and unpacks
 * resource packages on external storage. checkUpgrade and checkVersion fetch a VersionModel,
 * compare it with getCurrentVersion, which is the higher of the installed app version and the
 * unpacked resource version recorded in html/version.jrp, and hand the result to
 * handleVersionModel, which opens VersionActivity with resource or apk extras. download streams a
 * URL to a file on a background executor and reports to a ProgressMessageReceiver on the main
 * thread. installResource unpacks a zip into a per-version directory and then records that version
 * in version.jrp, so later calls to getCurrentVersion and compareWithCurrentVersion pick the new
 * package up. One shared instance holds a weak reference to the current activity, and dialogs are
 * shown only while that activity is alive and not finishing.
 */
package com.mellatro.student.module.upgrade.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanraria.common.util.AsyncTaskExecutor;
import com.lanraria.common.util.GUtil;
import com.lanraria.common.widget.CustomDialog;
import com.google.gson.Gson;
import com.mellatro.student.common.app.JingRuiApp;
import com.mellatro.student.common.config.UrlConfig;
import com.mellatro.student.common.http.HttpManager;
import com.mellatro.student.common.util.JLog;
import com.mellatro.student.common.util.Preferences;
import com.mellatro.student.module.upgrade.VersionActivity;
import com.mellatro.student.module.upgrade.model.VersionInfo;
import com.mellatro.student.module.upgrade.model.VersionModel;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新 <br>
 */
public class VersionManager {

    /**
     * Created on the first getInstance call; later calls only swap the activity it holds.
     */
    private static VersionManager instance;
    /**
     * Weak so the manager does not keep an activity alive; dialogs are built only after get()
     * returns an activity that is not finishing.
     */
    private WeakReference<Activity> mContext;
    /**
     * Set by the upgrade button; the back-key listener reads it to choose between just closing the
     * dialog and ending the process.
     */
    private boolean selectUpdata = false;
    private static final String WWW_APK_SAVE_PATH = "/html/download/jrzx.apk";
    private static final String WWW_ZIP_SAVE_PATH = "/html/download/www.zip";
    /**
     * Application context for HTTP, toasts and package lookups, so these keep working after the
     * activity is gone.
     */
    private Context appContext;
    /**
     * Root on external storage for downloads, unpacked resource packages and version.jrp.
     */
    private String localdir;

    /**
     * Returns the shared manager, rebinding it to the given activity when that differs from the
     * one held. If the old activity was collected, get() returns null, the identity check fails
     * and the new activity is stored.
     */
    public static VersionManager getInstance(Activity context) {
        if (instance == null) {
            instance = new VersionManager(context);
        } else {
            if (context == instance.mContext.get()) {
                // nothing to do
            } else {
                instance.mContext = new WeakReference<Activity>(context);
            }
        }
        return instance;
    }

    public VersionManager(Activity context) {
        mContext = new WeakReference<>(context);
        appContext = JingRuiApp.getJRApplicationContext();
        localdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mellatro/student";
    }

    /**
     * Sends a GET and acts only on a newer version: type 0 (same) and -1 (older) both pass through
     * handleVersionModel without any dialog.
     */
    public void checkUpgrade() {
        HttpManager httpManager = new HttpManager(appContext);
        httpManager.getAysn(UrlConfig.URL_CHECK_UPGRADE, new HttpManager.CallbackInterface() {
            @Override
            public void callback(String result) {
                JLog.d("px", "-------------------------------------------");
                JLog.d("px", result);
                String message = null;
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a result equal to the expected code keeps result_rows; any other code
                    // or unparsable JSON leaves message null and ends in the error toast below.
                    String resultCode = object.optString("result");
                    if ("00000000".equals(resultCode)) {
                        message = object.optJSONObject("result_rows").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (GUtil.isEmpty(message)) {
                    Toast.makeText(appContext, "服务器错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                VersionModel vm = new Gson().fromJson(message, VersionModel.class);
                VersionInfo versionInfo = getCurrentVersion();
                JLog.d("px", "current apk & local version -" + versionInfo.toString());
                // 2 means a newer app, 1 a newer fourth version part only (resource package), 0
                // the same version, -1 an older one.
                int type = vm.getUpgradeTypeIfNew(versionInfo.versionName);
                handleVersionModel(vm, type);
            }
        });
    }

    /**
     * Like checkUpgrade but sends a POST with the current version code and tells the user when
     * nothing newer exists.
     */
    public void checkVersion() {
        HttpManager httpManager = new HttpManager(appContext);
        HashMap<String, String> params = new HashMap<String, String>();
        // The code comes from getCurrentVersion, so it may be the unpacked resource's code from
        // version.jrp rather than the installed app's.
        params.put("version", getCurrentVersion().versionCode + "");
        httpManager.postAysn(UrlConfig.URL_CHECK_UPGRADE, params, new HttpManager.CallbackInterface() {
            @Override
            public void callback(String result) {
                String message = null;
                try {
                    JSONObject object = new JSONObject(result);
                    String resultCode = object.optString("result");
                    if ("00000000".equals(resultCode)) {
                        message = object.optJSONObject("result_rows").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (GUtil.isEmpty(message)) {
                    Toast.makeText(appContext, "服务器错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                VersionModel vm = new Gson().fromJson(message, VersionModel.class);
                VersionInfo versionInfo = getCurrentVersion();
                int type = vm.getUpgradeTypeIfNew(versionInfo.versionName);
                // Only type 0 shows the up-to-date dialog; -1 goes on to handleVersionModel, which
                // ignores it.
                if (type == 0) {
                    // 已经是最新版本，页面已关闭时不提示
                    if (mContext.get() != null && !mContext.get().isFinishing()) {
                        new CustomDialog.Builder(mContext.get())
                                .setMessage("已经是最新版本")
                                .setNegativeButton("返回", null)
                                .create()
                                .show();
                    }
                } else {
                    handleVersionModel(vm, type);
                }
            }
        });
    }

    /**
     * Shows a non-cancellable upgrade prompt for types 1 and 2; the button routes to
     * VersionActivity with extras that depend on the type.
     */
    private void handleVersionModel(VersionModel vm, final int type) {
        if (type != 0 && type != -1) { // 0不需要 -1 不是最新 不处理
            String message = "发现新版本" + vm.getVersion();
            // Remembers the newest offered version name even when no dialog can be shown.
            Preferences.put("newestVersionName", vm.getVersion());
            // Only the name comes from the server; the code is fixed at 1.
            final VersionInfo info = new VersionInfo(vm.getVersion(), 1);
            final VersionModel model = vm;
            // Reset for each prompt so a click on an earlier dialog does not stop the back key
            // from ending the process.
            selectUpdata = false;
            if (mContext.get() != null && !mContext.get().isFinishing()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext.get());
                builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectUpdata = true;
                        // Type 1 passes the VersionInfo and the resource URL; type 2 passes the
                        // whole model instead.
                        if (type == 1) {
                            // 资源升级
                            Intent openUpdate = new Intent(mContext.get(), VersionActivity.class);
                            openUpdate.putExtra("info", info);
                            openUpdate.putExtra("url", model.getResources_url());
                            openUpdate.putExtra("type", type);
                            mContext.get().startActivity(openUpdate);
                        } else if (type == 2) {
                            // apk升级
                            Intent openUpdate = new Intent(mContext.get(), VersionActivity.class);
                            openUpdate.putExtra("model", model);
                            openUpdate.putExtra("type", type);
                            mContext.get().startActivity(openUpdate);
                        }
                        dialog.dismiss();
                    }

                }).setMessage(message).setCancellable(false);
                CustomDialog dialog = builder.create();
                // Back dismisses the dialog, and if upgrade was not chosen the app process is
                // killed. Returning false leaves the key event unconsumed.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (!selectUpdata) {
                                // selectUpdata 为true表示点击了马上更新按钮
                                // 未点击升级时强制退出程序
                                android.os.Process.killProcess(android.os.Process.myPid()); //  杀死进程
                            }
                        }
                        return false;
                    }
                });
                dialog.show();
            }
        }
    }

    public VersionInfo getCurrentVersion() {
        VersionInfo info;
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            JLog.d("px", "内部版本" + packageInfo.versionCode + "  版本名:" + packageInfo.versionName);
            VersionInfo versionInfo = new VersionInfo(packageInfo.versionName, packageInfo.versionCode);
            VersionInfo strogeVersion = readStrogeVersion();
            // An empty stored name never counts as greater, so a missing or unreadable version.jrp
            // keeps the installed version.
            if (strogeVersion.isGreaterThan(packageInfo.versionName)) {
                versionInfo = strogeVersion;
            }
            return versionInfo;
        } catch (Exception e) {
            e.printStackTrace();
            info = new VersionInfo();
        }
        return info;
    }

    /**
     * Reads version.jrp as written by installResource: code on the first line, name on the second.
     * A missing file, read error or non-numeric code returns ("", 0).
     */
    private VersionInfo readStrogeVersion() {
        try {
            File file = new File(localdir + "/html/version.jrp");
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String vCode = br.readLine();
                String vName = br.readLine();
                br.close();
                int code = Integer.parseInt(vCode);
                JLog.d("px", "外部版本号:" + code + "    外部版本名:" + vName);
                return new VersionInfo(vName, code);
            } else {
                return new VersionInfo("", 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new VersionInfo("", 0);
    }

    /**
     * Maps a zip entry name to a file under baseDir, creating parent directories on the way.
     * Example: baseDir B and "www/js/a.js" create B/www/ and B/www/js/ and return B/www/js/a.js.
     * Names whose canonical path leaves baseDir, such as "../x", throw IllegalArgumentException.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        if (!isInsideDir(new File(baseDir + "/"), new File(baseDir + "/" + absFileName))) {
            throw new IllegalArgumentException("Entry is outside of the target dir: " + absFileName);
        }
        String[] dirs = absFileName.split("/");
        File ret = null;
        String substr = baseDir + "/";
        if (dirs.length > 1) {
            // Every part but the last is a directory; existing ones are skipped.
            for (int i = 0; i < dirs.length - 1; i++) {
                substr += dirs[i] + "/";
                File file = new File(substr);
                if (file.exists()) {
                    continue;
                }
                file.mkdirs();
                JLog.d("px_getRealFileName", "create dir = " + substr + "/" + dirs[i]);
            }
            ret = new File(substr, dirs[dirs.length - 1]);
            JLog.d("px_upZipFile", "2ret = " + ret);
        } else {
            ret = new File(baseDir, absFileName);
        }
        return ret;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
     * to the prefix so that /a/bc is not taken as inside /a/b. If a path cannot be resolved the
     * result is false, and the caller rejects the entry.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public String getZipSavePath() {
        return localdir + WWW_ZIP_SAVE_PATH;
    }

    public String getApkSavePath() {
        return localdir + WWW_APK_SAVE_PATH;
    }

    /**
     * 下载 url 到 savePath。receiver 在主线程依次收到 onMax(长度)、onProgress(已写字节)，
     * 文件完整后收到 onFinish，失败时收到 onMessage(原因)
     */
    public static void download(final String url, final String savePath, final ProgressMessageReceiver receiver) {
        // Handler on the main looper, so every receiver callback runs on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(savePath);
                // Creates the target directory, since FileOutputStream cannot create missing
                // parents.
                file.getParentFile().mkdirs();
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    // A non-2xx status goes to the IOException handler below, so it is reported
                    // like a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("服务异常 " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and that value reaches
                    // onMax unchanged.
                    final int max = (int) response.body().contentLength();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onMax(max);
                        }
                    });
                    // Both streams are closed by try-with-resources before onFinish is posted, so
                    // the file is complete when the receiver hears of it.
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int total = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            total += len;
                            // Copied to a final local for the anonymous Runnable; one progress
                            // post is made for each buffer read.
                            final int progress = total;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    receiver.onProgress(progress);
                                }
                            });
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onFinish();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes any partly written file so a failed download never leaves a
                    // truncated apk or zip at savePath.
                    file.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onMessage("下载失败，请稍后重试");
                        }
                    });
                }
            }
        });
    }

    /**
     * 把下载的资源包解压到 html/jrstudent_版本名/，并写入 html/version.jrp（版本号一行，版本名一行），
     * compareWithCurrentVersion 之后就加载新的资源包
     */
    public void installResource(File zip, VersionInfo info) throws IOException {
        // Each version unpacks into its own directory, so an older package stays intact until
        // version.jrp points elsewhere.
        String baseDir = localdir + "/html/jrstudent_" + info.versionName;
        new File(baseDir).mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // A rejected entry throws here and aborts the install before version.jrp is
                // rewritten, so the previous package stays active.
                File file = getRealFileName(baseDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, so each loop
                    // copies exactly one file.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
        // Written only after every entry is extracted, so a failure during extraction never points
        // at a half-unpacked package.
        try (FileWriter writer = new FileWriter(localdir + "/html/version.jrp")) {
            writer.write(info.versionCode + "\n" + info.versionName + "\n");
        }
    }

    public String compareWithCurrentVersion(String url) {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            VersionInfo strogeVersion = readStrogeVersion();
            if (strogeVersion.isGreaterThan(packageInfo.versionName)) {
                url = "file://" + localdir + "/html/jrstudent_" + strogeVersion.versionName + "/www/index.html";
                JLog.d("px", "试图加载地址:" + url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }
}
