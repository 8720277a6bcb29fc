/*
 * Upgrade screen that reuses DownloadActivity's progress view. startDownload stores the type and
 * savePath that onFinish reads later. Type 1 fetches the url extra into the resource zip path, and
 * any other type fetches the model's resources_url into the APK path. On completion the zip is
 * installed and MainActivity reopened, or the APK is handed to the package installer.
 */
package com.mellatro.student.module.upgrade;

import android.content.Intent;
import android.net.Uri;

import com.lanraria.common.util.AsyncTaskExecutor;
import com.mellatro.student.MainActivity;
import com.mellatro.student.module.download.DownloadActivity;
import com.mellatro.student.module.upgrade.action.VersionManager;
import com.mellatro.student.module.upgrade.model.VersionInfo;
import com.mellatro.student.module.upgrade.model.VersionModel;

import java.io.File;
import java.io.IOException;

/**
 * 升级：type 1 下载资源包并解压后重新打开主页，type 2 下载安装包并打开安装
 */
public class VersionActivity extends DownloadActivity {

	private VersionManager versionManager;
	private int type;
	private String savePath;

	@Override
	protected void startDownload() {
		versionManager = new VersionManager(this);
		type = getIntent().getIntExtra("type", 0);
		// Any type other than 1, including 0 when the extra is missing, takes the APK branch.
		if (type == 1) {
			savePath = versionManager.getZipSavePath();
			VersionManager.download(getIntent().getStringExtra("url"), savePath, this);
		} else {
			VersionModel model = (VersionModel) getIntent().getSerializableExtra("model");
			savePath = versionManager.getApkSavePath();
			VersionManager.download(model.getResources_url(), savePath, this);
		}
	}

	@Override
	public void onFinish() {
		if (type == 1) {
			final VersionInfo info = (VersionInfo) getIntent().getSerializableExtra("info");
			// Installation runs off the UI thread; both outcomes return through runOnUiThread
			// before starting an activity or showing a toast.
			AsyncTaskExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						versionManager.installResource(new File(savePath), info);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent main = new Intent(VersionActivity.this, MainActivity.class);
								// CLEAR_TOP removes any activities stacked above an existing
								// MainActivity.
								main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(main);
								finish();
							}
						});
					} catch (IOException | IllegalArgumentException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Uses DownloadActivity's failure path: a toast, RESULT_CANCELED
								// and finish.
								onMessage("资源包解压失败");
							}
						});
					}
				}
			});
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		}
	}
}
