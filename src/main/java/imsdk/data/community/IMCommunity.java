/*
 * Static entry point for the community features. publish and the request calls build an Action
 * task, fill its fields, attach a done listener and a fail listener, then call start(). The get
 * calls pass their arguments and typed listener straight to CommunityApi, which reports back
 * through the interfaces declared at the end. The class keeps no state of its own; login tokens
 * are read from AppSettings at the moment of each call.
 */
package imsdk.data.community;

import am.imsdk.action.Action;
import am.imsdk.community.task.CommentTask;
import am.imsdk.community.task.CommunityApi;
import am.imsdk.community.task.FetchTopicsTask;
import am.imsdk.community.task.PublishTask;
import am.imsdk.community.task.TopicOptTask;
import am.imsdk.community.task.UserInfoTask;
import am.imsdk.media.AppSettings;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区：发布话题和评论，获取话题列表、话题详情、评论列表和对话题的操作（如点赞）的用户列表。
 * <p>
 * 获取类的接口通过 HTTP 请求社区服务，失败时回调 onFailure(errorCode, errorMsg)：
 * 1002 服务请求失败，1003 参数错误，1004 未登录（没有 httptoken 或 uid）。
 */
public final class IMCommunity
{
	/**
	 * 发布内容：communityId 为 0 时发布一个新话题，为某个话题的 topicId 时发布对该话题的评论。
	 * 
	 * @param communityId 0，或被评论话题的 topicId。
	 * @param content 文字内容。
	 * @param images 图片（Bitmap）列表，可为 null。
	 * @param listener 成功时 onSuccess 得到新话题（或评论）的 id（Long）。
	 */
	public static void publish(long communityId, String content, List images, final IMMyself.OnActionResultListener listener)
	{
		final PublishTask task = new PublishTask();
		task.communityId = communityId;
		task.content = content;
		task.images = images;
		// Token of the last HTTP login, read when publish is called.
		task.token = AppSettings.getInstance().getLastLoginHttptoken();
		task.doneEndListener = new Action.DoneEndListener()
		{
			public void onActionDoneEnd()
			{
				// A null listener is allowed: the task still runs and its result is dropped.
				if (listener != null)
				{
					// task.topicId is read when the task ends, not when it was created, so it
					// carries the id the task stored by then.
					listener.onSuccess(Long.valueOf(task.topicId));
				}
			}
		};
		task.failListener = new Action.FailListener()
		{
			public void onActionFailed(String errorMsg)
			{
				if (listener != null)
				{
					listener.onFailure(errorMsg);
				}
			}
		};
		// Both listeners are attached before start(), the same order start() below keeps.
		task.start();
	}

	/**
	 * 请求一个社区条目的一页评论。
	 */
	public static void requestComments(long communityId, int ntype, int index, IMMyself.OnActionListener listener)
	{
		CommentTask task = new CommentTask();
		task.communityId = communityId;
		task.ntype = ntype;
		task.index = index;
		// Success reaches the listener as onSuccess() with no data; what the task fetched is not
		// passed on here.
		start(task, listener);
	}

	/**
	 * 请求某个用户的话题。
	 */
	public static void requestTopics(long uid, int ntype, IMMyself.OnActionListener listener)
	{
		FetchTopicsTask task = new FetchTopicsTask();
		task.uid = uid;
		task.ntype = ntype;
		start(task, listener);
	}

	/**
	 * 请求某个时间之后对某个用户的话题所做的操作。
	 */
	public static void requestTopicOpts(long uid, long time, IMMyself.OnActionListener listener)
	{
		TopicOptTask task = new TopicOptTask();
		task.uid = uid;
		task.time = time;
		// Unlike the other request calls, this one also sends the last login token.
		task.token = AppSettings.getInstance().getLastLoginHttptoken();
		start(task, listener);
	}

	/**
	 * 请求某个用户在一个话题下的社区信息。
	 */
	public static void requestUserInfo(long uid, int ntype, int topicId, IMMyself.OnActionListener listener)
	{
		UserInfoTask task = new UserInfoTask();
		task.userId = uid;
		task.ntype = ntype;
		task.topicId = topicId;
		start(task, listener);
	}

	/**
	 * Shared by the request calls. It wires a parameterless success callback and the failure
	 * message to the listener, each skipped when listener is null, then starts the task.
	 */
	private static void start(Action task, final IMMyself.OnActionListener listener)
	{
		task.doneEndListener = new Action.DoneEndListener()
		{
			public void onActionDoneEnd()
			{
				if (listener != null)
				{
					listener.onSuccess();
				}
			}
		};
		task.failListener = new Action.FailListener()
		{
			public void onActionFailed(String errorMsg)
			{
				if (listener != null)
				{
					listener.onFailure(errorMsg);
				}
			}
		};
		task.start();
	}

