/*
 * Base for per-user message caches: three maps from string keys to messages, plus the logged-in
 * uid.
 */
package am.imsdk.message.base;

import am.imsdk.user.UserMgr;

import java.util.HashMap;

//消息缓存基类
public class MessageCache {
	//我的uid
	public long uid;
	//正在发送的消息缓存
	protected HashMap<String, ChatMessageBase> sendingMessages;
	//已经发送了的消息缓存
	protected HashMap<String, ChatMessageBase> sentMessages;
	//接收消息的缓存
	protected HashMap<String, ChatMessageBase> receivedMessages;
	
	public MessageCache() {
		super();
		
		sendingMessages = new HashMap<String, ChatMessageBase>();
		sentMessages = new HashMap<String, ChatMessageBase>();
		receivedMessages = new HashMap<String, ChatMessageBase>();
		// Read once; subclasses compare it with the current UserMgr uid to notice a login change
		// after the cache was built.
		uid = UserMgr.getInstance().getMyUid();
	}
}
