/*
 * Holds one audio clip's bytes under a string ID and fits it into the CachedRecord file cache. The
 * ID is the record key, and it gives the file name through DTTool.getMD5String. Files sit under
 * directory part "IA". Loading reads the whole file into memory, and the JSON hooks are empty, so
 * only the raw bytes are stored.
 */
package am.imsdk.audio2;

import am.imsdk.t.DTTool;

import app.jsonconfig.HttpRequest;

import org.json.JSONObject;

import am.imsdk.filecache.CachedRecord;

public final class Audio extends CachedRecord {

	private byte[] data;
	private String audioID;

	public final String buildDirPath() {
		return audioID;
	}

	public final String getFileID() {
		return audioID;
	}

	public final void setAudioID(String audioID) {
		this.audioID = audioID;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public final boolean loadFromFile() {
		if (!existsOnDisk()) {
			return false;
		}
		// Replaces any bytes set earlier with the file's full contents.
		data = HttpRequest.readFileBytes(getFullPath());

		return true;
	}

	@Override
	public final boolean saveToFile() {
		String fullPath = getLocalPath();
		if (!existsOnDisk()) {
			return false;
		}
		// Null or empty data writes nothing but still reports success.
		if ((data != null) && (data.length > 0))
			HttpRequest.writeFile(data, fullPath);
		return true;
	}

	// CachedRecord

	@Override
	public final String getFileName() {
		return DTTool.getMD5String(audioID);
	}

	@Override
	public final String[] getDirParts() {
		return new String[] { "IA" };
	}

	@Override
	public final String getRecordKey() {
		setOwnerId("");
		return audioID;
	}

	@Override
	public final String[] getKeyParts() {
		return new String[] { "IMAudio" };
	}

	@Override
	public final void onDeleted() {
	}

	@Override
	public final String toJson() {
		return null;
	}

	@Override
	public final void fromJson(JSONObject jo) {
	}

	public Audio() {
		getLocalPath();
	}
}
