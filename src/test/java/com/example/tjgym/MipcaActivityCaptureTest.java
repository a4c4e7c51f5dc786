/*
 * Checks that the capture screen decodes a QR code from a camera frame and returns it as its
 * result. A QR code is drawn into a greyscale frame and handed to CameraManager. The surface
 * callbacks are then fired by hand, and the test waits until the screen finishes with RESULT_OK,
 * the decoded text and the classid it was started with.
 */
package com.example.tjgym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	/**
	 * CameraManager.get() returns shared state, so the frame is cleared after each test and never
	 * reaches another one.
	 */
	@After
	public void noFrame() {
		CameraManager.get().setFrame(null, 0, 0);
	}

	@Test
	public void aCheckInCodeInFrontOfTheCameraComesBackWithItsKind() throws Exception {
		BitMatrix code = new QRCodeWriter().encode("venue:482910", BarcodeFormat.QR_CODE, 200, 200);
		byte[] frame = new byte[200 * 200];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				// One byte per pixel, row by row: dark modules become 0 and light ones 255, so
				// pixel (x, y) sits at y * 200 + x.
				frame[y * 200 + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		CameraManager.get().setFrame(frame, 200, 200);

		Intent start = new Intent().putExtra("classid", "venue");
		ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class, start).setup();
		final MipcaActivityCapture scanner = controller.get();
		assertFalse(scanner.isFinishing());
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder never creates a surface by itself. surfaceCreated is
		// therefore called on every registered callback to set off what the scanner does once its
		// preview surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		StandIns.waitFor(scanner::isFinishing);

		ShadowActivity shadow = shadowOf(scanner);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("venue:482910", shadow.getResultIntent().getStringExtra("result"));
		assertEquals("venue", shadow.getResultIntent().getStringExtra("classid"));
	}
}
