/*
 * Keeps one shared map from file id to FileTextContent records. createFileText picks an unused
 * numeric id for a new text, getOrCreateFileText returns cached records or loads them from disk,
 * and renameKey moves a record to a new id. The HashMap has no locking of its own; only
 * getInstance is synchronized.
 */
package am.imsdk.message.send;

import am.imsdk.t.DTLog;

import java.util.HashMap;

public final class FileTextCache
{
	private HashMap fileTexts;
	
	private static volatile FileTextCache instance;
	public static FileTextCache getInstance()
	{
		if (FileTextCache.instance == null)
		{
			synchronized (FileTextCache.class)
			{
				if (FileTextCache.instance == null)
				{
					FileTextCache.instance = new FileTextCache();
				}
			}
		}
		return FileTextCache.instance;
	}
	
	private FileTextCache()
	{
		this.fileTexts = new HashMap();
	}
	
	public FileTextContent getOrCreateFileText(String fileId)
	{
		FileTextContent fileText = (FileTextContent)this.fileTexts.get(fileId);
		if (fileText != null)
		{
			if (!(fileText instanceof FileTextContent))
			{
				fileText = null;
				DTLog.e("!(fileText instanceof IMFileText)");
			}
		}
		else
		{
			// A miss builds the record, loads it from disk and caches it; the result of
			// loadFromFile is not checked.
			fileText = new FileTextContent();
			fileText.setFileId(fileId);
			fileText.loadFromFile();
			this.fileTexts.put(fileId, fileText);
		}
		return fileText;
	}
	
	public void renameKey(String oldFileId, String newFileId)
	{
		FileTextContent fileText = (FileTextContent)this.fileTexts.get(oldFileId);
		if (fileText != null)
		{
			// The old key stays mapped to null rather than being removed, so a later lookup of it
			// misses and builds a fresh record.
			this.fileTexts.put(oldFileId, null);
			this.fileTexts.put(newFileId, fileText);		
		}
	}

	/**
	 * 以第一个本地不存在的编号作为文件ID，创建保存该文本的记录
	 */
	public FileTextContent createFileText(String text)
	{
		FileTextContent fileText = new FileTextContent();

		// 检测文件路径是否已经存在
		for (int i = 0; i < 100000000; i++)
		{
			fileText.setFileId(String.valueOf(i));
			if (!fileText.existsOnDisk())
			{
				break;
			}
		}
		if (fileText.existsOnDisk())
		{
			DTLog.e("fileText.isLocalFileExist()");
			fileText = null;
		}
		else
		{
			fileText.setText(text);
			this.fileTexts.put(fileText.buildDirPath(), fileText);
		}
		return fileText;
	}

}
