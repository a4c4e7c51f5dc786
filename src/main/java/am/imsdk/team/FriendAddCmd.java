/*
 * Command that asks the server to put a uid on the friends list or the blacklist, then mirrors the
 * result locally when the reply arrives. The two lists are kept exclusive: adding to one removes
 * the uid from the other. Each list is saved to file only when its contents changed. Callers set
 * uid and listType before sending.
 */
package am.imsdk.team;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.relation.Blacklist;
import am.imsdk.relation.FriendsList;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人
 *              向黑名单中添加，会将该用户从好友中去掉
 *
 */

public final class FriendAddCmd extends Command
{
	public long uid;
	/**
	 * Defaults to Friends. The same value picks both the type code sent and the local list that
	 * onRecvData updates.
	 */
	public ListType listType = ListType.Friends;

	public FriendAddCmd() { cmdType = CommandType.IM_CMD_TEAM_ADD_MEMBER_2_WB.getValue(); }

	@Override public void onRecvData(JSONObject jsonObject) {
		switch (this.listType){
			case Friends:
				if(FriendsList.getInstance().addUid(this.uid))
					FriendsList.getInstance().saveToFile();
				// 需要判断在不在black list 中
				if(Blacklist.getInstance().removeUid(this.uid))
					Blacklist.getInstance().saveToFile();
				break;

			case BlackList:
				if(Blacklist.getInstance().addUid(this.uid))
					Blacklist.getInstance().saveToFile();
				// 需要判断在不在friends 列表中
				if(FriendsList.getInstance().removeUid(this.uid))
					FriendsList.getInstance().saveToFile();
				break;
		}
	}

	/**
	 * A zero uid, or the logged-in user's own uid, is logged and returns before uid or type is put
	 * into sendJson.
	 */
	@Override public void initSendJsonObject() throws JSONException {
		if (this.uid == 0){
			DTLog.e("mUID == 0");
			return;
		}

		long myUID = UserMgr.getInstance().getMyUid();
		if (this.uid == myUID){
			DTLog.e("mUID == IMUsersMgr.getInstance().getMySelfUID() , mUID=" + this.uid);
			return;
		}

		this.sendJson.put("uid", this.uid);
		this.sendJson.put("type", this.listType.getCode());
	}

	/**
	 * Friends is sent as type 1 and BlackList as type 2; FriendDeleteCmd reuses this enum.
	 */
	public enum ListType {
		Friends(1),
		BlackList(2);

		private final int code;

		ListType(int codeValue) {
			this.code = codeValue;
		}

		public final int getCode() {
			return this.code;
		}
	}
}
