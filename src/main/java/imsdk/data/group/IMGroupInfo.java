/*
 * Holds a locally cached, editable view of one group (team), bound to TeamManager's current team
 * ID when the object is created. The constructor copies the name and custom info from
 * TeamManager's team record. It also subscribes to "TeamUpdated:<id>" notifications, which re-run
 * update() on DTAppEnv's handler. The setters change only the local copy. commitGroupInfo sends
 * the name and custom info through GroupInfoUpdateTask, while requestUpdateGroupInfo and
 * requestUpdateMemberList pull fresh data through TeamUpdateAction and GroupMemberSyncTask. Each
 * request first checks that the group module is ready and the team ID is nonzero, reports to the
 * listener by posting to the handler, and returns the call time in whole seconds.
 */
package imsdk.data.group;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.group.GroupInfoUpdateTask;
import am.imsdk.group.GroupMemberSyncTask;
import am.imsdk.d.teamsync.TeamUpdateAction;

import imsdk.data.IMMyself;

import java.util.ArrayList;

/**
 * 群信息 数据类。
 * 
 */
public final class IMGroupInfo
{
	/**
	 * 构造函数，自动钩住群资料变更。
	 */
	public IMGroupInfo()
	{
		// mTeamID was already set by its field initializer, which runs before this body. With no
		// current team (0), the object stays unbound: mTeamInfo stays null, and the name and
		// custom info keep their "" defaults.
		if(mTeamID == 0)
		{
			return;
		}
		
		// The team record is kept so the ID, owner, member and limit getters can read it later.
		mTeamInfo = TeamManager.getInstance().getOrCreateTeamInfo(mTeamID);
		mGroupName = mTeamInfo.getTeamName();
		mCustomGroupInfo = mTeamInfo.getExInfo();
		
		// update() looks up the same record again, repeats the copy of name and custom info, and
		// logs the member UIDs.
		update();
		
		// The notification key includes the team ID, so only updates for this team reach this
		// object. Each refresh replaces any name or custom info that was set locally but not yet
		// committed.
		DTNotificationCenter.getInstance().addObserver("TeamUpdated:" + mTeamID, 
				new IDTNotificationCallback() 
		{
			
			@Override
			public void callback(final Object obj) 
			{
				// Posting moves update() onto the handler's thread instead of running it inside
				// the notifier's callback.
				DTAppEnv.getHandler().post(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						IMGroupInfo.this.update();
					}
				});
			}
		});
	}
	
	/**
	 * 更新群信息到服务器，更新成功或失败后触发 {@link IMMyself.OnActionListener} 的对应回调。
	 * 
	 * @param listener 请求的回调监听器。
	 * @return 调用时间，以 unix time 格式表示，精确到秒。
	 */
	public final long commitGroupInfo(final IMMyself.OnActionListener listener)
	{
		// The call time is in seconds, e.g. 1234567890123 ms / 1000 = 1234567890. The same value
		// is returned on every path, including the early failures.
		long ts_now = System.currentTimeMillis() / 1000;
		
		//检测 群模块是否已经初始化
		if(!SdkInitManager.getInstance().isGroupReady())
		{
			// With no listener, the failure goes unreported and the method still returns the
			// timestamp.
			if(listener != null)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					@Override
					public void run() 
					{
						listener.onFailure("Module has not been initialized yet.");
					}
				});
			}
			
			
			return ts_now;
		}
		
		//检测 群 相关参数是否合法
		if(mTeamID == 0)
		{
			DTAppEnv.getHandler().post(new Runnable() 
			{
				@Override
				public void run()
				{
					if(listener != null)
						listener.onFailure("群ID的值非法");
				}
			});
			
			// An object with no current team at construction fails here on every commit.
			DTLog.e("mTeamID == 0");
			return ts_now;
		}
		
		//执行更新群信息任务
		GroupInfoUpdateTask task  = new GroupInfoUpdateTask();
		
		//设置任务参数
		task.groupIdText = getGroupID();
		// The local copies are sent, so values set with setGroupName and setCustomGroupInfo since
		// the last update() are what the task carries. The custom info goes out in the task's
		// groupNotice field.
		task.groupName = mGroupName;
		task.groupNotice = mCustomGroupInfo;
		
		//添加回调
		task.doneEndListener = new IReturnBooleanBlock() 
		{
			
			@Override
			public void onReturn(final boolean succeed, final String result)
			{
				// The block carries both outcomes through the boolean. Failures also arrive through
				// the fail block.
				DTAppEnv.getHandler().post(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						// Outcome handling runs on the handler, and a null listener simply drops
						// the result.
						if(listener == null)
							return;
						
						if(succeed)
						{
							//执行成功回调
							listener.onSuccess();
						}
						else
						{
							//执行失败回调
							listener.onFailure(result);
						}
						
					}
				});
				
			}
		};
		
		// Whichever of the two blocks the task invokes, a failure reaches the listener as
		// onFailure with the task's string.
		task.failEndListener = new IMStringBlock()
		{
			@Override
			protected void result(final String str)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						if(listener != null)
							listener.onFailure(str);
					}
				});
			}
		};
		
		//发送任务
		task.start();
		
		//返回调用时间
		return ts_now;
	}
	
	/**
	 * 获取群的自定义群信息。
	 * 
	 * @return 群的自定义群信息。
	 */
	public final String getCustomGroupInfo()
	{
		return mCustomGroupInfo;
	}
	
	/**
	 * 获取群的群ID。
	 * 
	 * @return 群的群ID。
	 */
	public final String getGroupID()
	{
		// Returns "" for an unbound object. Otherwise it returns the record's ID as decimal text,
		// e.g. 1024 gives "1024", which is the form the group tasks take as groupIdText.
		String result = "";
		
		if(mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
		}
		else
		{
			result = String.valueOf(mTeamInfo.getTeamId());
		}
		
		return result;
	}
	
	/**
	 * 获取群名称。
	 *<div color="red">
	 *注意：需要调用 {@link #commitGroupInfo(IMMyself.OnActionListener)} 更新群名称到服务器。如果只修改本对象但没有调用 {@link #commitGroupInfo(IMMyself.OnActionListener)}，
	 *那么修改不会保存到服务器。          
	 *</div>
	 * 
	 * @return 群名称。
	 */
	public final String getGroupName()
	{
		return mGroupName;
	}
	
	/**
	 * 获取群的成员上限数。
	 * 
	 * @return 群的成员上限数。
	 */
	public final int getMaxUserCount()
	{
		int result = 0;
		
		if(mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
		}
		else
		{
			// The cast narrows the record's value to int. An unbound object returns 0.
			result = (int)mTeamInfo.getMaxCount();
		}
		
		return result;
	}
	
	/**
	 * 获取群的成员列表。
	 *<div color="red">
	 *注意：需要调用 {@link #requestUpdateMemberList(IMMyself.OnActionListener)} 向服务器拉取更新。
	 *</div>
	 * 
	 * @return 群的成员列表。
	 */
	public final ArrayList getMemberList()
	{
		// A fresh empty list when no team info is bound. Otherwise the team's live list of member
		// custom user IDs.
		ArrayList result = null;
		
		if(mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
			result = new ArrayList();
		}
		else
		{
			result = mTeamInfo.getCustomUserIdList();
			
			// The size check only logs; an empty list is still returned when the group module is
			// initialized.
			if(IMMyselfGroup.isInitialized())
			{
				if(result.size() == 0)
					DTLog.e("IMMyselfGroup.isInitialized() && result.size() == 0");
			}
		}
		
		return result;
	}
	
	/**
	 * 得到群主的自定义用户ID。
	 * 
	 * @return 群主的自定义用户ID。
	 */
	public final String getOwnerCustomUserID()
	{
		String result = "";
		
		if(mTeamInfo == null)
		{
			DTLog.e("mTeamInfo == null");
		}
		else
		{
			// The owner is stored as an internal UID and mapped to a custom user ID through
			// UserMgr. A result that ParamJudge rejects is replaced by "".
			result = UserMgr.getInstance().getCustomUserID(mTeamInfo.getOwnerUid());
			
			if(!ParamJudge.isCustomUserIDLegal(result))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(result) , result=" + result);
				result = "";
			}
			
		}
		
		return result;
	}
	
	/**
	 * 向服务器拉取群信息的更新。
	 * 
	 * @param listener 请求的回调监听器。
	 * @return 调用时间，以 unix time 格式表示，精确到秒。
	 */
	public final long requestUpdateGroupInfo(final IMMyself.OnActionListener listener)
	{
		long ts_now = System.currentTimeMillis() / 1000;
		
		//检测 群模块是否已经初始化
		if(!SdkInitManager.getInstance().isGroupReady())
		{
			if(listener != null)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					@Override
					public void run() 
					{
						listener.onFailure("Module has not been initialized yet.");
					}
				});
			}
			
			return ts_now;
		}
		
		//检测 群 相关参数是否合法
		if(mTeamID == 0)
		{
			// Unlike commitGroupInfo and requestUpdateMemberList, a zero team ID here returns
			// without posting anything, so the listener is not called.
			DTLog.e("mTeamID == 0");
			return ts_now;
		}
		
		//执行请求群任务
		TeamUpdateAction task = new TeamUpdateAction();
		
		// This pull uses the numeric team ID, while the member sync below uses the text form from
		// getGroupID().
		task.teamId = mTeamID;
		task.doneEndListener = new IReturnBooleanBlock() 
		{
			
			@Override
			public void onReturn(final boolean succeed, final String result)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						if(listener != null)
						{
							if(succeed)
								listener.onSuccess();
							else
								listener.onFailure(result);
						}
					}
				});
				
			}
		};
		
		task.failEndListener = new IMStringBlock()
		{
			@Override
			protected void result(final String str)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						if(listener != null)
							listener.onFailure(str);
					}
				});
			}
		};
		// start() hands the task off, and results arrive later through the posted Runnables.
		task.start();
		
		return ts_now;
	}
	
	/**
	 *  向服务器拉取群成员信息的更新。 
	 * 
	 * @param listener 请求的回调监听器。
	 * @return 调用时间，以 unix time 格式表示，精确到秒。
	 */
	public final long requestUpdateMemberList(final IMMyself.OnActionListener listener)
	{
		long ts_now = System.currentTimeMillis() / 1000;
		
		//检测 群模块是否已经初始化
		if(!SdkInitManager.getInstance().isGroupReady())
		{
			if(listener != null)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					@Override
					public void run() 
					{
						listener.onFailure("Module has not been initialized yet.");
					}
				});
			}
			
			return ts_now;
		}
		
		//检测 群 相关参数是否合法
		if(mTeamID == 0)
		{
			DTAppEnv.getHandler().post(new Runnable() 
			{
				@Override
				public void run()
				{
					if(listener != null)
						listener.onFailure("群ID的值非法");
				}
			});
			
			DTLog.e("mTeamID=0");
			return ts_now;
		}
		
		//执行请求更新群成员列表任务
		GroupMemberSyncTask task = new GroupMemberSyncTask();
		
		// A nonzero mTeamID (checked above) means the constructor set mTeamInfo, so this text is
		// the real ID rather than "".
		task.groupIdText = getGroupID();
		task.doneEndListener = new IReturnBooleanBlock() 
		{
			
			@Override
			public void onReturn(final boolean succeed, final String result)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						if(listener != null)
						{
							if(succeed)
								listener.onSuccess();
							else
								listener.onFailure(result);
						}
					}
				});
				
			}
		};
		
		task.failEndListener = new IMStringBlock()
		{
			@Override
			protected void result(final String str)
			{
				DTAppEnv.getHandler().post(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						if(listener != null)
							listener.onFailure(str);
					}
				});
			}
		};
		task.start();
		
		return ts_now;
	}
	
	/**
	 * 设置群的自定义群信息。
	 *<div color="red">
	 *注意：调用此方法后，需要调用 {@link #commitGroupInfo(IMMyself.OnActionListener)} 到服务器才能生效。否则此次修改没有实际意义。          
	 *</div>
	 * 
	 * @param customGroupInfo 要设置的群的自定义群信息。
	 */
	public final void setCustomGroupInfo(String customGroupInfo)
	{
		// This change is local only and is sent by commitGroupInfo. A team-update notification
		// that arrives first overwrites it through update().
		mCustomGroupInfo = customGroupInfo;
	}
	
	/**
	 * 设置群名称。
	 *<div color="red">
	 *注意：调用此方法后，需要调用 {@link #commitGroupInfo(IMMyself.OnActionListener)} 更新群名称到服务器。如果只修改本对象但没有调用 {@link #commitGroupInfo(IMMyself.OnActionListener)}，
	 *那么修改不会保存到服务器。          
	 *</div>
	 *
	 * @param groupName  群名称。
	 */
	public final void setGroupName(String groupName)
	{
		mGroupName = groupName;
	}
	
	/**
	 * Copies the name and custom info from TeamManager's record for mTeamID. The constructor and
	 * the team-update observer both call it; with ID 0 it only logs.
	 */
	final void update()
	{
		DTLog.d("GroupInfo update");
		DTLog.d("mTeamID:" + mTeamID);
		
		if(mTeamID == 0)
		{
			DTLog.e("mTeamID == 0");
			
			return;
		}
		
		// Fetches a fresh record reference instead of reading mTeamInfo, and leaves mTeamInfo
		// unchanged.
		PrivateTeamInfo teamInfo = TeamManager.getInstance().getOrCreateTeamInfo(mTeamID);
		
		mGroupName = teamInfo.getTeamName();
		mCustomGroupInfo = teamInfo.getExInfo();
		
		DTLog.d("teamInfo.getUIDList():" + teamInfo.getUidList());
	}
	
	//数据定义区

	//群名称
	private String mGroupName = "";
	//自定义群信息
	private String mCustomGroupInfo = "";
	//群ID
	private long mTeamID = TeamManager.getInstance().getCurrentTeamId();
	//私有的群信息接口
	private PrivateTeamInfo mTeamInfo;
}
