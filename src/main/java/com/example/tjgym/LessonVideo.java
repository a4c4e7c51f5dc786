/*
 * Plays the video whose address arrives in the "URL" extra, with standard playback controls, and
 * closes at once with a toast when there is none.
 */
package com.example.tjgym;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * 课程视频播放，视频地址由 "URL" 传入
 */
public class LessonVideo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_video);
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("URL");
		// The text "null" is refused in the same way as an empty one.
		if (TextUtils.isEmpty(url) || url.equals("null")) {
			Toast.makeText(this, "暂无视频", Toast.LENGTH_SHORT).show();
			finish();
			// finish does not end onCreate, so this return keeps the player from being set up.
			return;
		}
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
	}
}