	/**
	 * 获取话题列表，新的在前，每个话题带有发布者的用户信息。
	 * 
	 * @param isFetchNew 为 true 时记下这一页结束的时间。
	 * @param useTime 为 true 时从记下的时间接着获取下一页，否则从最新的话题开始。
	 * @param ntype 2 为 destUid 的话题，其他为全部话题。
	 * @param destUid 用户 uid，ntype 为 2 时 0 表示自己。
	 * @param pageSize 每页话题数。
	 */
	public static void getDynamicTopics(boolean isFetchNew, boolean useTime, int ntype, long destUid, int pageSize, OnGetDynamicTopicsListener listener)
	{
		CommunityApi.queryDynamicTopics(isFetchNew, useTime, ntype, destUid, pageSize, listener);
	}

	/**
	 * 获取一个话题的详情。
	 */
	public static void getTopicInfo(long topicId, OnGetTopicInfoListener listener)
	{
		// Raw list holding the one topic id as a Long, the same shape getTopicInfoList takes.
		List topicIds = new ArrayList();
		topicIds.add(Long.valueOf(topicId));
		// Passes false, with the single-topic listener in the last slot and null for the list
		// listener; getTopicInfoList passes true and the reverse.
		CommunityApi.queryTopicInfo(false, topicIds, null, listener);
	}

	/**
	 * 获取多个话题的详情。
	 * 
	 * @param topicIds 话题 id（Long）列表。
	 */
	public static void getTopicInfoList(List topicIds, OnGetTopicInfoListListener listener)
	{
		CommunityApi.queryTopicInfo(true, topicIds, listener, null);
	}

	/**
	 * 获取一个社区条目（话题）的评论，旧的在前；再次获取时从上次批量获取结束处接着获取。
	 */
	public static void getCommInfoList(int communityType, int type, long communityId, OnGetCommInfoListListener listener)
	{
		CommunityApi.queryCommInfo(communityType, type, communityId, listener);
	}

	/**
	 * 获取多个社区条目的第一页评论。
	 * 
	 * @param communityIds 条目 id（Long）列表。
	 */
	public static void getBatchCommInfoList(int communityType, int type, List communityIds, OnGetBatchCommInfoListListener listener)
	{
		CommunityApi.batchQueryCommInfo(communityType, type, communityIds, listener);
	}

	/**
	 * 获取对一个社区条目做过 type 操作（如点赞）的用户。
	 */
	public static void getUserInfoList(int communityType, int type, int filterType, long communityId, OnGetUserInfoListListener listener)
	{
		CommunityApi.queryUserOpt(communityType, type, filterType, communityId, listener);
	}

	/**
	 * 获取对多个社区条目做过 type 操作的用户。
	 * 
	 * @param communityIds 条目 id（Long）列表。
	 */
	public static void getBatchUserInfoList(int communityType, int type, int filterType, List communityIds, OnGetBatchUserInfoListListener listener)
	{
		CommunityApi.batchQueryUserOpt(communityType, type, filterType, communityIds, listener);
	}

	/**
	 * Callback of getDynamicTopics; isLastPage tells the caller when to stop paging.
	 */
	public static interface OnGetDynamicTopicsListener
	{
		/**
		 * @param topicList CMTopicInfo 列表，没有话题时为 null。
		 * @param isLastPage 是否已到最早的话题。
		 */
		public void onSuccess(List topicList, boolean isLastPage);
		public void onFailure(int errorCode, String errorMsg);
	}

	/**
	 * Callback of getTopicInfo, which asks for a single topic.
	 */
	public static interface OnGetTopicInfoListener
	{
		public void onSuccess(CMTopicInfo topicInfo);
		public void onFailure(int errorCode, String errorMsg);
	}

	public static interface OnGetTopicInfoListListener
	{
		/**
		 * @param topicInfoList CMTopicInfo 列表，没有话题时为 null。
		 */
		public void onSuccess(List topicInfoList);
		public void onFailure(int errorCode, String errorMsg);
	}

	public static interface OnGetCommInfoListListener
	{
		/**
		 * @param commInfoList CMCommInfo 列表，没有评论时为 null。
		 * @param isLastPage 后面是否没有更多评论。
		 */
		public void onSuccess(List commInfoList, boolean isLastPage);
		public void onFailure(int errorCode, String errorMsg);
	}

	/**
	 * Callback of getBatchCommInfoList, grouping comments per topic in CMTopicCommInfo.
	 */
	public static interface OnGetBatchCommInfoListListener
	{
		/**
		 * @param topicCommInfoList CMTopicCommInfo 列表，没有评论时为 null。
		 */
		public void onSuccess(List topicCommInfoList);
		public void onFailure(int errorCode, String errorMsg);
	}

	public static interface OnGetUserInfoListListener
	{
		/**
		 * @param userInfoList CMUserInfo 列表，没有用户时为 null。
		 * @param isLastPage 后面是否没有更多用户。
		 */
		public void onSuccess(List userInfoList, boolean isLastPage);
		public void onFailure(int errorCode, String errorMsg);
	}

	/**
	 * Callback of getBatchUserInfoList, grouping users per item in CMTopicOptInfo.
	 */
	public static interface OnGetBatchUserInfoListListener
	{
		/**
		 * @param topicOptInfoList CMTopicOptInfo 列表，没有用户时为 null。
		 */
		public void onSuccess(List topicOptInfoList);
		public void onFailure(int errorCode, String errorMsg);
	}
}
