/*
 * Holds a community user's uid, custom user ID, nickname and avatar file ID, with setters that
 * store values as given.
 */
package imsdk.data.community;

/**
 * 社区中的用户信息：uid、自定义用户ID、昵称和头像文件ID。
 */
public final class CMUserInfo
{
	private long mUid;
	/**
	 * Null until set, unlike IMUser, whose strings start empty.
	 */
	private String mCustomUserID;
	private String mNickname;
	private String mHeadPicture;

	public long getUid()
	{
		return mUid;
	}

	public void setUid(long uid)
	{
		mUid = uid;
	}

	public String getCustomUserID()
	{
		return mCustomUserID;
	}

	public void setCustomUserID(String customUserID)
	{
		mCustomUserID = customUserID;
	}

	public String getNickname()
	{
		return mNickname;
	}

	public void setNickname(String nickname)
	{
		mNickname = nickname;
	}

	/**
	 * @return 头像的文件ID。
	 */
	public String getHeadPicture()
	{
		return mHeadPicture;
	}

	public void setHeadPicture(String headPicture)
	{
		mHeadPicture = headPicture;
	}
}
