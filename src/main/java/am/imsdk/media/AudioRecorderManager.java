/*
 * Records voice messages with Android's MediaRecorder and sends them to one user or one group. A
 * singleton manager keeps a list of recorders. Each start call stops audio playback, stops every
 * existing recorder without sending, and then creates and starts one new AudioRecorder.
 * stopRecording stops the newest recorder with the caller's send flag, maximum duration and
 * listener. When sending is requested, the recorder posts a delayed check task, and
 * sendAudioMessage loads the recorded file and hands it to IMMyself or IMMyselfGroup.
 */
package am.imsdk.media;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.t.DTLog;

import android.media.MediaRecorder;
import android.os.Build;

import imsdk.data.IMMyself;
import imsdk.data.group.IMMyselfGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class AudioRecorderManager
{
	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly built
	 * manager to another thread.
	 */
	private static volatile AudioRecorderManager instance;
	/**
	 * Holds at most one recorder after either start method returns, because both clear the list
	 * before adding the new recorder.
	 */
	private ArrayList recorders;

	private AudioRecorderManager()
	{
		this.recorders = new ArrayList();
	}

	public static AudioRecorderManager getInstance()
	{
		if (instance == null)
			synchronized (AudioRecorderManager.class)
			{
				if (instance == null)
					instance = new AudioRecorderManager();
			}
		return instance;
	}

	/**
	 * Returns true only when the new recorder validated the user ID and its MediaRecorder started.
	 * On failure the list is left empty.
	 */
	public final boolean startRecordingToUser(String paramString)
	{
		// Playback is stopped before the microphone is opened.
		AudioPlayer.getInstance().stop();
		int i = this.recorders.size();
		boolean bool = false;
		if (i > 0)
		{
			DTLog.d("mAryAudioRecorders.size() > 0");
			Iterator localIterator = this.recorders.iterator();
			while (localIterator.hasNext())
				((AudioRecorder) localIterator.next()).stopRecordingInternal(
						false, 0L, null, 0L);
		}
		// Earlier recorders were already stopped with needSend false, so clearing the list drops
		// them without sending anything.
		this.recorders.clear();
		AudioRecorder localAudioRecorder = new AudioRecorder();
		if (!localAudioRecorder.startRecordingToUserInternal(paramString))
		{
			DTLog.e("!audioRecorder.startRecordingToUser(toCustomUserID) , toCustomUserID=" + paramString);
		}
		else
		{
			this.recorders.add(localAudioRecorder);
			bool = true;
		}
		return bool;
	}

	/**
	 * Same sequence as startRecordingToUser, but the new recorder targets a group ID.
	 */
	public final boolean startRecordingToGroup(String paramString)
	{
		AudioPlayer.getInstance().stop();
		int i = this.recorders.size();
		boolean bool = false;
		if (i > 0)
		{
			DTLog.d("mAryAudioRecorders.size() > 0");
			Iterator localIterator = this.recorders.iterator();
			while (localIterator.hasNext())
				((AudioRecorder) localIterator.next()).stopRecordingInternal(
						false, 0L, null, 0L);
		}
		this.recorders.clear();
		AudioRecorder localAudioRecorder = new AudioRecorder();
		if (!localAudioRecorder.startRecordingToGroupInternal(paramString))
		{
			DTLog.e("!audioRecorder.startRecordingToGroup(toGroupID) , toGroupID=" + paramString);
		}
		else
		{
			this.recorders.add(localAudioRecorder);
			bool = true;
		}
		return bool;
	}

	/**
	 * Returns false when no recorder is held, for example when stop is called twice, because the
	 * list is emptied after the first successful stop.
	 */
	public final boolean stopRecording(boolean paramBoolean,
			long paramLong1, RecordingListener paramRecordingListener,
			long paramLong2)
	{
		boolean bool = false;
		if (this.recorders.size() > 1)
		{
			DTLog.e("mAryAudioRecorders.size() > 1");
			// Only the most recent recorder is kept; older ones are stopped without sending
			for (int i = 0; i < -1 + this.recorders.size(); i++)
			{
				AudioRecorder localAudioRecorder = (AudioRecorder) this.recorders
						.get(i);
				if (!(localAudioRecorder instanceof AudioRecorder))
				{
					DTLog.e("!(audioRecorder instanceof IMAudioRecorder)");
					return bool;
				}
				localAudioRecorder.stopRecordingInternal(false, 0L,
						null, 0L);
			}
			while (this.recorders.size() > 1)
				this.recorders.remove(0);
		}
		if (this.recorders.size() != 1)
		{
			DTLog.e("mAryAudioRecorders.size() != 1");
		}
		else
		{
				AudioRecorder localAudioRecorder = (AudioRecorder) this.recorders.get(0);
				if (!(localAudioRecorder instanceof AudioRecorder))
				{
					DTLog.e("!(audioRecorder instanceof IMAudioRecorder)");
				}
				else
				{
					// Only this recorder receives the caller's send flag, duration and listener.
					bool = localAudioRecorder.stopRecordingInternal(
							paramBoolean, paramLong1,
							paramRecordingListener, paramLong2);
					this.recorders.clear();
					}
			}
		return bool;
	}

	public static abstract interface RecordingListener
	{
		public abstract void onStart();

		public abstract void onStop();

		public abstract void onSendSuccess();

		public abstract void onSendFailure();
	}

	/**
	 * One recording session. The handler tasks, the target IDs and the needSend, isOver and
	 * isSending flags decide whether and how the file is sent after recording stops.
	 */
	static final class AudioRecorder
	{
		Audio audioFile;
		MediaRecorder mediaRecorder;
		Runnable checkFileTask;
		Runnable volumeTask;
		String toCustomUserId;
		boolean needSend;
		/**
		 * Default of 10, replaced in stopRecordingInternal only by a positive caller value.
		 */
		long maxDuration;
		int readTryCount;
		long durationMs;
		String toGroupId;
		boolean isOver;
		boolean isSending;
		RecordingListener listener;
		private long lastUpdateTime;

		public AudioRecorder()
		{
			this.checkFileTask = new AudioReadyChecker(this);
			this.volumeTask = new VolumeUpdateTask(this);
			this.maxDuration = 10L;
			this.isOver = false;
			this.isSending = false;
		}

		/**
		 * Requires a legal user ID or group ID to be set already. It refuses a second start while
		 * a MediaRecorder exists.
		 */
		private boolean startMediaRecorder()
		{
			boolean bool = false;
			if ((!ParamJudge.isCustomUserIdLegal(this.toCustomUserId))
					&& (!ParamJudge.isGroupIdLegal(this.toGroupId)))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(mToCustomUserID) && !IMParamJudge.isGroupIDLegal(mToGroupID) , mToCustomUserID="
						+ this.toCustomUserId + " mToGroupID=" + this.toGroupId);
				return bool;
			}

			if (this.mediaRecorder != null)
			{
				DTLog.e("mMediaRecorder != null");
				return bool;
			}

			this.mediaRecorder = new MediaRecorder();
			// The constants follow MediaRecorder: microphone source, AMR-NB output format and
			// AMR-NB encoder. They match the "AMR_NB" label sent with the data.
			this.mediaRecorder.setAudioSource(1);
			int i = Build.VERSION.SDK_INT;
			this.mediaRecorder.setOutputFormat(3);
			this.mediaRecorder.setAudioEncoder(1);
			// The recording target is a new Audio with no data; MediaRecorder writes to its full
			// path.
			this.audioFile = AudioManager.getInstance().createAudio((byte[])null);
			this.mediaRecorder.setOutputFile(this.audioFile.getFullPath());
			this.mediaRecorder.setOnErrorListener(null);
			try
			{
				this.mediaRecorder.prepare();
			}
			catch (IllegalStateException localIllegalStateException)
			{
				localIllegalStateException.printStackTrace();
				DTLog.e("mMediaRecorder.prepare error!");
				// The recorder is released and nulled so that the mediaRecorder != null guard does
				// not block a later attempt.
				this.mediaRecorder.release();
				this.mediaRecorder = null;
				return bool;
			}
			catch (IOException localIOException)
			{
				localIOException.printStackTrace();
				DTLog.e("mMediaRecorder.prepare error!");
				this.mediaRecorder.release();
				this.mediaRecorder = null;
				return bool;
			}
			this.mediaRecorder.start();
			bool = true;
			return bool;
		}

		private boolean startRecordingToUserInternal(String paramString)
		{
			if (!ParamJudge.isCustomUserIdLegal(paramString))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID) , toCustomUserID=" + paramString);
				return false;
			}
			DTAppEnv.getHandler().postDelayed(this.volumeTask, 200L);
			// The ID must be stored before startMediaRecorder, which checks the fields rather than
			// the argument.
			this.toCustomUserId = paramString;
			return startMediaRecorder();
		}

		private boolean startRecordingToGroupInternal(String paramString)
		{
			if (!ParamJudge.isGroupIdLegal(paramString))
			{
				DTLog.e("!IMParamJudge.isGroupIDLegal(toGroupID), toGroupID=" + paramString);
				return false;
			}
			DTAppEnv.getHandler().postDelayed(this.volumeTask, 200L);
			this.toGroupId = paramString;
			return startMediaRecorder();
		}

		/**
		 * Uses audioFile and mediaRecorder, so it expects startMediaRecorder to have run. A
		 * listener passed here is kept for the send callbacks.
		 */
		public final boolean stopRecordingInternal(boolean paramBoolean,
				long paramLong1, RecordingListener paramRecordingListener,
				long paramLong2)
		{
			boolean bool = true;
			this.listener = paramRecordingListener;
			if (paramLong1 > 0L)
				this.maxDuration = paramLong1;
			// When the output file is missing, the recorder is not stopped and false is returned.
			if (!this.audioFile.existsOnDisk())
			{
				DTLog.e("!mAudio.isLocalFileExist()");
				bool = false;
			}
			else
			{
				this.needSend = paramBoolean;
				try
				{
					this.mediaRecorder.stop();
					this.mediaRecorder.release();
					this.mediaRecorder = null;
					if (!this.needSend)
					{
						// Marks the session finished without sending, so sendAudioMessage will
						// refuse to send.
						this.isOver = true;
					}
					else
					{
						// Sending is deferred 300 ms to the check task instead of happening inside
						// the stop call.
						DTAppEnv.getHandler().postDelayed(this.checkFileTask,
								300L);
					}
				}
				catch (Exception localException)
				{
					localException.printStackTrace();
					DTLog.e("mMediaRecorder.stop error!");
					// The recorder is released here only if stop threw before it was nulled.
					if (this.mediaRecorder != null)
					{
						this.mediaRecorder.release();
						this.mediaRecorder = null;
					}
					bool = false;
				}
			}
			return bool;
		}

		/**
		 * Reads the finished file into memory first. isSending is set before the call so that a
		 * repeated sendAudioMessage is rejected.
		 */
		private void sendToUser()
		{
			this.audioFile.loadFromFile();
			this.isSending = true;
			IMMyself.sendAudio(this.audioFile.getData(), this.toCustomUserId,
					this.maxDuration, "AMR_NB", this.durationMs,
					new SendOutcomeListener(this));
		}

		private void sendToGroup()
		{
			this.audioFile.loadFromFile();
			this.isSending = true;
			IMMyselfGroup.sendAudio(this.audioFile.getData(), this.toGroupId,
					this.durationMs, "AMR_NB", this.maxDuration,
					new SendOutcomeListenerB(this));
		}

		/**
		 * Sends at most once and only when needSend is set. If both IDs are legal, the user target
		 * wins.
		 */
		final void sendAudioMessage()
		{
			if ((!this.isSending) && (!this.isOver))
			{
				if (!this.needSend)
				{
					DTLog.e("!mNeedSend");
					return;
				}
				if (ParamJudge.isCustomUserIdLegal(this.toCustomUserId))
				{
					sendToUser();
					return;
				}
				if (!ParamJudge.isGroupIdLegal(this.toGroupId))
				{
					DTLog.e("!IMParamJudge.isGroupIDLegal(mToGroupID),mToGroupID=" + this.toGroupId);
					return;
				}
				sendToGroup();
				return;
			}
			DTLog.e("mIsSendingMsg || mIsOver");
		}
	}
}
