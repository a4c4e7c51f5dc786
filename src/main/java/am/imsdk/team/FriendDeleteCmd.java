/*
 * Command that removes a uid from the friends list or the blacklist, chosen by listType, first on
 * the server and then in the matching local list. That list is saved only if it held the uid.
 * Unlike adding, deleting never touches the other list.
 */
package am.imsdk.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.relation.Blacklist;
import am.imsdk.relation.FriendsList;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class
 * 删除联系人
 */

public final class FriendDeleteCmd extends Command
{
	public long uid;
	/**
	 * Shares FriendAddCmd.ListType, so both commands send the same type codes.
	 */
	public FriendAddCmd.ListType listType = FriendAddCmd.ListType.Friends;

	public FriendDeleteCmd()
	{

		//设置协议命令号
        cmdType = CommandType.IM_CMD_TEAM_DEL_MEMBER_FROM_WB.getValue();
	}//FriendDeleteCmd

	@Override public void onRecvData(JSONObject jData){
		switch (this.listType){
			case Friends:
				if(FriendsList.getInstance().removeUid(this.uid))
					FriendsList.getInstance().saveToFile();
				break;

			case BlackList:
				if(Blacklist.getInstance().removeUid(this.uid))
					Blacklist.getInstance().saveToFile();
				break;
		}
	}

    @Override public void initSendJsonObject() throws JSONException {
        if (this.uid == 0){
            DTLog.e("mUID == 0");
        }

        this.sendJson.put("type", this.listType.getCode());
        this.sendJson.put("uid", this.uid);
    }
}
