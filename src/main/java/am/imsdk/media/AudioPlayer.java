/*
 * Plays the audio of a user or team chat message through one shared MediaPlayer. play checks the
 * message type and file ID, fetches the Audio from AudioManager, stops any earlier playback and
 * starts asynchronous preparation. AudioPreparedListener starts the sound once preparation is
 * done. AudioCompletionListener releases the player at the end and notifies the caller. Both
 * listeners compare their MediaPlayer against the mediaPlayer field, so callbacks from a player
 * that was replaced are ignored.
 */
package am.imsdk.media;

import am.imsdk.message.base.ChatMessageBase;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.team2.TeamMsg;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import android.media.MediaPlayer;

import java.io.IOException;

import org.json.JSONException;

public final class AudioPlayer
{
	private static volatile AudioPlayer instance;
	/**
	 * Package-private so both listener classes can read and clear them; both are null when nothing
	 * is playing.
	 */
	MediaPlayer mediaPlayer;
	MediaPlayer.OnCompletionListener completionListener;
	private Audio currentAudio;

	private AudioPlayer()
	{
	}

	/**
	 * Returns whole seconds, truncated and at least one: 2500 ms gives 2, 400 ms gives 0 and is
	 * raised to 1, and a missing durationInMilliSeconds also ends as 1. It returns 0 only when the
	 * message is not audio or has empty content.
	 */
	private static long getAudioDuration(ChatMessageBase baseMsg)
	{
		long l1 = 0L;
		if ((baseMsg instanceof UserMessage))
		{
			UserMessage localUserMessage = (UserMessage) baseMsg;
			if (localUserMessage.getUserMsgType() != UserMessage.UserMsgType.Audio)
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio , userMsg.mUserMsgType="
						+ localUserMessage.getUserMsgType());
				return l1;
			}
		}
		else
		{
			if (!(baseMsg instanceof TeamMsg))
			{
				DTLog.e("!(baseMsg instanceof IMTeamMsg)");
				return l1;
			}
			TeamMsg localTeamMsg = (TeamMsg) baseMsg;
			if (localTeamMsg.getMsgType() != TeamMsg.MsgType.Audio)
			{
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Audio , teamMsg.mTeamMsgType="
						+ localTeamMsg.getMsgType());
				return l1;
			}
		}
		// The content must be non-empty even though the duration itself comes from the extra data.
		if ((baseMsg.getContent() == null) || (baseMsg.getContent().length() == 0))
		{
			DTLog.e("baseMsg.mContent is null");
			return l1;
		}
		long l2;
		try
		{
			l2 = baseMsg.getExtraData().getLong("durationInMilliSeconds");
		}
		catch (JSONException localJSONException)
		{
			localJSONException.printStackTrace();
			DTLog.e("baseMsg.getExtraData().getLong error! baseMsg.getExtraData()=" + baseMsg.getExtraData());
			l2 = 0L;
		}
		l1 = l2 / 1000L;
		// Durations below one second are reported as one second
		if (l1 == 0L)
			l1 = 1L;
		return l1;
	}

	public static AudioPlayer getInstance()
	{
		if (instance == null)
			synchronized (AudioPlayer.class)
			{
				if (instance == null)
					instance = new AudioPlayer();
			}
		return instance;
	}

	/**
	 * Returns true once preparation has begun, not when sound is heard; any later preparation
	 * error does not change this result.
	 */
	public final boolean play(ChatMessageBase baseMsg,
			MediaPlayer.OnCompletionListener listener)
	{
		if ((baseMsg instanceof UserMessage))
		{
			UserMessage localUserMessage = (UserMessage) baseMsg;
			if (localUserMessage.getUserMsgType() != UserMessage.UserMsgType.Audio)
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio,userMsg.mUserMsgType=" + localUserMessage.getUserMsgType());
				return false;
			}
		}
		else
		{
			if (!(baseMsg instanceof TeamMsg))
			{
				DTLog.e("!(baseMsg instanceof IMTeamMsg)");
				return false;
			}
			TeamMsg localTeamMsg = (TeamMsg) baseMsg;
			if (localTeamMsg.getMsgType() != TeamMsg.MsgType.Audio)
			{
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Audio");
				return false;
			}
		}
		String str = baseMsg.getFileId();
		if (!ParamJudge.isFileIdLegal(str))
		{
			DTLog.e("!IMParamJudge.isFileIDLegal(fileID)");
			return false;
		}

		AudioManager localAudioManager = AudioManager.getInstance();
		this.currentAudio = localAudioManager.getAudio(str);
		if (this.currentAudio == null)
		{
			DTLog.e("mAudio == null");
			return false;
		}

	    // The Audio must have in-memory data, a file on disk and a non-empty buffer, even though
	    // playback reads the file path.
	    if (this.currentAudio.getData() == null)
	    {
		  DTLog.e("mAudio.mBuffer == null");
		  return false;
	    }

		if (!this.currentAudio.existsOnDisk())
		{
			DTLog.e("!mAudio.isLocalFileExist()");
			return false;
		}

		byte[] buf = this.currentAudio.getData();
		if (buf.length == 0)
		{
			DTLog.e("mAudio.mBuffer.length == 0");
			return false;
		}

		// stop throws IllegalStateException if the old player is still preparing; it is ignored
		// because the player is released straight after.
		if (this.mediaPlayer != null)
		{
			try
			{
				this.mediaPlayer.stop();
			}
			catch (IllegalStateException localIllegalStateException)
			{
			}
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		this.mediaPlayer = new MediaPlayer();
		// Replaces any earlier caller listener; the earlier player was released above, so this
		// code never notifies its listener.
		this.completionListener = listener;
		this.mediaPlayer
				.setOnCompletionListener(new AudioCompletionListener(
						this));
		this.mediaPlayer
				.setOnPreparedListener(new AudioPreparedListener(this));

		try
		{
			this.mediaPlayer.setDataSource(this.currentAudio
					.getFullPath());
			// Returns at once; the actual start happens in AudioPreparedListener.
			this.mediaPlayer.prepareAsync();
			return true;
		}
		catch (IllegalArgumentException localIllegalArgumentException)
		{
			localIllegalArgumentException.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + this.currentAudio.getFullPath());
			this.mediaPlayer.release();
		}
		catch (SecurityException localSecurityException)
		{
			localSecurityException.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + this.currentAudio.getFullPath());
			this.mediaPlayer.release();
		}
		catch (IllegalStateException localIllegalStateException)
		{
			localIllegalStateException.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + this.currentAudio.getFullPath());
			this.mediaPlayer.release();
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
			DTLog.e("mMediaPlayer.setDataSource error! dataSource=" + this.currentAudio.getFullPath());
			this.mediaPlayer.release();
		}
		return false;
	}

	public final void stop()
	{
		if (this.mediaPlayer != null)
		{
			try
			{
				this.mediaPlayer.stop();
			}
			catch (IllegalStateException localIllegalStateException)
			{
			}
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			// Clearing the listener keeps the caller from being told about a playback it stopped
			// itself.
			this.completionListener = null;
		}
	}
}
