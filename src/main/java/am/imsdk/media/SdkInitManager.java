/*
 * Drives the setup steps that follow login, and the periodic heartbeat. The steps are custom info,
 * groups, relations, app profile, and main photo with nickname. Each step has an inited flag and a
 * retrying flag. checkInitAllAndRetry starts a request for every step that has neither flag set.
 * The listener classes in this package clear the retrying flag and set or clear the inited flag
 * when the request ends. heartbeat runs every 60 seconds; while logged in, it sends a
 * HeartbeatCommand and calls checkInitAllAndRetry again, so failed steps get retried. Once the
 * four required steps are done, checkAllInitDone sets allInited.
 */
package am.imsdk.media;

import am.imsdk.callback.MainPhotoStore;
import am.imsdk.command.session.HeartbeatCommand;
import am.imsdk.action.ActionManager;
import am.imsdk.action.ExtraInfoAction;
import am.imsdk.action.ProfileSyncAction;
import am.imsdk.d.relation.RelationSyncTask;
import am.imsdk.d.teamsync.TeamSyncAction;
import am.imsdk.f.teamhistory.TeamHistoryManager;
import am.imsdk.history.HistoryManager;
import am.imsdk.history.PrivateRecentContacts;
import am.imsdk.f.recent.RecentGroups;
import am.imsdk.message.user.UserMessageManager;
import am.imsdk.relation.Blacklist;
import am.imsdk.relation.FriendsList;
import am.imsdk.team2.TeamMsgManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import am.dtsocket.core.app.env.DTAppEnv;

import android.util.Log;

import imsdk.data.IMMyself;

public final class SdkInitManager {
	private boolean initPending;
	private static volatile SdkInitManager instance;
	private IMMyself.LoginStatus loginStatus = IMMyself.LoginStatus.None;
	private boolean ready = true;
	/**
	 * Set only by checkAllInitDone, and neither onUserLogin nor any other method here clears it,
	 * so on one instance the all-done step runs once.
	 */
	private boolean allInited;
	/**
	 * Package-private so that the listener classes can write the flags directly. isAllInited needs
	 * the first four; the photo and nickname flags are tracked but not required.
	 */
	boolean customInfoInited = false;
	boolean groupInited = false;
	boolean relationsInited = false;
	boolean appInited = false;
	boolean mainPhotoInited = false;
	boolean nicknameInited = false;
	private boolean machineReady = false;
	/**
	 * Counts heartbeat failures in a row; HeartbeatFailListener raises it and
	 * HeartbeatRecvListener zeroes it.
	 */
	int heartbeatFailCount = 0;
	/**
	 * A retrying flag marks a request for that step as in flight. checkInitAllAndRetry skips any
	 * step whose flag is set, so repeated calls do not start a second request while one is
	 * pending.
	 */
	boolean customInfoRetrying = false;
	boolean groupRetrying = false;
	boolean relationsRetrying = false;
	boolean appRetrying = false;
	boolean photoRetrying = false;
	/**
	 * Raised only by the custom info, group and relation failure listeners, and never lowered
	 * here; after three failures in total, those listeners stop calling for a retry.
	 */
	int retryCount = 0;
	/**
	 * One Runnable per instance, so that cancelPerform removes exactly this instance's pending
	 * run.
	 */
	private Runnable heartbeatTask = new HeartbeatTask(this);

	public static SdkInitManager getInstance() {
		if (instance == null) {
			synchronized (SdkInitManager.class) {
				if (instance == null) {
					instance = new SdkInitManager();
				}
			}
		}

		if (instance == null) {
			DTLog.e("sSingleton == null");
		}
		return instance;
	}

	private void setReady(boolean paramBoolean) {
		this.ready = paramBoolean;
	}

	private void setAppInited(boolean paramBoolean) {
		this.appInited = paramBoolean;
	}

	private void setCustomInfoInited(boolean paramBoolean) {
		this.customInfoInited = paramBoolean;
	}

	private void setRelationsInited(boolean paramBoolean) {
		this.relationsInited = paramBoolean;
	}

	public static void reinit() {
		DTLog.d("reinit");
		// With an empty custom user ID, reinit returns before touching any manager, so every
		// singleton keeps its state.
		if (IMMyself.getCustomUserID().length() == 0) {
			return;
		}

		synchronized (SdkInitManager.class) {
			// Building the new manager first cancels the old heartbeat loop before the per-user
			// managers below are replaced.
			instance = new SdkInitManager();
		}

		AroundUsersMgr.reset();
		FriendsList.resetInstance();
		Blacklist.resetInstance();
		UserMessageManager.resetInstance();
		PrivateRecentContacts.resetInstance();
		RecentGroups.resetInstance();
		TeamMsgManager.resetInstance();
		HistoryManager.resetInstance();
		TeamHistoryManager.resetInstance();
		// AroundUsersMgr.reset and this call both read the uid from UserMgr, so UserMgr must
		// already hold the new user's uid when reinit runs.
		ActionManager.getInstance().onUidChanged(
				UserMgr.getInstance().getMyUid());
	}

