/*
 * Sends pictures and audio between two accounts through the SDK and the StandIns file server,
 * uploads and fetches a main photo, and checks the emoticon download at login. A send test logs
 * both accounts in, sends as the sender and waits for the Outcome. It then deletes the sender's
 * cached file, logs the receiver back in and waits for the file to arrive through a listener or
 * the chat history. The emoticon tests read the files the SDK writes under the app's expression
 * folder.
 */
package imsdk.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.ImSession.logIn;

import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imsdk.data.mainphoto.IMMyselfMainPhoto;
import imsdk.data.mainphoto.IMSDKMainPhoto;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ImSession;
import testsupport.ImSession.Outcome;
import testsupport.StandIns;

/**
 * The jobs that move files through the IM stand-in's file server. One process holds one SDK session and one
 * file cache, so a receiver logs in after the sender, and the sender's cached copy is dropped first as the
 * receiver's own device would not have it.
 */
@RunWith(RobolectricTestRunner.class)
public class IMMyselfFilesTest {
	private Context app;

	@Before
	public void initWithStandIns() throws Exception {
		// This is set before each test, since Robolectric gives each test a new application.
		app = RuntimeEnvironment.getApplication();
		StandIns.files();
		ImSession.init();
	}

	/**
	 * Builds a solid-color ARGB_8888 bitmap of the given size, so the receiver's width and height
	 * can be checked.
	 */
	private static Bitmap picture(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void bitmapReachesThePeer() throws Exception {
		String sender = "sender" + System.nanoTime(), receiver = "receiver" + System.nanoTime();
		logIn(receiver, true);
		logIn(sender, true);
		Outcome sent = new Outcome();
		// Sends a 40 by 30 picture with a 10 second timeout. Outcome.result turns from null to the
		// result text.
		IMMyself.sendBitmap(picture(40, 30, Color.BLUE), receiver, 10, sent);
		StandIns.waitFor(() -> sent.result != null);
		assertEquals("ok", sent.result);
		// The file id is read from entry 0 of the sender's history with the receiver.
		String fileID = IMMyselfLocalChatMessageHistory.getChatMessage(receiver, 0).getFileId();
		ImageCache.getInstance().getPhoto(fileID).deleteFromDisk();

		Bitmap[] received = new Bitmap[1];
		String[] from = new String[1];
		IMMyself.setOnReceiveBitmapListener(new IMMyself.OnReceiveBitmapListener() {
			@Override
			public void onReceiveBitmapMessage(String customUserID, String fileID, long timeStamp) {
			}

			@Override
			public void onReceiveBitmapProgress(double progress, String customUserID, String fileID, long timeStamp) {
			}

			@Override
			public void onReceiveBitmap(Bitmap bitmap, String fileName, String customUserID, long timeStamp) {
				from[0] = customUserID;
				received[0] = bitmap;
			}
		});
		logIn(receiver, false);
		StandIns.waitFor(() -> received[0] != null);
		assertEquals(sender, from[0]);
		assertEquals(40, received[0].getWidth());
		assertEquals(30, received[0].getHeight());
		// The cache copy deleted above is on disk again, so the receiver downloaded it.
		assertTrue(ImageCache.getInstance().getPhoto(fileID).existsOnDisk());
	}

	@Test
	public void audioReachesThePeer() throws Exception {
		String sender = "sender" + System.nanoTime(), receiver = "receiver" + System.nanoTime();
		logIn(receiver, true);
		logIn(sender, true);
		// These exact bytes are compared after download. The format name and a 1500 ms duration
		// are passed along with them.
		byte[] audio = "#!AMR\n one and a half seconds of speech".getBytes("UTF-8");
		Outcome sent = new Outcome();
		IMMyself.sendAudio(audio, receiver, 10, "AMR_NB", 1500, sent);
		StandIns.waitFor(() -> sent.result != null);
		assertEquals("ok", sent.result);
		String fileID = IMMyselfLocalChatMessageHistory.getChatMessage(receiver, 0).getFileId();
		AudioManager.getInstance().getAudio(fileID).deleteFromDisk();

		logIn(receiver, false);
		// The receiver's history with the sender gains an entry once the audio message arrives.
		StandIns.waitFor(() -> IMMyselfLocalChatMessageHistory.getChatMessage(sender, 0) != null);
		IMChatMessage message = IMMyselfLocalChatMessageHistory.getChatMessage(sender, 0);
		assertTrue(message.isReceivedMessage());
		assertEquals(fileID, message.getFileId());
		// getData returns the downloaded bytes, which must equal the bytes sent.
		assertArrayEquals(audio, AudioManager.getInstance().getAudio(fileID).getData());
	}

	@Test
	public void recordedAudioIsReportedSent() throws Exception {
		String sender = "sender" + System.nanoTime(), receiver = "receiver" + System.nanoTime();
		logIn(receiver, true);
		logIn(sender, true);
		assertTrue(IMMyself.startRecording(receiver));
		// ImSession.speak supplies the recorded bytes between startRecording and stopRecording.
		ImSession.speak("#!AMR\n a short voice note".getBytes("UTF-8"));
		assertEquals("ok", ImSession.call(o -> IMMyself.stopRecording(true, 10, o)));
	}

	/**
	 * Another account reads the owner's photo file id from the owner's info on the IM stand-in (the thumbnail
	 * itself comes from this process's cache, which the upload filled) and downloads the photo scaled by the
	 * file server.
	 */
	@Test
	public void mainPhotoUploadedIsFetchedByAnother() throws Exception {
		String owner = "owner" + System.nanoTime(), viewer = "viewer" + System.nanoTime();
		logIn(owner, true);
		Outcome uploaded = new Outcome();
		IMMyselfMainPhoto.upload(picture(60, 40, Color.GREEN), uploaded);
		StandIns.waitFor(() -> uploaded.result != null);
		assertEquals("ok", uploaded.result);
		// This is the file id the upload recorded for the owner, compared below with the one the
		// viewer reads.
		String fileID = IMSDKMainPhoto.getFileID(owner);

		logIn(viewer, true);
		Bitmap[] fetched = new Bitmap[2];
		// The photo is requested for a 30 by 30 box, and only its arrival is checked.
		IMSDKMainPhoto.request(owner, 30, 30, new IMSDKMainPhoto.OnBitmapRequestProgressListener() {
			@Override
			public void onProgress(double progress) {
			}

			@Override
			public void onSuccess(Bitmap mainPhotoBitmap, byte[] mainPhotoBytes) {
				fetched[0] = mainPhotoBitmap;
			}

			@Override
			public void onFailure(String error) {
				throw new AssertionError(error);
			}
		});
		StandIns.waitFor(() -> fetched[0] != null);
		// The viewer sees the same file id that the owner uploaded.
		assertEquals(fileID, IMSDKMainPhoto.getFileID(owner));
		IMSDKMainPhoto.downloadImage(fileID, 30, 30, new IMSDKMainPhoto.onDownloadImageListener() {
			@Override
			public void onProgress(double progress) {
			}

			@Override
			public void onSuccess(String fileID, Bitmap bitmap) {
				fetched[1] = bitmap;
			}

			@Override
			public void onFailure(int errno, String errmsg) {
				throw new AssertionError(errmsg);
			}
		});
		StandIns.waitFor(() -> fetched[1] != null);
		assertEquals(30, fetched[1].getWidth());
		// The server fits 60 by 40 into 30 by 30 and keeps the aspect ratio: a factor of 0.5 gives
		// 30 by 20.
		assertEquals(20, fetched[1].getHeight());
		// The full-size photo held for the owner keeps its width of 60.
		assertEquals(60, IMSDKMainPhoto.get(owner).getWidth());
	}

	@Test
	public void emoticonsArriveAfterLogin() throws Exception {
		String member = "member" + System.nanoTime();
		logIn(member, true);
		File expressions = new File(app.getFilesDir(), "expression");
		// The test waits for at least 62 files, the full set it expects.
		StandIns.waitFor(() -> expressions.list() != null && expressions.list().length >= 62);
		assertNotNull(imsdk.expression.ExpressionLoader.getGifFirstFrame("face01png"));
	}

	/** face01png can't be created (its name is a link into a folder that isn't there); the files after it still come whole. */
	@Test
	public void emoticonsAfterOneThatCannotBeSavedArriveWhole() throws Exception {
		File expressions = new File(app.getFilesDir(), "expression");
		expressions.mkdirs();
		// A link into a missing folder makes writing face01png fail, while the files after it must
		// still be saved.
		Files.createSymbolicLink(new File(expressions, "face01png").toPath(), new File(expressions, "gone/face01png").toPath());
		logIn("member" + System.nanoTime(), true);
		// Waits until the SDK has set the gifLoaded preference to true.
		StandIns.waitFor(() -> app.getSharedPreferences("gifLoaded", Context.MODE_PRIVATE).getBoolean("gifLoaded", false));
		Bitmap face02 = imsdk.expression.ExpressionLoader.getGifFirstFrame("face02png");
		assertNotNull(face02);
		// The first pixel must match the color the test expects for face02png: hue 2/62,
		// saturation 0.6, brightness 0.95. A file that did not come whole would not give this
		// pixel.
		assertEquals(java.awt.Color.HSBtoRGB(2 / 62f, 0.6f, 0.95f), face02.getPixel(0, 0));
	}
}
