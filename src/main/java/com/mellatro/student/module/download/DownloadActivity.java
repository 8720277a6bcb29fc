/*
 * Progress screen for one download. onCreate finds the bar and the text, then startDownload passes
 * the url and savePath extras to VersionManager with this activity as the receiver. Subclasses
 * override startDownload to choose other sources, and either onMessage or onFinish ends the
 * activity.
 */
package com.mellatro.student.module.download;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatro.student.R;
import com.mellatro.student.module.upgrade.action.ProgressMessageReceiver;
import com.mellatro.student.module.upgrade.action.VersionManager;

/**
 * 显示下载进度：把 url 下载到 savePath，完成时 RESULT_OK，失败时 RESULT_CANCELED
 */
public class DownloadActivity extends Activity implements ProgressMessageReceiver {

	private ProgressBar progressBar;
	private TextView progressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressText = (TextView) findViewById(R.id.progress_text);
		// Views are found before the download starts, because progress callbacks write to them.
		startDownload();
	}

	protected void startDownload() {
		VersionManager.download(getIntent().getStringExtra("url"), getIntent().getStringExtra("savePath"), this);
	}

	@Override
	public void onMax(int max) {
		progressBar.setMax(max);
	}

	@Override
	public void onProgress(int progress) {
		progressBar.setProgress(progress);
		if (progressBar.getMax() > 0) {
			// Computed in long so that large totals cannot overflow: 60,000,000 of 100,000,000
			// gives 6,000,000,000 / 100,000,000 = 60%. The max check avoids dividing by zero
			// before onMax has run.
			progressText.setText(progress * 100L / progressBar.getMax() + "%");
		}
	}

	@Override
	public void onMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onFinish() {
		setResult(RESULT_OK);
		finish();
	}
}