	/**
	 * Stops the replaced instance's heartbeat loop and observer, then starts this one's loop at once;
	 * before login it only schedules the next run.
	 */
	private SdkInitManager() {
		// During construction, instance still holds the previous manager because the assignment
		// happens only after the constructor returns, so it is that manager's pending run that
		// gets cancelled.
		if (instance != null) {
			DTAppEnv.cancelPerform(instance.heartbeatTask);
		}
		DTNotificationCenter.getInstance().removeObservers("heartbeat");
		// Field initializers have already set loginStatus to None, so this call never sends a beat
		// from the constructor.
		heartbeat();
		DTNotificationCenter.getInstance().addObserver("heartbeat",
				new HeartbeatObserver(this));
	}

	private void setMachineReady(boolean paramBoolean) {
		this.machineReady = paramBoolean;
	}

	private void setGroupInited(boolean paramBoolean) {
		this.groupInited = paramBoolean;
	}

	public static void reset() {
		synchronized (SdkInitManager.class) {
			// Same replacement as reinit, but without the custom-ID check or resetting the other
			// managers. The new manager starts logged out, with every step not done.
			instance = new SdkInitManager();
		}
	}

	private boolean isReady() {
		return this.ready;
	}

	private boolean isMachineReady() {
		return this.machineReady;
	}

	public boolean isAllInited() {
		return (this.customInfoInited) && (this.groupInited)
				&& (this.relationsInited) && (this.appInited);
	}

	/**
	 * Starts the request without setting customInfoRetrying, unlike the same step inside
	 * checkInitAllAndRetry.
	 */
	private void initCustomInfo() {
		if (this.customInfoInited) {
			DTLog.i("mCustomUserInfoInited=true");
			return;
		}

		ExtraInfoAction localExtraInfoAction = new ExtraInfoAction();
		localExtraInfoAction.failListener = new CustomInfoFailListener(this);
		localExtraInfoAction.doneEndListener = new CustomInfoDoneListener(this);
		localExtraInfoAction.timeoutSeconds = 20L;

		UserMgr.getInstance();
		localExtraInfoAction.accountName = UserMgr.getMyCustomUserID();
		localExtraInfoAction.start();
	}

	private void initGroup() {
		DTLog.d("===========initGroup");
		if (this.groupInited) {
			DTLog.d("mGroupInfoInited=true");
			return;
		}

		Log.i("imsdk", "=====initGroup");

		// The group sync is given 50 seconds, where the custom info request is given 20.
		TeamSyncAction localGroupInitAction = new TeamSyncAction();

		localGroupInitAction.timeoutSeconds = 50L;
		localGroupInitAction.failListener = new GroupInitFailListener(this);
		localGroupInitAction.doneEndListener = new GroupInitDoneListener(this);
		localGroupInitAction.start();
	}

	/**
	 * Like initCustomInfo, this leaves relationsRetrying unset.
	 */
	private void initRelations() {
		if (this.relationsInited) {
			DTLog.e("mRelationsInited=true");
			return;
		}

		Log.i("imsdk", "=====initRelations");

		RelationSyncTask localRelationInitAction = new RelationSyncTask();

		localRelationInitAction.failListener = new RelationInitFailListener(
				this);

		localRelationInitAction.doneEndListener = new RelationInitDoneListener(
				this);

		localRelationInitAction.start();
	}

