package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import am.imsdk.audio2.Audio;
import am.imsdk.cmd.CommandType;
import am.imsdk.media.AudioRecorderManager;
import am.imsdk.t.DTTool;
import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Drives the SDK's one session of this process against the IM stand-in. */
public final class ImSession {
	public static final String APP_KEY = "tjgym0123456789abcdef012";

	private ImSession() {
	}

	/** What an action or progress listener was told: "ok" or the failure text. */
	public static final class Outcome
			implements IMMyself.OnActionListener, IMMyself.OnActionProgressListener, IMSDK.OnActionProgressListener {
		public volatile String result;

		@Override
		public void onSuccess() {
			result = "ok";
		}

		@Override
		public void onProgress(double progress) {
		}

		@Override
		public void onFailure(String errorMsg) {
			result = errorMsg;
		}
	}

	/** Points the SDK at the IM stand-in. */
	public static void init() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		StandIns.imSettings(app);
		IMSDK.init(app, APP_KEY);
	}

	/** Runs an action and waits for what its listener is told. */
	public static String call(Consumer<Outcome> action) throws Exception {
		Outcome outcome = new Outcome();
		action.accept(outcome);
		StandIns.waitFor(() -> outcome.result != null);
		return outcome.result;
	}

	/** Registers a new account named prefix + a unique number; returns its custom user id. */
	public static String register(String prefix) throws Exception {
		String customUserID = prefix + System.nanoTime();
		assertTrue(IMMyself.setCustomUserID(customUserID));
		assertTrue(IMMyself.setPassword("secret1"));
		assertEquals("ok", call(outcome -> IMMyself.register(10, outcome)));
		return customUserID;
	}

	/** Logs the account in (password "secret1"), registering it first if register is set; the SDK's login sync starts. */
	public static void logIn(String customUserID, boolean register) throws Exception {
		assertTrue(IMMyself.setCustomUserID(customUserID));
		assertTrue(IMMyself.setPassword("secret1"));
		if (register) {
			assertEquals("ok", call(outcome -> IMMyself.register(10, outcome)));
		}
		assertEquals("ok", call(outcome -> IMMyself.login(10, outcome)));
	}

	/**
	 * Logs the account in (password "secret1") on another device: a connection of the test's own to
	 * the IM stand-in, beside the SDK's one session.
	 */
	public static Socket logInElsewhere(String customUserID) throws Exception {
		Socket device = new Socket("127.0.0.1", StandIns.im().getPort());
		send(device, CommandType.IM_CMD_USER_PURE, new JSONObject().put("login", 1).put("cid", customUserID)
				.put("password", DTTool.getMD5String("secret1")));
		return device;
	}

	/** Sends a request in the SDK's frame (24-byte header, JSON body) from another device. */
	public static void send(Socket device, CommandType type, JSONObject body) throws IOException {
		byte[] json = body.toString().getBytes(StandardCharsets.UTF_8);
		device.getOutputStream().write(ByteBuffer.allocate(24 + json.length).putShort((short) (24 + json.length))
				.putShort((short) type.getValue()).put(new byte[20]).put(json).array());
	}

	/** Writes the sound a microphone would give the recording under way into the file it records to. */
	public static void speak(byte[] sound) throws Exception {
		Field recorders = AudioRecorderManager.class.getDeclaredField("recorders");
		recorders.setAccessible(true);
		Object recorder = ((List<?>) recorders.get(AudioRecorderManager.getInstance())).get(0);
		Field audioFile = recorder.getClass().getDeclaredField("audioFile");
		audioFile.setAccessible(true);
		Files.write(Paths.get(((Audio) audioFile.get(recorder)).getFullPath()), sound);
	}
}
