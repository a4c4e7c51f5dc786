/*
 * Scans a QR code from the camera preview and returns its text as the activity result, together
 * with the classid extra passed through. The camera opens once the preview surface exists: at once
 * in onResume, or later in surfaceCreated. Frames are decoded one at a time on a "decode"
 * HandlerThread; each frame either ends the scan through the main handler or asks CameraManager
 * for the next frame. onPause stops this loop and closes the camera.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码扫描（签到验证），classid：venue 场馆，activity 活动
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {
	private String classid;
	/**
	 * True while the preview surface exists; onResume uses it to decide whether it must wait for
	 * surfaceCreated.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Configured in onCreate, then used only on the single decode thread, one frame at a time.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleDecode((Result) msg.obj);
				break;
			case R.id.decode_failed:
				// 这一帧没有识别出二维码，继续取下一帧
				if (decodeHandler != null) {
					// onPause may null decodeHandler before a failure sent by the decode thread is
					// handled here; in that case no further frame is requested.
					CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		classid = getIntent().getStringExtra("classid");
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		ImageButton back = (ImageButton) findViewById(R.id.button_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		CameraManager.get().closeDriver();
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		// onResume and surfaceCreated can both reach this point; the guard keeps the camera from
		// being opened twice.
		if (decodeThread != null) {
			return;
		}
		if (!CameraManager.get().openDriver(holder)) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// 在解码线程里识别一帧，结果交回主线程
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != R.id.decode) {
					return;
				}
				int width = msg.arg1, height = msg.arg2;
				// The whole frame is read without cropping, using the values the message carries:
				// arg1 is the width, arg2 the height, and obj the bytes.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, width, height, 0, 0,
						width, height, false);
				Result result = null;
				try {
					result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
				} finally {
					// reset clears the reader's per-decode state whether the frame decoded or
					// threw.
					reader.reset();
				}
				if (result != null) {
					handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
				} else {
					handler.sendEmptyMessage(R.id.decode_failed);
				}
			}
		};
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
	}

	/**
	 * 识别成功：返回扫到的内容和 classid
	 */
	private void handleDecode(Result result) {
		String text = result.getText();
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		data.putExtra("result", text);
		// classid is returned exactly as received, and is null when the caller gave none.
		data.putExtra("classid", classid);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the next onResume then waits for surfaceCreated again.
		hasSurface = false;
	}
}
