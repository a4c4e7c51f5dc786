/*
 * Looks up group info by text group ID through TeamManager and keeps the message from the last
 * failed lookup in a static field.
 */
package imsdk.data.group;

import am.imsdk.media.ParamJudge;
import am.imsdk.f.team.TeamManager;
import am.imsdk.t.DTLog;

/**
 * 获取群资料信息的工厂类。
 * 
 */
public final class IMSDKGroup
{
	/**
	 * 通过群ID获得群信息。
	 * 
	 * @param groupId 群ID。
	 * @return 群信息类，若获取失败则返回null。
	 */
	public static IMGroupInfo getGroupInfo(String groupId)
	{	
		IMGroupInfo result = null;
		
		//检测 群 相关参数是否合法
		if(!ParamJudge.isGroupIDLegal(groupId))
		{
			// ParamJudge's own message becomes this module's error.
			sLastError = ParamJudge.getLastError();
		}
		else
		{
			// This is reached only for IDs that ParamJudge accepted; "0" still fails below with a
			// generic message.
			long teamID = Long.parseLong(groupId);
			
			if(teamID == 0)
			{
				sLastError = "IMSDK Error";
				DTLog.e("teamID == 0");
			}
			else
			{
				result = TeamManager.getInstance().getGroupInfo(teamID);
				
				if(result == null)
				{
					sLastError = "IMSDK Error";
				}
			}
		}
		
		// A successful lookup leaves sLastError as an earlier failure set it; nothing clears it.
		return result;
	}
	
	/**
	 * 获取本模块的上一次错误提示。
	 * 
	 * @return 模块上一次错误提示。
	 */
	public static String getLastError()
	{
		return sLastError;
	}
	
	
	///////////////////////////////
	//数据定义区
	
	private static String sLastError = "";
	
}
