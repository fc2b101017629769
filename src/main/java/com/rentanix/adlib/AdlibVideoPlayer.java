/*
 * Builds its layout in code: a black FrameLayout with a full-size VideoView and a bottom-right
 * button labelled from btnText. The video from play_url starts at once. When playback ends, or
 * after an allowed back press, close runs. The button opens clk_url through an ACTION_VIEW intent
 * and leaves this screen open.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.rentanix.adlib.http.HttpFetchTask;

/** 전면 동영상 광고: play_url을 전체 화면으로 재생하고 끝나면 닫는다 */
public class AdlibVideoPlayer extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		VideoView videoView = new VideoView(this);
		layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		Button button = new Button(this);
		button.setText(getIntent().getStringExtra("btnText"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("clk_url"))));
			}
		});
		layout.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		setContentView(layout);
		// Kept in a field so onBackPressed can read the playback position.
		mVideoView = videoView;

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				close();
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("play_url")));
		videoView.start();
	}

	/** 뒤로 가기: force_time 초를 재생한 뒤에만 닫는다 */
	@Override
	public void onBackPressed() {
		// force_time is in seconds and getCurrentPosition is in milliseconds, hence the * 1000.
		// With force_time 5, back is ignored until 5000 ms have played; a missing extra defaults
		// to 0, which allows back at once.
		if (mVideoView.getCurrentPosition() >= getIntent().getIntExtra("force_time", 0) * 1000) {
			close();
		}
	}

	/** 닫으면서 본 것을 v_report_url로 보고한다 */
	private void close() {
		new HttpFetchTask().execute(getIntent().getStringExtra("v_report_url"));
		finish();
	}
}
