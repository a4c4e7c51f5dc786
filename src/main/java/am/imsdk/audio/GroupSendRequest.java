/*
 * Builds the JSON body for sending a message to one user. The caller sets the public fields, then
 * initSendJsonObject copies them into sendJson; the command type is fixed in the constructor. When
 * notifyEnabled is set, an "apnstext" push line is added, made of the sender's custom user ID, a
 * space and a fixed phrase chosen by the message type.
 */
package am.imsdk.audio;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;
import am.imsdk.message.user.UserMessage;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupSendRequest extends Command {
	public String content = "";
	/**
	 * Defaults to Normal, so a request whose type is never set sends the Normal type value.
	 */
	public UserMessage.UserMsgType msgType = UserMessage.UserMsgType.Normal;
	public boolean notifyEnabled;
	public long toUid;

	public GroupSendRequest() {
		this.cmdType = CommandType.IM_CMD_IM_SEND_USER_MSG.getValue();
	}

	@Override
	public final void onRecvData(JSONObject recvData) {
	}

	@Override
	public final void initSendJsonObject() throws JSONException {
		// A zero recipient only logs an error and adds no fields at all, so nothing identifies the
		// target.
		if (this.toUid == 0L) {
			DTLog.e("mToUID == 0");
		} else {
			// Null content is sent as an empty string, so "msgcontent" is present whenever a
			// recipient is set.
			if (this.content == null)
				this.content = "";
			this.sendJson.put("msgtype", this.msgType.getValue());
			this.sendJson.put("touid", this.toUid);
			this.sendJson.put("msgcontent", this.content);
			// Each listed type gets its own phrase. Any other type adds no apnstext and only logs
			// a warning. With notifyEnabled false, no apnstext is added for any type.
			if (this.notifyEnabled)
				if (this.msgType == UserMessage.UserMsgType.Normal)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID() 
							+ " " + "给您发送了一条消息");
				else if (this.msgType == UserMessage.UserMsgType.IMSDKAgreeToFriendRequest)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID()
							+ " " + "同意加您为好友");
				else if (this.msgType == UserMessage.UserMsgType.IMSDKRejectToFriendRequest)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID()
							+ " " 
							+ "拒绝加您为好友");
				else if (this.msgType == UserMessage.UserMsgType.IMSDKFriendRequest)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID()
							+ " " + "请求加您为好友");
				else
				if (this.msgType == UserMessage.UserMsgType.Photo)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID()
							+ " " + "发来一条图片消息");
				else if (this.msgType == UserMessage.UserMsgType.Audio)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID()
							+ " " + "发来一条语音消息");
				else if (this.msgType == UserMessage.UserMsgType.Custom)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID()
							+ " " 
							+ "发来一条自定义消息");
				else if (this.msgType == UserMessage.UserMsgType.CustomViewText)
					this.sendJson.put("apnstext", IMMyself.getCustomUserID()
							+ " "
							+ "发来一条自定义View消息");
				else
					DTLog.w("mUserMsgType=" + this.msgType);
		}
	}
}
