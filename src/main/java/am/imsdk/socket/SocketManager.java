/*
 * Wraps the inherited DTSocket as an app-wide singleton and picks the handler object for each
 * incoming push type. Each setter only passes its argument on to an inherited DTSocket method, and
 * several public names are plain aliases: setHost for setDomain, setBackupHost for
 * setBackupDomain, useConfiguredServer for connect, useDefaultServer for connectDefault, close for
 * disconnect. connect and connectDefault both end in reconnect and differ only in the step run
 * before it: runPrivateSis or startSisQuery.
 */
package am.imsdk.socket;

import am.dtsocket.core.DTSocket;
import am.dtsocket.core.PushCommand;
import am.imsdk.audio.AudioMsgHandler;
import am.imsdk.audio.PrivateSystemMsgPush;
import am.imsdk.audio.TeamMsgReceiver;
import am.imsdk.cmd.CommandType;
import am.imsdk.cmd.user.LoginConflictPushCommand;
import am.imsdk.t.DTLog;

/**
 * The SDK's IM socket. ConnectionManager and IMSessionManager give it the server they read from
 * the config properties (setDomain/setHost = the IM domain, setAddress = the IM host:port), or none
 * (setBackup*, the SIS); connect() then uses the configured server, connectDefault() the SIS and
 * the addresses stored in AddressConfig.
 */
public final class SocketManager extends DTSocket {
	private SocketManager() {
	}

	/**
	 * Lazily creates the instance under the class lock, so two threads can't make two. sInstance
	 * is not declared here, so it comes from the superclass, which is why it is cast back to
	 * SocketManager.
	 */
	public static synchronized SocketManager getInstance() {
		if (sInstance == null) {
			sInstance = new SocketManager();
		}
		return (SocketManager) sInstance;
	}

	public static SocketManager getSocket() {
		return getInstance();
	}

	/**
	 * A new handler object is made for every push. An unmatched cmdType is logged and gives null,
	 * which the caller has to handle.
	 */
	@Override
	public PushCommand getPushCommand(int cmdType) {
		if (cmdType == CommandType.IM_PUSH_CMD_IM_USER_MSG.getValue()) {
			return new AudioMsgHandler();
		} else if (cmdType == CommandType.IM_PUSH_CMD_IM_TEAM_MSG.getValue()) {
			return new TeamMsgReceiver();
		} else if (cmdType == CommandType.IM_PUSH_CMD_IM_SYSTEM_MSG.getValue()) {
			return new PrivateSystemMsgPush();
		} else if (cmdType == CommandType.IM_PUSH_CMD_USER_LOGIN_CONFLICT.getValue()) {
			return new LoginConflictPushCommand();
		}
		DTLog.w("unknown push cmdType " + cmdType);
		return null;
	}

	/** The IM server's domain; resolved on connect(), with the port of setAddress. */
	public void setDomain(String domain) {
		setSisIpAddress(domain);
	}

	public void setHost(String host) {
		setDomain(host);
	}

	/** The IM server's host:port. */
	public void setAddress(String address) {
		setFallbackIMAddress(address);
	}

	/** The SIS domain, which gives the IM addresses on connectDefault(). */
	public void setBackupDomain(String domain) {
		setSisDomainName(domain);
	}

	public void setBackupHost(String host) {
		setBackupDomain(host);
	}

	/** The SIS host:port used while its domain doesn't resolve. */
	public void setBackupAddress(String address) {
		setSisDefaultAddress(address);
	}

	/** The app's key, which the SIS probe names as its target. */
	public void setAppKey(String appKey) {
		setSisTargetAddress(appKey);
	}

	/** The logged-in uid, sent in each request's header. */
	public void setUid(long uid) {
		setLastHeartbeatTime(uid);
	}

	/** The session id the login returned, sent in each request's header. */
	public void setSid(long sid) {
		setLastPingTime(sid);
	}

	/** Connects to the configured server: stored addresses are dropped for it. */
	public void connect() {
		runPrivateSis();
		reconnect();
	}

	public void useConfiguredServer() {
		connect();
	}

	/** Connects to the addresses the SIS gives, or else those stored. */
	public void connectDefault() {
		startSisQuery();
		reconnect();
	}

	public void useDefaultServer() {
		connectDefault();
	}

	/**
	 * disconnect and close are the same call; both do nothing but closeSocket.
	 */
	public void disconnect() {
		closeSocket();
	}

	public void close() {
		closeSocket();
	}
}
