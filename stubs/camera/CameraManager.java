package camera;

import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * Stand-in for the phone's camera, a device this host has none of. It opens no camera and shows no preview: each
 * frame the scanner asks for is the one a test has handed it (a luminance plane and its size), or none at all.
 */
public final class CameraManager {
	private static final CameraManager INSTANCE = new CameraManager();
	private byte[] frame;
	private int width, height;
	private boolean open;

	public static CameraManager get() {
		return INSTANCE;
	}

	/** The picture the lens would see from now on; null for none. */
	public synchronized void setFrame(byte[] luminance, int width, int height) {
		this.frame = luminance;
		this.width = width;
		this.height = height;
	}

	public synchronized boolean openDriver(SurfaceHolder holder) {
		open = true;
		return true;
	}

	public synchronized void closeDriver() {
		open = false;
	}

	/** Sends the current frame to handler as message (arg1 width, arg2 height, obj the plane), or nothing. */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (open && frame != null && handler != null) {
			handler.obtainMessage(message, width, height, frame).sendToTarget();
		}
	}
}