	final void checkInitAllAndRetry() {
		DTLog.i("===========checkInitAllAndRetry ismAllInited="
				+ this.allInited);
		// Each retrying flag is set before its request starts and is cleared only by that
		// request's listener, so calls in between, from heartbeat or other listeners, skip the
		// step.
		if ((!this.customInfoInited) && (!this.customInfoRetrying)) {
			this.customInfoRetrying = true;
			if (this.customInfoInited) {
				DTLog.i("mCustomUserInfoInited=true");
			} else {
				ExtraInfoAction localExtraInfoAction = new ExtraInfoAction();

				localExtraInfoAction.failListener = new CustomInfoFailListener(
						this);

				localExtraInfoAction.doneEndListener = new CustomInfoDoneListener(
						this);

				localExtraInfoAction.timeoutSeconds = 20L;

				UserMgr.getInstance();
				localExtraInfoAction.accountName = UserMgr.getMyCustomUserID();
				localExtraInfoAction.start();
			}
		}

		if ((!this.groupInited) && (!this.groupRetrying)) {
			this.groupRetrying = true;
			DTLog.d("===========initGroup");
			if (this.groupInited) {
				DTLog.d("mGroupInfoInited=true");
			} else {
				Log.i("imsdk", "=====initGroup");

				TeamSyncAction localGroupInitAction = new TeamSyncAction();

				localGroupInitAction.timeoutSeconds = 50L;

				localGroupInitAction.failListener = new GroupInitFailListener(
						this);

				localGroupInitAction.doneEndListener = new GroupInitDoneListener(
						this);

				localGroupInitAction.start();
			}
		}

		if ((!this.relationsInited) && (!this.relationsRetrying)) {
			this.relationsRetrying = true;
			if (this.relationsInited) {
				DTLog.e("mRelationsInited=true");
			} else {
				Log.i("imsdk", "=====initRelations");

				RelationSyncTask localRelationInitAction = new RelationSyncTask();

				localRelationInitAction.failListener = new RelationInitFailListener(
						this);

				localRelationInitAction.doneEndListener = new RelationInitDoneListener(
						this);

				localRelationInitAction.start();
			}
		}

		// With an empty app key, no request or listener is created, so nothing started here clears
		// appRetrying.
		if ((!this.appInited) && (!this.appRetrying)) {
			this.appRetrying = true;
			if (this.appInited) {
				DTLog.i("mAppInfoInited=true");
			} else if (IMMyself.getAppKey().length() == 0) {
				DTLog.e("IMMyself.getAppKey().length() == 0");
			} else {
				ProfileSyncAction localProfileSyncAction = new ProfileSyncAction();

				localProfileSyncAction.failEndListener = new AppInfoChecker(
						this);

				localProfileSyncAction.doneEndListener = new ParamJudge(this);

				localProfileSyncAction.start();
			}
		}

		// The photo step runs while either flag is false, but it is skipped once mainPhotoInited
		// is true, even if nicknameInited is false. When logged out it starts nothing and leaves
		// photoRetrying false, so the next call checks again.
		if (((!this.mainPhotoInited) || (!this.nicknameInited))
				&& (!this.photoRetrying)) {
			if (this.mainPhotoInited) {
				DTLog.w("mMainPhotoInited=true");
			} else if (!isLoggedIn()) {
				DTLog.e("!isLogined()");
			} else {
				UserInfo localUserInfo = UserMgr.getInstance().getMyself();
				// A cached profile with a photo file ID or a nickname marks both photo and
				// nickname done without any request. Otherwise the photo store is loaded with a
				// 20-second limit, and photoRetrying blocks a second load.
				if (((localUserInfo != null)
						&& (localUserInfo.getMainPhotoFileID().length() > 0 || localUserInfo
								.getNickname().length() > 0))) {
					this.mainPhotoInited = true;
					DTNotificationCenter.getInstance().postNotification(
							"MainPhotoModuleInitialized");
					this.nicknameInited = true;
					DTNotificationCenter.getInstance().postNotification(
							"NicknameModuleInitialized");
				} else {
					this.photoRetrying = true;
					MainPhotoStore.load(IMMyself.getCustomUserID(), 20L,
							new MainPhotoLoadListener(this));
				}
			}

		}

		// Runs on every call, including calls from listeners, so the pass that follows the last
		// required success is the one that sets allInited.
		checkAllInitDone();
	}

	private void checkAllInitDone() {
		if ((!this.allInited) && (this.customInfoInited) && (this.groupInited)
				&& (this.relationsInited) && (this.appInited)) {
			// allInited is set before heartbeat because, when logged in, heartbeat calls
			// checkInitAllAndRetry and comes back here; the flag stops that from recursing.
			this.allInited = true;
			heartbeat();
			DTLog.wi("===imsdk all init successful");
		}
	}

	/**
	 * Same check as the photo step in checkInitAllAndRetry, but it never sets photoRetrying.
	 */
	private void initMainPhoto() {
		if (this.mainPhotoInited) {
			DTLog.w("mMainPhotoInited=true");
			return;
		}
		if (!isLoggedIn()) {
			DTLog.e("!isLogined()");
			return;
		}

		UserInfo localUserInfo = UserMgr.getInstance().getMyself();
		if (((localUserInfo != null)
				&& (localUserInfo.getMainPhotoFileID().length() > 0 || localUserInfo
						.getNickname().length() > 0))) {
			this.mainPhotoInited = true;
			DTNotificationCenter.getInstance().postNotification(
					"MainPhotoModuleInitialized");
			this.nicknameInited = true;
			DTNotificationCenter.getInstance().postNotification(
					"NicknameModuleInitialized");
		} else {
			MainPhotoStore.load(IMMyself.getCustomUserID(), 20L,
					new MainPhotoLoadListener(this));
		}
	}

