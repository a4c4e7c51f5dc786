/*
 * Base class for cached chat messages. It holds the message id, the sender's custom user id, a
 * received flag, client and server times and a content string, and exposes a JSON view of that
 * content called extraData. The type checks and typed getters work only on UserMessage and
 * TeamMsg, comparing their message-type enums; any other subclass logs and gets false, empty or 0.
 * extraData is parsed from content on first use by getExtraData or getAudioDuration and is then
 * kept. The getters for file id, group id and group operator read a key from it, fall back to the
 * raw content, check the result with ParamJudge, and return empty or 0 when both fail.
 */
package am.imsdk.message.base;

import am.imsdk.media.ParamJudge;
import am.imsdk.filecache.CachedRecord;
import am.imsdk.team2.TeamMsg;
import am.imsdk.team2.TeamMsg.MsgType;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessage.UserMsgType;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getUniqueKey and the CachedRecord persistence hooks. The type helpers here
 * only recognise UserMessage and TeamMsg.
 */
public abstract class ChatMessageBase extends CachedRecord
{
	/**
	 * 消息 ID
	 * 
	 * 如果 mMsgID = 0 ，那么表示消息包未发送到服务器，或者未获得服务器响应
	 */
	private long msgId;
	/**
	 * 消息是否接收
	 */
	private boolean received;
	
	/**
	 * 客户端的自定义用户ID
	 */
	private String fromCustomUserId = "";
	
	/**
	 * 客户端发送时间，也是对应名字文件的名
	 */
	private long clientSendTime;
	/**
	 * 服务器收到并且服务器发送的时间
	 */
	private long serverSendTime;

	
	/**
	 * 消息内容
	 */
	private String content = "";
	
	/**
	 * 额外数据
	 */
	private JSONObject extraData;
	
	/**
	 * 设置额外数据
	 * @param extraData
	 */
	private void setExtraData(JSONObject extraData)
	{
		this.extraData = extraData;
	}
	
	
	
