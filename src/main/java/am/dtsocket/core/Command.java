/*
 * Represents one request sent over the DTSocket connection: a subclass sets cmdType and fills
 * sendJson, getSendBuffer frames it into a 24-byte binary header followed by UTF-8 JSON, and
 * send/sendOrRetry hand it to the shared DTSocket or queue a ResendTask. Results come back through
 * the RecvTask, NoRecvTask, SendFailedTask, FinishTask and TimeoutFailTask runnables. These call
 * failureListener when it is set, and otherwise the overridable onRecvError, onSendFailed or
 * onNoReply hooks. The token written when the buffer is filled lets RecvTask and FinishTask drop
 * results that belong to an earlier heartbeat.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;
import am.dtsocket.core.app.env.DTAppEnv;

import java.io.UnsupportedEncodingException;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Command {

	public enum ErrorType {
		SendFailed(1),
		NoRecv(2),
		RecvError(3);

		private final int code;

		ErrorType(int code) {
			this.code = code;
		}

		private int getCode() {
			return code;
		}
	}

	public interface FailureListener {
		void onCommonFailed(ErrorType errorType, long errorCode, JSONObject errorJsonObject);
	}

	public interface StateListener {
		void onStateA();

		void onStateB();

		void onStateC();

		void onStateD();

		void onStateE();

		void onStateF();

		void onStateG();

		void onStateH();

		void onStateI();

		void onStateJ();
	}

	public interface RecvListener {
		void onRecvEnd(JSONObject jsonObject) throws JSONException;
	}

	/**
	 * RecvTask calls this after onRecvData on a successful reply, with the same parsed object,
	 * which is null when the reply had no JSON text.
	 */
	public RecvListener recvListener;
	/**
	 * When set, this replaces the onRecvError, onSendFailed and onNoReply hooks: the tasks call
	 * onCommonFailed with the matching ErrorType instead.
	 */
	public FailureListener failureListener;
	public StateListener timeoutListener;
	public StateListener disconnectListener;
	public StateListener reconnectListener;
	public StateListener connectListener = null;

	/**
	 * Shared by all commands; each constructor pre-increments it, so the first serial is 1.
	 */
	private static int commandCounter = 0;

	private int flags;
	private long pendingTime;
	private int version;
	private int serial;

	private int length;
	private long timestamp;
	private long token;

	protected int cmdType;
	protected JSONObject sendJson;
	private String sendJsonString;
	private String extra;

	private Observer observer = null;
	private byte[] sendBuffer = null;
	private long startTime;// 开始发送的时间点

	/**
	 * The timestamp read here is read again in fillBuffer, so the header carries the value at
	 * framing time.
	 */
	public Command() {
		sendJson = new JSONObject();
		sendBuffer = null;
		version = 0x1;
		timeoutInterval = 10;
		timestamp = DTSocket.getInstance().getLastPingTime();
		serial = ++Command.commandCounter;
	}

	private void applyTimeout(long t_timeout) {
		timeoutInterval = t_timeout;
		sendOrRetry();
	}

	public final int getCmdType() {
		return cmdType;
	}

	private int getVersion() {
		return version;
	}

	private long getTimestamp() {
		return timestamp;
	}

	private long getReservedTime() {
		return 0;
	}

	private long getReservedValue() {
		return 0;
	}

	private String getReservedText() {
		return null;
	}

	private static boolean isReserved() {
		return false;
	}

	// 虚方法 , 用于 发送数据 。 使用之前 , 必须 重载这个方法 , 不允许调用 父方法
	public abstract void initSendJsonObject() throws JSONException;

	/**
	 * Only the low 16 bits reach the header, so serial 65537 is sent as 0x0001.
	 */
	final public int getSerial() {
		return serial;
	}

	/**
	 * Set from the socket's last heartbeat time when the buffer is filled, and 0 before that.
	 * RecvTask and FinishTask compare it with the client's lastHeartbeatTime and discard results
	 * whose token no longer matches.
	 */
	final public long getToken() {
		return token;
	}

	public final int getLength() {
		return length;
	}

	public final String getSendJsonString() {
		return sendJsonString;
	}

	/**
	 * Returns the total frame length, or 0 when the buffer is null, cmdType is unset, encoding
	 * fails or the JSON is longer than 2024 bytes. initSendJsonObject runs first so the subclass
	 * can fill sendJson; if it throws, the frame is the 24-byte header with an empty body.
	 */
	final private int fillBuffer(byte[] buffer) {
		int jsonLength = 0;
		if (buffer == null) {
			DTLog.e("buffer == null");
			return 0;
		} else if (cmdType == 0) {
			DTLog.e("mCmdTypeValue == 0 , this.getClass().getSimpleName()=" + this.getClass().getSimpleName());
			return 0;
		}

		try {
			initSendJsonObject();
			sendJsonString = sendJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("initSendJsonObject error! mSendJsonObject=" + sendJson);
			sendJsonString = "";
		} // end try

		if (cmdType == 0) {
			DTLog.e("mCmdTypeValue == 0");
			return 0;
		} // end if

		// These two bytes still hold the previous length; they are written again after the body is
		// appended, once the total is known.
		buffer[0] = (byte) (length >> 8);
		buffer[1] = (byte) (length);

		buffer[2] = (byte) (cmdType >> 8);
		buffer[3] = (byte) (cmdType);

		buffer[4] = (byte) (version >> 8);
		buffer[5] = (byte) (version);

		buffer[6] = (byte) (serial >> 8);
		buffer[7] = (byte) (serial);

		timestamp = DTSocket.getInstance().getLastPingTime();

		// Only the low 32 bits of the ping time are written, big-endian.
		buffer[8] = (byte) (timestamp >> 24);
		buffer[9] = (byte) (timestamp >> 16);
		buffer[10] = (byte) (timestamp >> 8);
		buffer[11] = (byte) (timestamp);

		token = DTSocket.getInstance().getLastHeartbeatTime();

		buffer[12] = (byte) (token >> 56);
		buffer[13] = (byte) (token >> 48);
		buffer[14] = (byte) (token >> 40);
		buffer[15] = (byte) (token >> 32);
		buffer[16] = (byte) (token >> 24);
		buffer[17] = (byte) (token >> 16);
		buffer[18] = (byte) (token >> 8);
		buffer[19] = (byte) (token);

		// reserved
		buffer[20] = (byte) (0);
		buffer[21] = (byte) (0);
		buffer[22] = (byte) (0);
		buffer[23] = (byte) (0);
		// The header is always 24 bytes, and the JSON body starts at offset 24.
		length = 24;

		if (sendJsonString != null) {
			byte[] jsonBuf = null;
			try {
				jsonBuf = sendJsonString.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DTLog.e("UnsupportedEncodingException error! mSendJson=" + sendJsonString + "\n" + e.toString());
				return 0;
			}

			// 24 header bytes plus at most 2024 body bytes keep the frame within 2048 bytes.
			if (jsonBuf.length > (2048 - 24)) {
				DTLog.e("jsonBuf.length > 2048 - 24");
				return 0;
			}

			for (int i = 0; i < jsonBuf.length; i++) {
				buffer[24 + i] = jsonBuf[i];
			} // end for
			length += jsonBuf.length;
		}

		// This is the big-endian total length; a body of "{}" gives 26, written as 0x00 0x1A.
		buffer[0] = (byte) (length >> 8);
		buffer[1] = (byte) (length);

		return length;
	}

	/**
	 * The buffer is built once and cached, so later changes to sendJson are not sent. A failed fill
	 * is not cached and returns null.
	 */
	final public byte[] getSendBuffer() {
		if (sendBuffer != null) {
			return sendBuffer;
		} // end if

		// Sized for the largest frame fillBuffer accepts (24 + 2024 bytes).
		sendBuffer = new byte[2050];
		if (fillBuffer(sendBuffer) == 0) {
			sendBuffer = null;
			return null;
		} // end if
		return sendBuffer;
	}

	/**
	 * RecvTask calls this for a successful reply; jsonObject is null when the reply carried no
	 * JSON text.
	 */
	public void onRecvData(JSONObject jsonObject) throws JSONException {
	}

	/**
	 * Default hook for a reply with errorCode > 0 when no failureListener is set; it only logs.
	 */
	public void onRecvError(long errorCode, JSONObject errorJsonObject) {
		DTLog.e("onRecvError ! errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
	}

	public void onSendFailed() {

	}

	public void onNoReply() {

	}

	/** 超时时间 。 单位 是 秒 */
	private long timeoutInterval;

	public final void setTimeoutInterval(long timeoutInterval) {
		this.timeoutInterval = timeoutInterval;
	}

	public final long getTimeoutInterval() {
		return timeoutInterval;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void send() {
		sendOrRetry();
	}

	// 判断是否超时时 , 把已发过的消息重新发送
	public final void sendOrRetry() {
		// A zero interval means the command is neither sent nor failed.
		if (timeoutInterval == 0) {
			DTLog.e("mTimeoutInterval == 0");
			return;
		} // end if

		// 如果开始时间不为 0 ,
		// 且 当前时间 到 开始时间 大于 超时时间
		// 表示超时了
		if ((startTime != 0) && ((System.currentTimeMillis() - (startTime * 1000)) > (timeoutInterval * 1000))) {
			// With a listener, TimeoutFailTask reports SendFailed with a null JSON object;
			// otherwise TimeoutTask handles the timeout.
			if (failureListener != null) {
				DTAppEnv.postDelayed(0, new TimeoutFailTask(this));
			} else {
				DTAppEnv.postDelayed(0, new TimeoutTask(this));
			}
		} else {
			if (startTime == 0) {
				startTime = System.currentTimeMillis() / 1000;
			} // end if

			if (DTSocket.getInstance().getStatus() == DTSocket.DTSocketStatus.Connected) {
				DTSocket.getInstance().sendCommand(this);
			} else {
				// While not connected, the command goes to a ResendTask posted with delay 1
				// instead of being sent.
				DTAppEnv.postDelayed(1, new ResendTask(this));
			} // end if
		} // end if
	}
}