	private void initAppInfo() {
		if (this.appInited) {
			DTLog.i("mAppInfoInited=true");
			return;
		}
		if (IMMyself.getAppKey().length() == 0) {
			DTLog.e("IMMyself.getAppKey().length() == 0");
			return;
		}
		// Started without setting appRetrying.
		ProfileSyncAction localProfileSyncAction = new ProfileSyncAction();

		localProfileSyncAction.failEndListener = new AppInfoChecker(
				this);

		localProfileSyncAction.doneEndListener = new ParamJudge(this);

		localProfileSyncAction.start();
	}

	final void heartbeat() {
		// A beat is sent, and pending steps retried, only while logged in. The timer is re-armed
		// in every state, so the loop keeps running across logouts until a replacing instance
		// cancels it.
		if (this.loginStatus == IMMyself.LoginStatus.Logined) {
			HeartbeatCommand localHeartbeatCommand = new HeartbeatCommand();

			localHeartbeatCommand.failureListener = new HeartbeatFailListener(
					this);

			localHeartbeatCommand.recvListener = new HeartbeatRecvListener(this);

			localHeartbeatCommand.sendOrRetry();
			DTLog.d("===========heartbeat");
			checkInitAllAndRetry();
		}

		// Replace any pending run with a new one in 60 seconds.
		DTAppEnv.cancelPerform(this.heartbeatTask);
		DTAppEnv.performDelayed(60L, this.heartbeatTask);
	}

	public final void setLoginStatus(IMMyself.LoginStatus paramLoginStatus) {
		// Posts IMLoginStatusUpdated with the previous status as its payload, and only on a real
		// change. It starts no heartbeat or setup itself, so the first beat after login waits for
		// the next timer tick unless a login method is called.
		if (this.loginStatus != paramLoginStatus) {
			IMMyself.LoginStatus localLoginStatus = this.loginStatus;
			this.loginStatus = paramLoginStatus;

			DTNotificationCenter.getInstance().postNotification(
					"IMLoginStatusUpdated", localLoginStatus);

			DTLog.d("newLoginStatus:" + this.loginStatus);
		}
	}

	public final boolean isCustomInfoReady() {
		// These readiness checks read the login status of the current singleton through
		// getInstance, which can be a different object from this one after reset. isGroupReady
		// reads this object's own field instead.
		return (this.customInfoInited)
				&& (getInstance().loginStatus == IMMyself.LoginStatus.Logined);
	}

	public final boolean isAppInfoReady() {
		return (this.appInited)
				&& (getInstance().loginStatus == IMMyself.LoginStatus.Logined);
	}

	public final boolean isMainPhotoReady() {
		return (this.mainPhotoInited)
				&& (getInstance().loginStatus == IMMyself.LoginStatus.Logined);
	}

	public final boolean isRelationsReady() {
		return (this.relationsInited)
				&& (getInstance().loginStatus == IMMyself.LoginStatus.Logined);
	}

	public final void markMachineReady() {
		this.machineReady = true;
	}

	/**
	 * Clears every step flag but neither the retrying flags nor allInited, so a step whose request
	 * is still in flight is not started again until its listener clears the flag.
	 */
	public final void onUserLogin() {
		DTLog.d("===========onUserLoginInit");
		this.customInfoInited = false;
		this.groupInited = false;
		this.relationsInited = false;
		this.appInited = false;
		this.mainPhotoInited = false;
		this.nicknameInited = false;
		checkInitAllAndRetry();
	}

	/**
	 * Marks every step done without any request. checkAllInitDone then sets allInited and, if
	 * logged in, sends an immediate beat, unless allInited was already set.
	 */
	public final void markAllReady() {
		this.customInfoInited = true;
		this.groupInited = true;
		this.relationsInited = true;
		this.appInited = true;
		this.mainPhotoInited = true;
		this.nicknameInited = true;
		checkAllInitDone();
	}

	/**
	 * Unlike onUserLogin, this keeps the existing flags, so only steps that are neither done nor
	 * in flight are started.
	 */
	public final void onMachineLogin() {
		DTLog.d("===========onMachineLoginInit");
		checkInitAllAndRetry();
	}

	public final boolean isGroupReady() {
		return (this.groupInited)
				&& (this.loginStatus == IMMyself.LoginStatus.Logined);
	}

	public final IMMyself.LoginStatus getLoginStatus() {
		return this.loginStatus;
	}

	public final boolean isLoggedIn() {
		return this.loginStatus == IMMyself.LoginStatus.Logined;
	}
}
