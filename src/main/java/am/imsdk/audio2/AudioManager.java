/*
 * Keeps one process-wide map from audio ID to Audio, so each ID resolves to one shared object.
 * getAudio loads an entry on first request, createAudio picks the lowest unused numeric ID, and
 * renameAudio moves an entry to a new key.
 */
package am.imsdk.audio2;

import am.imsdk.t.DTLog;

import java.util.HashMap;

public final class AudioManager {

	private HashMap audios;

	private AudioManager() {
		audios = new HashMap();
	}

	public final Audio getAudio(String audioID) {
		Audio ia = (Audio)audios.get(audioID);
		if (ia != null) {
			if (!(ia instanceof Audio)) {
				DTLog.e("!(audio instanceof IMAudio)");
				return null;
			}
		} else {
			ia = new Audio();
			ia.setAudioID(audioID);
			// The Audio is cached even when no file exists; its data then stays null.
			ia.loadFromFile();
			audios.put(audioID, ia);
		}

		return ia;
	}

	//为录音数据分配一个磁盘上尚不存在的audioID
	public final Audio createAudio(byte[] data) {
		Audio ia = new Audio();
		String audioID = null;
		// Probes "0", "1", "2"... until a name has no file and no cached record, giving the lowest
		// free numeric ID.
		for (int i = 0; i < 100000000; i++) {
			audioID = new StringBuilder(String.valueOf(i)).toString();
			ia.setAudioID(audioID);
			if (!ia.existsOnDisk() && audios.get(audioID) == null) {
				break;
			}
		}
		// Repeats the check because the loop can also end without finding a free ID; in that case
		// the data is not attached and nothing is registered.
		if (!ia.existsOnDisk() && audios.get(audioID) == null) {
			ia.setData(data);

			audios.put(audioID, ia);
		}

		return ia;
	}

	public final void renameAudio(String oldAudioID, String newAudioID) {
		Audio ia = (Audio)audios.get(oldAudioID);
		if (ia != null) {
			// The old key stays in the map with a null value, so a later getAudio(oldAudioID)
			// builds and loads a fresh Audio.
			audios.put(oldAudioID, null);
			ia.setAudioID(newAudioID);
			audios.put(newAudioID, ia);
		}
	}

	private static volatile AudioManager instance = null;

	public static AudioManager getInstance() {
		if (instance == null) {
			synchronized (AudioManager.class) {
				if (instance == null) {
					instance = new AudioManager();
				}
			}
		}
		return instance;
	}
}
