/*
 * Completes the receipt of an audio message once a download action finishes. It acknowledges the
 * message and stores it if it is not already on disk. It then moves the matching Audio entry over
 * to the download's file id and gives it the downloaded bytes. The message, the Audio and the
 * download task are held together so that onActionDoneEnd can run later with no arguments.
 * IMReceiveAudio is posted only when the save succeeds and the ids match.
 */
package am.imsdk.audio;

import am.imsdk.action.Action;
import am.imsdk.file.transfer.FileDownloadTask;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

final class AudioReceiveListener implements Action.DoneEndListener{
    private AudioMsgHandler owner;
    private final UserMessage message;
	private final Audio audio;
	private final FileDownloadTask config;

    AudioReceiveListener(AudioMsgHandler owner, UserMessage message, Audio audio, FileDownloadTask config){
        this.owner = owner;
		this.message = message;
		this.audio = audio;
		this.config = config;
	}
	
	@Override
	public final void onActionDoneEnd(){

		// When the message already exists on disk, only the ack is sent: no audio is renamed and
		// no notification is posted.
		if (this.message.existsOnDisk()){
			AudioMsgHandler.sendAck(this.message);
		}else{
			AudioMsgHandler.sendAck(this.message);
			if(!this.message.saveToFile()){
				AudioMsgHandler.sendAck(this.message);
				DTLog.w("!userMsg.saveFile()");
			}else{
				// The rename relies on the audio's directory path being equal to the message's
				// file id. On a mismatch it only logs, and the audio, the conversation and any
				// listeners are left untouched.
				if(!this.audio.buildDirPath().equals(this.message.getFileId())){
					DTLog.w("!audio.mFileID.equals(userMsg.getFileID())" +
							",audio.mFileID=" + this.audio.buildDirPath() + "userMsg.getFileID()=" + this.message.getFileId());
				}else{
					// The rename reads buildDirPath() before setAudioID gives the Audio the
					// download's fileId; after that the downloaded buffer is attached and written
					// out.
					AudioManager.getInstance().renameAudio(this.audio.buildDirPath(), this.config.fileId);
					this.audio.setAudioID(this.config.fileId);
					this.audio.setData(this.config.buffer);
					this.audio.saveToFile();
					
					AudioMsgHandler.updateConversation(this.message);
					DTNotificationCenter.getInstance().postNotification("IMReceiveAudio", this.message);
				}
			}
		}
	}
}