	/**
	 * 初始化extraData
	 */
	private void initExtraData()
	{
		//当extraData为空才进行初始化操作
		if (extraData == null) 
		{
			//实力化extraData
			this.extraData = new JSONObject();
			
			//不含有额外信息的消息的子类类型不初始化extraData
			//群消息
			if (this instanceof TeamMsg)
			{
				TeamMsg teamMsg = (TeamMsg)this;
				
				// Only file-bearing types (audio, photo, file text) and member join/leave notices
				// have JSON in content. Any other type keeps the empty object assigned above, so
				// extraData is never null once this method has run.
				if (!isAudioType() && !isPhotoType() && !isFileTextType())
				{
					if (teamMsg.getMsgType() != MsgType.IMSDKGroupNewUser 
							&& teamMsg.getMsgType() != MsgType.IMSDKGroupUserRemoved)
					{
						// Returning here leaves extraData as an empty object, not null, so
						// getExtraData will not try to parse content again.
						return;
					}
				}//end 处理不是音频、图片、文件
			}//end 处理群消息
			
			//用户消息
			else if (this instanceof UserMessage)
			{
				UserMessage userMsg = (UserMessage)this;
				//如果不是文件信息
				if (!isAudioType() && !isPhotoType() && !isFileTextType())
				{
					// For UserMessage, the JSON-bearing notices are group added/removed, matching
					// the TeamMsg member-change types.
					if (userMsg.getUserMsgType() != UserMsgType.IMSDKGroupNoticeBeAdded  
							&& userMsg.getUserMsgType() != UserMsgType.IMSDKGroupNoticeBeRemoved)
					{
						return;
					}
				}
			}//end 处理用户消息
			
			// Reached for file types, member-change types, and any subclass that is neither
			// TeamMsg nor UserMessage. Empty or null content only logs, and extraData stays empty.
			if (content == null || content.length() == 0)
			{
				//content字段为空
				DTLog.e("mContent == null");
			}
			else 
			{
				try
				{
					// If content is plain text rather than a JSON object, the parse fails and
					// extraData stays empty. That empty object is what sends getFileId, getGroupId
					// and getOperationCustomUserId to their raw-content fallbacks.
					this.extraData = new JSONObject(content);
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
					DTLog.e(new StringBuilder("new JSONObject JSONException ! mContent=").
							append(content).toString());
				}
			}
		}//end extraData == null
	}
	/**
	 * 判断消息类型是不是音频消息
	 * @return 是音频消息返回true
	 */
	public final boolean isAudioType()
	{
		// Only UserMessage and TeamMsg are recognised; any other subclass logs and gets false. The
		// photo and file-text checks below follow the same pattern.
		boolean bIs = false;
		if (this instanceof UserMessage)
		{
			UserMessage userMsg = (UserMessage)this;
			bIs = userMsg.getUserMsgType() == UserMsgType.Audio;
		}
		else if (this instanceof TeamMsg)
		{
			TeamMsg teamMsg = (TeamMsg)this;
			bIs = teamMsg.getMsgType() == MsgType.Audio;
		}
		else
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
		}
		return bIs;
	}

	/**
	 * 判断消息类型是不是图片消息
	 * @return 是图片消息返回true
	 */
	public final boolean isPhotoType()
	{
		boolean bIs = false;
		
		if (this instanceof UserMessage)
		{
			UserMessage userMsg = (UserMessage)this;
			bIs = userMsg.getUserMsgType() == UserMsgType.Photo;
		}
		else if(this instanceof TeamMsg)
		{
			TeamMsg teamMsg = (TeamMsg)this;
			bIs = teamMsg.getMsgType() == MsgType.Photo;
		}
		else
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
		}
		
		return bIs;
	}
	
	/**
	 * 判断消息类型是不是文件消息类型
	 * @return 是文件消息返回true
	 */
	public final boolean isFileTextType()
	{
		// UserMessage counts three file-text types, including CustomViewFileText. TeamMsg counts
		// only NormalFileText and CustomFileText.
		boolean bIs = false;
		
		if (this instanceof UserMessage)
		{
			UserMessage userMsg = (UserMessage)this;
			bIs = userMsg.getUserMsgType() == UserMsgType.NormalFileText || 
					userMsg.getUserMsgType() == UserMsgType.CustomFileText || 
					userMsg.getUserMsgType() == UserMsgType.CustomViewFileText;
		}
		else if(this instanceof TeamMsg)
		{
			TeamMsg teamMsg = (TeamMsg)this;
			bIs = teamMsg.getMsgType() == MsgType.NormalFileText || 
					teamMsg.getMsgType() == MsgType.CustomFileText;
		}
		else
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
		}
		
		return bIs;
	}

	
	/**
	 * 判断消息类型是不是文件消息
	 * @return
	 */
	public final boolean isFileType()
	{
		// This is the same test that initExtraData and getFileId use to decide whether content
		// holds file JSON.
		return isAudioType() || isPhotoType() || isFileTextType();
	}
	/**
	 * 判断消息是不是成员变更类型的消息
	 * @return true为是，false反之
	 */
	public final boolean isGroupUserChangeType()
	{
		// Always false for UserMessage, whose group notices use the BeAdded/BeRemoved user types
		// instead. As a result, getOperationCustomUserId and getOperationUid only yield values for
		// TeamMsg.
		boolean bIs = false;
		
		if (this instanceof TeamMsg)
		{
			TeamMsg teamMsg = (TeamMsg)this;
			bIs = teamMsg.getMsgType() == MsgType.IMSDKGroupNewUser || 
					teamMsg.getMsgType() == MsgType.IMSDKGroupUserRemoved;
		}
		
		return bIs;
	}
	
	/**
	 * UserMessage builds this from recipient and client send time, and returns empty for received
	 * messages.
	 */
	public abstract String getUniqueKey();
	
	// / <summary>
	// / 设置客户端发送时间
	// / </summary>
	// / <param name="time">The time.</param>
	public final void setClientSendTime(long time)
	{
		this.clientSendTime = time;
	}

	// / <summary>
	// / 设置客户端自定义ID
	// / </summary>
	// / <param name="customUserID">The custom user ID.</param>
	public final void setFromCustomUserId(String customUserID)
	{
		this.fromCustomUserId = customUserID;
	}

	// / <summary>
	// / 设置是否为接收的消息
	// / </summary>
	public final void setReceived(boolean b)
	{
		this.received = b;
	}

	// / <summary>
	// / 是否为接收的消息
	// / </summary>
	// / <returns></returns>
	public final boolean isReceived()
	{
		return this.received;
	}

	// / <summary>
	// / 设置服务器发送的时间
	// / </summary>
	// / <param name="time">The time.</param>
	public final void setServerSendTime(long time)
	{
		this.serverSendTime = time;
	}

	// / <summary>
	// / 设置消息内容
	// / </summary>
	// / <param name="content">The content.</param>
	public final void setContent(String content)
	{
		// This does not reset extraData. Once getExtraData has parsed content, later content
		// changes are not reflected there.
		this.content = content;
	}
	
	// / <summary>
	// / 设置消息 ID
	// / </summary>
	// / <param name="msgID">The message ID.</param>
	public final void setMsgId(long msgID)
	{
		this.msgId = msgID;
	}

	/**
	 * 设置文件ID
	 * 
	 * 只有音频、图片的IMChatMessage才有此属性
	 * 设置文件ID的方法相当于setContent，只用来设置content字段中的fileID字段
	 * @param fileID
	 */
	public final void setFileId(String fileID) 
	{
		// A rejected id leaves both extraData and content unchanged.
		if (!ParamJudge.isFileIDLegal(fileID))
		{
			DTLog.e(new StringBuilder("!IMParamJudge.isFileIDLegal(fileID), fileID=").
					append(fileID).toString());
			return;
		}
		try
		{
			//将fileID放入extraData
			getExtraData().put("fileID", fileID);
			
			//将extraData副本的progress字段置空后存为content
			JSONObject jsonObject = new JSONObject(getExtraData().toString());
			// In org.json, putting null removes the key. The copy was reparsed from the string, so
			// stored content drops progress while the in-memory extraData keeps it.
			jsonObject.put("progress", null);
			// Content is rewritten from the JSON, replacing any earlier non-JSON content.
			// extraData is not reparsed afterwards.
			this.content = jsonObject.toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			DTLog.e(new StringBuilder("JSONException ! fileID=").append(fileID) 
					.append(" getExtraData().toString()=").
					append(getExtraData().toString()).toString());
		}
	}

	// / <summary>
	// / 获得客户端自定义ID
	// / </summary>
	// / <value>
	// / The custom user ID.
	// / </value>
	public final String getFromCustomUserId()
	{
		
		return this.fromCustomUserId;
	}

	// / <summary>
	// / 获得UID
	// / </summary>
	// / <value>
	// / The uid.
	// / </value>
	public long getFromUid()
	{
		// An illegal or empty sender id gives 0 without any lookup. UserMessage overrides this to
		// also try the customer-service and service-number managers.
		if (!ParamJudge.isCustomUserIDLegal(fromCustomUserId))
		{
			DTLog.e(
					new StringBuilder("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID) , mFromCustomUserID=")
							.append(fromCustomUserId).toString());
			return 0;
		}

		return UserMgr.getInstance().getUidByCustomUserID(fromCustomUserId);
	}

	// / <summary>
	// / 获得客户端发送时间
	// / </summary>
	// / <value>
	// / The client send time.
	// / </value>
	public final long getClientSendTime()
	{
		return this.clientSendTime;
	}

	// / <summary>
	// / 获得服务器发送时间
	// / </summary>
	// / <value>
	// / The server send time.
	// / </value>
	public final long getServerSendTime()
	{
		return this.serverSendTime;
	}

	/**
	 * 获得内容
	 * @return
	 */
	public final String getContent()
	{
		return this.content;
	}

	// / <summary>
	// / 获得消息 ID
	// / </summary>
	// / <value>
	// / The message ID.
	// / </value>
	public final long getMsgId()
	{
		return this.msgId;
	}

	/**
	 * 获得文件id
	 * 
	 * @return
	 */
	public final String getFileId()
	{
		// Non-file messages return empty without building extraData.
		if (!(isAudioType() || isPhotoType() || isFileTextType()))
		{
			DTLog.e("!shouldHasFileID()");
			return "";
		}
		
		String fileID = "";
		
		//从extraData中获得fileID
		try 
		{
			// A missing fileID key throws JSONException. The catch then treats the whole content
			// as the id, which covers content that was never JSON.
			fileID = getExtraData().getString("fileID");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			//直接将content赋值给fileID
			fileID = content;
		}
		
		// Whichever source supplied it, an id that fails ParamJudge comes back as empty, never as
		// the raw value.
		if (!ParamJudge.isFileIDLegal(fileID))
		{
			DTLog.e(new StringBuilder("!IMParamJudge.isFileIDLegal(fileID) , fileID=").
					append(fileID).toString());
			fileID = "";
		}
		return fileID;
	}
	

	/**
	 * 获取音频时长
	 * 
	 * 当类型不是音频时，输出日志，并且返回值为0
	 * @return 单位：秒，获取失败返回为0
	 */
	public final long getAudioDuration()
	{
		long duration = 0;
		// Non-audio types and unknown subclasses return 0 from these guards, before any rounding.
		if (this instanceof UserMessage)
		{
			UserMessage userMsg = (UserMessage)this;
			
			if (userMsg.getUserMsgType() != UserMsgType.Audio)
			{ 
				DTLog.e(new StringBuilder("userMsg.mUserMsgType != UserMsgType.Audio , userMsg.mUserMsgType=").
						append(userMsg.getUserMsgType()).toString());
				return duration;
			}
		}
		else if (this instanceof TeamMsg)
		{
			TeamMsg teamMsg = (TeamMsg)this;
			
			if (teamMsg.getMsgType() != MsgType.Audio)
			{
				DTLog.e(new StringBuilder("teamMsg.mTeamMsgType != TeamMsgType.Audio , teamMsg.mTeamMsgType=").
						append(teamMsg.getMsgType()).toString());
				return duration;
			}
		}
		else 
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
			return duration;
		}
		
		// Calls initExtraData directly, so content is parsed on first use, just as getExtraData
		// would do it.
		if (extraData == null) {
			initExtraData();
		}
		
		//内容为空不需要继续走了
		if (extraData == null)
		{
			DTLog.e("mExtraData == null");
			return duration;
		}
		
		try 
		{
			// A missing key leaves duration at 0 ms.
			if (extraData.has("durationInMilliSeconds"))
			{
				duration = extraData.getLong("durationInMilliSeconds");
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		//四舍五入
		duration += 500;
		// Adding 500 before integer division rounds half up. For example, 1499 ms gives 1999/1000
		// = 1 s, 1500 ms gives 2 s, and 0 ms gives 0, which the next step raises to 1.
		duration /= 1000;
		
		//时长为0时按1秒计
		if (duration == 0) 
			duration = 1;
		
		return duration;
	}
	
	/**
	 * 获得群ID
	 * 
	 * @return
	 */
	public final String getGroupId()
	{
		String groupID = "";
		
		// A UserMessage must be a group added/removed notice. A TeamMsg skips extraData entirely
		// and returns its team id as a decimal string.
		if (this instanceof UserMessage)
		{
			UserMessage userMsg = (UserMessage)this;
			if (userMsg.getUserMsgType() != UserMsgType.IMSDKGroupNoticeBeAdded && 
					userMsg.getUserMsgType() != UserMsgType.IMSDKGroupNoticeBeRemoved)
			{
				DTLog.e(new StringBuilder("userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeAdded && ").
						append("userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeRemoved ").
						append(",userMsg.mUserMsgType=").append(userMsg.getUserMsgType()).toString());
				return groupID;
			}
		}
		else if (this instanceof TeamMsg)
		{
			return String.valueOf(((TeamMsg)this).getTeamId());
		}
		else 
		{
			DTLog.e("!(this instanceof IMTeamMsg)");
			return groupID;
		}
		
		//优先从extraData中获得groupID
		try
		{
			// A missing groupID key leaves groupID empty, so the content check below decides the
			// result.
			groupID = getExtraData().getString("groupID");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		
		if (!ParamJudge.isGroupIDLegal(groupID))
		{
			// Raw content is used only when it is itself a legal group id; otherwise the result is
			// empty.
			if (!ParamJudge.isGroupIDLegal(content))
			{
				groupID = "";
				DTLog.e("!IMParamJudge.isGroupIDLegal(mContent)");
			}
			else
			{
				groupID = content;
			}
		}
		
		return groupID;
	}
	

	/**
	 * 获得对象的extraData
	 * @return
	 */
	public final JSONObject getExtraData()
	{
		// After the first call this returns the same object, which callers such as setFileId
		// modify in place.
		if (this.extraData != null)
		{
			return this.extraData;
		}
		//extraData为空，进行初始化操作
		else
		{
			initExtraData();
			// initExtraData always assigns an object, so this branch does not return null.
			return extraData;
		}
	}
	
	
	
	
	
	



	/**
	 * 获得群消息操作者跟自定义用户ID
	 * @return
	 */
	public final String getOperationCustomUserId()
	{
		String customUserID = "";
		
		if (!isGroupUserChangeType())
		{
			DTLog.e("!shouldHasOperationUser()");
			return customUserID;
		}
		
		//从extraData中获得customUserID字段
		try
		{
			// Same lookup order as getGroupId: the customUserID key first, then the whole content,
			// then empty.
			customUserID = getExtraData().getString("customUserID");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		if (!ParamJudge.isCustomUserIDLegal(customUserID))
		{
			customUserID = content;
			if (!ParamJudge.isCustomUserIDLegal(customUserID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
				customUserID = "";
			}
		}
		
		return customUserID;
		
	}
	
	/**
	 * 获得群消息操作者跟用户的UID
	 * @return
	 */
	public final long getOperationUid()
	{
		long UID = 0;
		
		if (!isGroupUserChangeType())
		{
			DTLog.e("!shouldHasOperationUser()");
			return UID;
		}
		
		//优先在extraData中查找UID
		try
		{
			// A missing uid key and a stored 0 both fall through to resolving the operator's
			// custom user id.
			UID = getExtraData().getLong("uid");
		}
		catch (JSONException e) 
		{
			UID = 0;
			e.printStackTrace();
		}
		
		//extraData中已有UID则直接返回
		if (UID != 0)
			return UID;
		
		// Uses the key-then-content fallback above, so an operator stored only as raw content
		// still resolves to a uid.
		String customUserID = getOperationCustomUserId();
		
		if (!ParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.e(new StringBuilder("!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=").append(customUserID).toString());
			return UID;
		}
		
		UID = UserMgr.getInstance().getUidByCustomUserID(customUserID);
		return UID;
	}
}
