/*
 * Holds one page of users who performed one kind of operation on a community item, as plain fields
 * with getters and setters.
 */
package imsdk.data.community;

import java.util.List;

/**
 * 对一个社区条目做过某种操作（ntype，如点赞）的用户列表，以及这一页最后一次操作的时间。
 */
public final class CMTopicOptInfo
{
	private long mCommunityId;
	/**
	 * The operation type as an int code, stored as given.
	 */
	private int mNtype;
	private long mEndTime;
	/**
	 * Raw list of CMUserInfo; the element type is not checked.
	 */
	private List mUserInfoList;

	public long getCommunityId()
	{
		return mCommunityId;
	}

	public void setCommunityId(long communityId)
	{
		mCommunityId = communityId;
	}

	public int getNtype()
	{
		return mNtype;
	}

	public void setNtype(int ntype)
	{
		mNtype = ntype;
	}

	public long getEndTime()
	{
		return mEndTime;
	}

	public void setEndTime(long endTime)
	{
		mEndTime = endTime;
	}

	/**
	 * @return 用户信息列表（CMUserInfo）。
	 */
	public List getUserInfoList()
	{
		return mUserInfoList;
	}

	public void setUserInfoList(List userInfoList)
	{
		mUserInfoList = userInfoList;
	}
}
