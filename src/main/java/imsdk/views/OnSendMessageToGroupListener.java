/*
 * Four callbacks for a group send: one for each kind of message that succeeded, each with two IDs
 * and both send times, and one for failure with a code and a text.
 */
package imsdk.views;

/**
 * Outcome of a message sent from IMGroupChatView to its group.
 */
public interface OnSendMessageToGroupListener {

	void onSendText(String groupID, long messageSerialID, long teamMsgID, String text, long clientSendTime, long serverSendTime);

	void onSendRecording(String groupID, long messageSerialID, long teamMsgID, String fid, long clientSendTime, long serverSendTime);

	void onSendBitmap(String groupID, long messageSerialID, long teamMsgID, String fid, long clientSendTime, long serverSendTime);

	/**
	 * GroupSendListener calls this with serial ID 0 and return code -1.
	 */
	void onGroupMessageError(String groupID, long messageSerialID, int returnCode, String returnMessage);
}
