/*
 * Holds one long message text and its id as a record persisted through CachedRecord. The id is the
 * record key, and its MD5 hash is the file name, so a new id gives a new file name. toJson and
 * fromJson use the mFileID and mText keys.
 */
package am.imsdk.message.send;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTTool;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileTextContent extends CachedRecord
{
	private String fileId;
	private String text;
	
	/**
	 * 返回文件ID
	 */
	public String buildDirPath()
	{
		return this.fileId;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException
	{
		// A null object is ignored, and a missing key leaves the current value in place.
		if (json == null)
		{
			return;
		}
		if (json.has("mFileID"))
		{
			this.fileId = json.getString("mFileID");
		}
		if (json.has("mText"))
		{
			this.text = json.getString("mText");
		}
	}

	@Override
	public String[] getDirParts()
	{
		// FileText
		return new String[] { "IFT" };
	}

	@Override
	public String[] getKeyParts()
	{
		// ImFileText
		return new String[] { "IMFileText" };
	}

	@Override
	public String getFileName()
	{
		return DTTool.getMD5String(this.fileId);
	}

	@Override
	public String getRecordKey()
	{
		return this.fileId;
	}

	@Override
	public void onDeleted()
	{				
	}

	@Override
	public String toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("mFileID", this.fileId);
		json.put("mText", this.text);
		return json.toString();
	}
	
	public final String getText()
	{
		return this.text;
	}

	public final void setFileId(String id)
	{
		this.fileId = id;
	}

	public final void setText(String text)
	{
		this.text = text;
	}
	
}
