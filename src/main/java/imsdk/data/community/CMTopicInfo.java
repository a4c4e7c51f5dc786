/*
 * Holds one topic's id, author uid, text, image file IDs, time and author info as plain fields,
 * with getters and setters that store values as given.
 */
package imsdk.data.community;

import java.util.List;

/**
 * 话题信息：话题ID、发布者、内容、图片和发布时间（毫秒）。
 */
public final class CMTopicInfo
{
	private long mTopicId;
	private long mUid;
	private String mContent;
	/**
	 * Raw list with no enforced element type; setImages keeps the caller's list rather than a
	 * copy.
	 */
	private List mImages;
	private long mTime;
	private CMUserInfo mUserInfo;

	public long getTopicId()
	{
		return mTopicId;
	}

	public void setTopicId(long topicId)
	{
		mTopicId = topicId;
	}

	/**
	 * @return 发布者的 uid。
	 */
	public long getUid()
	{
		return mUid;
	}

	public void setUid(long uid)
	{
		mUid = uid;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String content)
	{
		mContent = content;
	}

	/**
	 * @return 图片的文件ID列表（String）。
	 */
	public List getImages()
	{
		return mImages;
	}

	public void setImages(List images)
	{
		mImages = images;
	}

	public long getTime()
	{
		return mTime;
	}

	public void setTime(long time)
	{
		mTime = time;
	}

	/**
	 * @return 发布者的用户信息。
	 */
	public CMUserInfo getUserInfo()
	{
		return mUserInfo;
	}

	public void setUserInfo(CMUserInfo userInfo)
	{
		mUserInfo = userInfo;
	}
}
