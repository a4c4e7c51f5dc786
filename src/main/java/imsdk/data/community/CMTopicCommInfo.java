/*
 * Groups one page of fetched comments for a single topic, with mEndTime marking where that page
 * stopped.
 */
package imsdk.data.community;

import java.util.List;

/**
 * 一个话题的一页评论，以及这一页最后一条评论的时间。
 */
public final class CMTopicCommInfo
{
	private long mTopicId;
	/**
	 * Read and written through getEnd_time and setEnd_time.
	 */
	private long mEndTime;
	private List<CMCommInfo> mComminfoList;

	public long getTopicId()
	{
		return mTopicId;
	}

	public void setTopicId(long topicId)
	{
		mTopicId = topicId;
	}

	public long getEnd_time()
	{
		return mEndTime;
	}

	public void setEnd_time(long endTime)
	{
		mEndTime = endTime;
	}

	public List<CMCommInfo> getComminfoList()
	{
		return mComminfoList;
	}

	public void setComminfoList(List<CMCommInfo> comminfoList)
	{
		mComminfoList = comminfoList;
	}
}
