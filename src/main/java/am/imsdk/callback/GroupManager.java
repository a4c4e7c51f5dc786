/*
 * A static entry point for group chat. Each action checks module readiness and its arguments,
 * stores the latest failure reason in errorMessage, and then either answers the listener or starts
 * a task wired with callback objects. The static block registers observers for the group
 * notifications, and those observers can read the package-private listener fields set by the
 * setters. Every send follows one path: save a TeamMsg, record its client send time in the group's
 * chat history, post the history's new-message notification, update and save recent groups, then
 * start a FileMessageUploadTask. Action methods return the call time in whole seconds.
 */
package am.imsdk.callback;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.media.AudioRecorderManager;
import am.imsdk.media.ParamJudge;
import am.imsdk.media.SdkInitManager;
import am.imsdk.audio2.Audio;
import am.imsdk.audio2.AudioManager;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.f.teamhistory.TeamHistoryManager;
import am.imsdk.f.recent.RecentGroups;
import am.imsdk.f.team.PrivateTeamInfo;
import am.imsdk.f.team.TeamManager;
import am.imsdk.team2.TeamMsg;
import am.imsdk.team2.TeamMsgManager;
import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.group.GroupCreateTask;
import am.imsdk.group.GroupDeleteTask;
import am.imsdk.group.GroupMemberTask;
import am.imsdk.message.send.FileMessageUploadTask;

import android.graphics.Bitmap;
import android.text.TextUtils;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IMSDK群组聊天模块管理类
 */
public final class GroupManager {

    static {
        // This block runs once, when GroupManager is first initialized. Until some member of the
        // class is used, none of these observers is registered, and notifications posted earlier
        // do not reach them.
        DTNotificationCenter.getInstance().addObserver("GroupInitialized", new GroupInitObserver());
        DTNotificationCenter.getInstance().addObserver("GroupDeletedByUser", new TeamDeletedObserver());
        DTNotificationCenter.getInstance()
                .addObserver("GroupNameUpdated", new GroupNameUpdateObserver());
        DTNotificationCenter.getInstance().addObserver("CustomGroupInfoUpdated",
                new CustomGroupInfoObserver());
        DTNotificationCenter.getInstance().addObserver("GroupMemberUpdated", new GroupMemberObserver());
        DTNotificationCenter.getInstance().addObserver("AddedToGroup", new GroupJoinObserver());
        DTNotificationCenter.getInstance().addObserver("RemovedFromGroup", new GroupRemovalObserver());
        DTNotificationCenter.getInstance()
                .addObserver("IMReceiveTextFromGroup", new TextMessageObserver());
        DTNotificationCenter.getInstance().addObserver("IMReceiveCustomMessageFromGroup",
                new CustomMessageObserver());
        DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapFromGroup",
                new TeamPhotoMsgObserver());
    }

    /**
     * These fields are package-private so that classes in this package, such as GroupInitObserver,
     * can read them when a notification fires. Each stays null until its setter is called.
     */
    static IMMyself.OnInitializedListener initializedListener;
    static IMMyselfGroup.OnGroupActionsListener groupActionsListener;
    static IMMyselfGroup.OnGroupEventsListener groupEventsListener;
    static IMMyselfGroup.OnGroupMessageListener groupMessageListener;

    /**
     * A single shared last-failure reason for all callers. Most rejections here overwrite it, and
     * nothing in this class clears it after a success.
     */
    static String errorMessage = "";

    /**
     * Holds the time in seconds of the last sendBitmap call that passed its checks, or 0 before
     * the first one. sendBitmap and sendText both read it for a one-second rate check, but only
     * sendBitmap writes it.
     */
    private static long lastSendTime = 0;

    /**
     * The value is in seconds, not milliseconds, so multiply by 1000 before comparing it with
     * System.currentTimeMillis.
     */
    public static long getLastSendTime() {
        return lastSendTime;
    }

    protected static void notifySuccess(IMMyself.OnActionListener listener
            , String methodName, long actionTime) {

        // Off the UI thread, nothing is delivered. The call is only logged, and neither listener
        // hears about the action.
        if (!DTAppEnv.isUIThread()) {
            DTLog.e("!DTAppEnv.isUIThread()");
            return;
        }

        // The per-call listener is told first, then the module-wide actions listener, which also
        // receives the method name and the call time.
        if (null != listener) {
            listener.onSuccess();
        }

        if (null != groupActionsListener) {
            groupActionsListener.onActionSuccess(methodName, actionTime);
        }
    }

    protected static void notifyDefaultFailure(IMMyself.OnActionListener listener
            , String methodName, long actionTime) {

        // The reason is taken from ParamJudge's last recorded error, not from errorMessage, and is
        // read before the thread check.
        String failInfo = ParamJudge.getLastError();

        if (!DTAppEnv.isUIThread()) {
            DTLog.e("!DTAppEnv.isUIThread()");
            return;
        }

        if (null != listener) {
            listener.onFailure(failInfo);
        }

        if (null != groupActionsListener) {
            groupActionsListener.onActionFailure(methodName, failInfo, actionTime);
        }
    }

    /**
     * Delivers a failure the same way notifyDefaultFailure does, except that the caller supplies
     * the reason text.
     */
    private static void notifyFailure(IMMyself.OnActionListener listener
            , String methodName, long actionTime, String failInfo) {

        if (!DTAppEnv.isUIThread()) {
            DTLog.e("!DTAppEnv.isUIThread()");
            return;
        }

        if (null != listener) {
            listener.onFailure(failInfo);
        }

        if (null != groupActionsListener) {
            groupActionsListener.onActionFailure(methodName, failInfo, actionTime);
        }
    }

    /**
     * 设置群组聊天模块初始化成功监听
     *
     * @param onInitializedListener 初始化成功监听，详情参见IMMyself.OnInitializedListener
     */
    public static void setOnInitializedListener(IMMyself.OnInitializedListener onInitializedListener) {
        initializedListener = onInitializedListener;
    }

    /**
     * 设置群组操作结果监听
     *
     * @param onGroupActionsListener 群组操作结果监听
     */
    public static void setOnGroupActionsListener(IMMyselfGroup.OnGroupActionsListener onGroupActionsListener) {
        // This listener receives outcomes from notifySuccess and the notify failure helpers. It
        // also gets the early rejections that sendBitmap and sendText report directly.
        groupActionsListener = onGroupActionsListener;
    }

    /**
     * 设置群组事件监听
     *
     * @param onGroupEventsListener 群组事件监听
     */
    public static void setOnGroupEventsListener(IMMyselfGroup.OnGroupEventsListener onGroupEventsListener) {
        // GroupInitObserver calls this listener's onInitialized before the plain initialized
        // listener's.
        groupEventsListener = onGroupEventsListener;
    }

    /**
     * 设置群消息监听
     *
     * @param onGroupMessageListener 群消息监听
     */
    public static void setOnGroupMessageListener(IMMyselfGroup.OnGroupMessageListener onGroupMessageListener) {
        groupMessageListener = onGroupMessageListener;
    }

    /**
     * 准备录音到一个群
     *
     * @param groupID 被设置的群ID 说明：当接口返回false时，详细错误信息可调用getErrorMessage()函数获得
     * @return 设置成功与否状态
     */
    public static boolean isGroupValid(String groupID) {
        // The method does more than check the ID. After the ID passes ParamJudge, it asks the
        // recorder to start recording to that group, so false means either an invalid ID or a
        // refusal from the recorder.
        if (!ParamJudge.isValidGroupId(groupID)) {
            return false;
        }

        return AudioRecorderManager.getInstance()
                .startRecordingToGroup(groupID);
    }

    /**
     * 请求停止正在录制的群音频
     *
     * @param needSend 是否发送
     * @param duration 音频时长
     * @param listener 操作结果监听，详情参见OnActionListener类
     * @return 该操作的发生时间
     */
    public static long setGroupNotify(boolean needSend, long duration, final IMMyself.OnActionListener listener) {
        final long actionTime = System.currentTimeMillis() / 1000;

        // Stops the current recording, with needSend choosing whether the result is sent. The send
        // handler receives the caller's listener and this call's time. If stopRecording returns
        // false, the listener gets a generic "IMSDK Error" right away.
        boolean result = AudioRecorderManager.getInstance()
                .stopRecording(needSend, duration, new GroupAudioSendHandler(listener, actionTime), actionTime);

        if (!result && null != listener) {
            listener.onFailure("IMSDK Error");
        }

        return actionTime;
    }

    /**
     * 发送一个群音频
     *
     * @param audioData 要发送的音频数组
     * @param format    要发送的音频格式 / 为空时使用默认格式"AMR_NB"
     * @param duration  要发送的音频时长
     * @param groupID   要发去的群ID
     * @param taskId    任务ID
     * @param listener  发送状态监听，详情参见OnActionProgressListener类
     */
    public static void sendAudio(byte[] audioData, String format, long duration
            , String groupID, long taskId, final IMMyself.OnActionProgressListener listener) {

        // Only the group ID is validated before the audio is saved. There is no readiness,
        // membership or send-rate check on this path.
        if (!ParamJudge.isValidGroupId(groupID)) {
            errorMessage = ParamJudge.getLastError();

            if (null != listener) {
                listener.onFailure(errorMessage);
            }

            return;
        }

        // The audio bytes are stored locally first, because the message content refers to the
        // saved file's ID.
        Audio audio = AudioManager.getInstance()
                .createAudio(audioData);
        audio.save();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fileID", audio.getFileID());
            jsonObject.put("durationInMilliSeconds", duration);
            // A null or empty format falls back to "AMR_NB". For example, "" becomes "AMR_NB",
            // while "AAC" is kept as is.
            jsonObject.put("format", TextUtils.isEmpty(format) ? "AMR_NB" : format);
        } catch (JSONException e) {
            // A failed put is only logged, and sending continues with whatever keys were already
            // added to the JSON.
            e.printStackTrace();
            DTLog.e("jsonObject.put error! fileID=" + audio.getFileID() + " durationInMilliSeconds=" + duration + " format=AMR_NB");
        }

        // groupID was checked by ParamJudge at the top of this method.
        long teamID = Long.parseLong(groupID);

        // A zero team ID ends the method here without calling the listener. By this point the
        // audio file has already been saved.
        if (teamID == 0) {
            DTLog.e("teamID == 0");
            return;
        }

        // A fresh timestamp is taken after the checks. It serves as both the message's creation
        // time and the upload task's start time.
        long sendTime = System.currentTimeMillis() / 1000;

        TeamMsg sendMsg = TeamMsgManager.getInstance().createSendMsg(teamID, sendTime);
        sendMsg.setTeamId(teamID);
        sendMsg.setContent(jsonObject.toString());
        sendMsg.setMsgType(TeamMsg.MsgType.Audio);
        // The message is saved before its send time goes into the history, so both have been saved
        // by the time the new-message notification is posted.
        sendMsg.save();

        TeamChatMsgHistory teamHistory =
                TeamHistoryManager.getInstance()
                .getChatHistory(teamID);
        // Records this message's client send time in the group's chat history, and saves the
        // history before anyone is notified.
        teamHistory.addClientSendTimeKey(sendMsg.getClientSendTime());
        teamHistory.save();

        DTNotificationCenter.getInstance().postNotification(teamHistory.getNewMsgNotificationKey());

        // Inserts the group ID into recent groups, saves the list, and announces the change under
        // "IMMyRecentGroupsDataChanged".
        RecentGroups.getInstance()
                .insertGroupId(groupID);
        RecentGroups.getInstance()
                .save();
        DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");

        // The timeout is always set here, unlike sendBitmap, which sets it only when positive.
        FileMessageUploadTask task = new FileMessageUploadTask();
        // The done, progress and failure handlers each get the saved message and the caller's
        // listener. The done handler also gets the group's chat history.
        task.doneEndListener = new GroupBitmapSendHandler(teamHistory, sendMsg, listener);
        task.progressListener = new BitmapSendProgressHandler(sendMsg, listener);
        task.failListener = new BitmapSendFailedNotifier(sendMsg, listener);
        task.message = sendMsg;
        // The taskId argument is used as the upload timeout in seconds, with no check of its
        // value.
        task.timeoutSeconds = taskId;
        task.startTime = sendTime;
        // The method returns right after starting the task. The outcome reaches the listener only
        // through the task's handlers.
        task.start();

    }

    /**
     * 发送一个群Bitmap
     *
     * @param bitmap   要发去的bitMap
     * @param groupID  要发去的群ID
     * @param taskId   任务ID，大于0时使用
     * @param listener 发送状态监听，详情参见OnActionProgressListener类
     * @return 该操作的发生时间
     */
    public static long sendBitmap(Bitmap bitmap, String groupID, long taskId, final IMMyself.OnActionProgressListener listener) {
        // This is the call time in seconds. Every path returns it, including rejections, and it
        // becomes lastSendTime once the checks below pass.
        long actionTime = System.currentTimeMillis() / 1000;

        // An invalid ID is reported immediately, on the caller's thread, to both the per-call
        // listener and the actions listener. errorMessage is left unchanged.
        if (!ParamJudge.isValidGroupId(groupID)) {
            if (null != listener) {
                listener.onFailure(ParamJudge.getLastError());
            }

            if (null != groupActionsListener) {
                groupActionsListener.onActionFailure("sendBitmap", ParamJudge.getLastError(), actionTime);
            }

            return actionTime;
        }

        // The rate check mixes units: it subtracts the stored second times 1000 from the current
        // milliseconds. With lastSendTime 100 and a current time of 100900 ms, the difference is
        // 900, which is under 1000, so the send is rejected. From 101000 ms on, it passes. A
        // stored 0 skips the check.
        if (lastSendTime != 0 && System.currentTimeMillis() - lastSendTime * 1000 < 1000) {
            if (null != listener) {
                listener.onFailure("\u53d1\u9001\u9891\u7387\u592a\u5feb");
            }

            if (null != groupActionsListener) {
                groupActionsListener.onActionFailure("sendBitmap", "\u53d1\u9001\u9891\u7387\u592a\u5feb", actionTime);
            }

            return actionTime;
        }

        // The time is stored before the image is cached or the JSON is built, so a send that fails
        // after this point still counts toward the one-second limit.
        lastSendTime = actionTime;

        // The bitmap is added to the image cache and written to a file. The file ID and the
        // bitmap's width and height become the message content.
        ImagePhoto imagePhoto = ImageCache.getInstance()
                .addPhoto(bitmap);
        imagePhoto.saveToFile();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fileID", imagePhoto.getFileId());
            jsonObject.put("width", imagePhoto.getBitmap().getWidth());
            jsonObject.put("height", imagePhoto.getBitmap().getHeight());
        } catch (JSONException e) {
            // A JSON error here ends the send, reporting "IMSDK Error" to both listeners.
            // sendAudio only logs such an error and carries on.
            e.printStackTrace();
            DTLog.e("jsonObject.put error!  fileID=" + imagePhoto.getFileId() + " width=" + imagePhoto.getBitmap().getWidth() + " height=" + imagePhoto.getBitmap().getHeight());
            if (null != listener) {
                listener.onFailure("IMSDK Error");
            }
            if (null != groupActionsListener) {
                groupActionsListener.onActionFailure("sendBitmap", "IMSDK Error", actionTime);
            }
            return actionTime;
        }

        long teamID = Long.parseLong(groupID);
        // The message is created with actionTime, which is also the upload task's start time set
        // below.
        TeamMsg sendMsg =
                TeamMsgManager.getInstance()
                        .createSendMsg(teamID, actionTime);
        sendMsg.setTeamId(teamID);
        sendMsg.setContent(jsonObject.toString());
        sendMsg.setMsgType(TeamMsg.MsgType.Photo);
        sendMsg.save();

        // The history is looked up with the team ID stored on the message, which is the teamID set
        // just above.
        TeamChatMsgHistory teamHistory =
                TeamHistoryManager.getInstance()
                        .getChatHistory(sendMsg.getTeamId());

        // The history key is the message's own client send time, taken after the message is saved.
        teamHistory.addClientSendTimeKey(sendMsg.getClientSendTime());
        teamHistory.save();
        DTNotificationCenter.getInstance().postNotification(teamHistory.getNewMsgNotificationKey());

        RecentGroups.getInstance()
                .insertGroupId(groupID);
        RecentGroups.getInstance()
                .save();
        DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");

        FileMessageUploadTask fileTask = new FileMessageUploadTask();

        // The success and failure handlers get actionTime along with the listener. The failure
        // handler goes into failEndListener, and the progress handler wraps only the listener.
        fileTask.doneEndListener = new GroupBitmapSendSuccessHandler(teamHistory, sendMsg, listener, actionTime);
        fileTask.progressListener = new ProgressForwarder(listener);
        fileTask.failEndListener = new BitmapSendFailureHandler(sendMsg, listener, actionTime);
        fileTask.message = sendMsg;
        // A taskId of 0 or below leaves the task's own default timeout in place.
        if (taskId > 0) {
            fileTask.timeoutSeconds = taskId;
        }
        fileTask.startTime = actionTime;
        fileTask.start();

        return actionTime;
    }

    /**
     * 请求创建一个群
     *
     * @param groupKey 群的KEY
     * @param listener 创建群的结果监听，详情参见OnActionResultListener类
     * @return 该操作的发生时间
     */
    public static long createGroup(String groupKey, final IMMyself.OnActionResultListener listener) {
        // This is the call time in seconds. All three early failures below queue their listener
        // call on DTAppEnv's handler instead of calling it directly.
        final long actionTime = System.currentTimeMillis() / 1000;

        // This requires both login and group readiness through isGroupModuleReady. addGroupMember,
        // removeGroupMember, quitGroup and sendText check only isGroupReady.
        if (!isGroupModuleReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            if (null != listener) {
                // errorMessage is set before the failure is posted, so getErrorMessage already
                // reports the reason when the posted callback runs.
                DTAppEnv.getHandler().post(new ResultFailRunnableDefault(listener));
            }

            return actionTime;
        }

        // 判断群名是否有效
        if (!ParamJudge.isValidGroupName(groupKey)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new ResultFailRunnableFallback(listener));
            }

            return actionTime;
        }

        // Only one group creation may run at a time. While a GroupCreateTask instance exists, any
        // further call fails here.
        if (null != GroupCreateTask.getInstance()) {
            String failInfo = "\u6b63\u5728\u521b\u5efa\u7fa4";
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new ResultFailRunnableAlt(listener));
            }

            return actionTime;
        }

        // createInstance followed by getInstance makes this task the shared instance, which is
        // what the check above finds on a later call.
        GroupCreateTask.createInstance();
        GroupCreateTask task = GroupCreateTask.getInstance();
        task.groupKey = groupKey;
        // The success callback is given the task itself as well as the listener. Failures go to
        // the failEndListener.
        task.doneEndListener = new TeamIdSuccessCallback(task, listener);
        task.failEndListener = new ActionFailedLimitCallback(listener);
        task.startTime = actionTime;
        task.start();

        return actionTime;
    }

    /**
     * 请求删除一个群(注意：只有群主可以操作)
     *
     * @param groupID  群ID
     * @param listener 删除群的操作结果监听，详情参见OnActionListener类
     * @return 该操作的发生时间
     */
    public static long deleteGroup(String groupID, final IMMyself.OnActionListener listener) {
        final long actionTime = System.currentTimeMillis() / 1000;

        // Three checks run in order: module ready, ID valid, and caller is the owner. Each posts
        // its own failure callback to DTAppEnv's handler after setting errorMessage.
        if (!isGroupModuleReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new ActionListenerFailRunnable(listener));
            }

            return actionTime;
        }

        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new ActionListenerFailRunnableAlt(listener));
            }

            return actionTime;
        }

        // isGroupOwner repeats the readiness and ID checks. It then requires both that the team's
        // owner UID equals mine and that the ID is in my own group list.
        if (!isGroupOwner(groupID)) {
            String failInfo = "It is not your own group";
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new ActionListenerFailRunnableAlt2(listener));
            }

            return actionTime;
        }

        long teamID = Long.parseLong(groupID);

        // A zero ID returns here without notifying the listener.
        if (teamID == 0) {
            DTLog.e("teamID == 0");
            return actionTime;
        }

        GroupDeleteTask task = new GroupDeleteTask();
        task.failListener = new ActionFailedCallback(listener);
        task.doneEndListener = new ActionDoneSuccessCallback(listener);
        task.groupId = teamID;
        // The outcome comes back only through the task's failListener and doneEndListener.
        task.start();

        return actionTime;
    }

    /**
     * 请求添加一个群群成员
     *
     * @param customUserID 被添加的用户自定义ID
     * @param groupID      要添加到群ID
     * @param listener     添加群成员的结果监听，详情参见OnActionListener类
     * @return 该操作的发生时间
     */
    public static long addGroupMember(String customUserID, String groupID, final IMMyself.OnActionListener listener) {
        final long actionTime = System.currentTimeMillis() / 1000;

        // Every failure in this method calls the listener directly on the caller's thread, unlike
        // createGroup, deleteGroup and sendText, which post through the handler.
        if (!SdkInitManager.getInstance()
                .isGroupReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        if (!ParamJudge.isValidCustomUserId(customUserID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        long teamID = Long.parseLong(groupID);

        // A zero or negative parsed ID is rejected with a fixed failure string, and errorMessage
        // is not updated.
        if (teamID <= 0) {
            if (null != listener) {
                listener.onFailure("\u975e\u6cd5groupID");
            }

            return actionTime;
        }

        // The member list comes from TeamManager's local group info. An empty list is reported as
        // "IMSDK Error" rather than treated as a group that can take a member.
        IMGroupInfo groupInfo = TeamManager.getInstance()
                .getGroupInfo(teamID);

        if (groupInfo.getMemberList()
                .size() <= 0) {
            DTLog.e("groupInfo.getMemberList().size() <= 0");
            if (null != listener) {
                listener.onFailure("IMSDK Error");
            }

            return actionTime;
        }

        // Adding a user who is already in the local member list fails, and the reason goes into
        // errorMessage.
        if (groupInfo.getMemberList()
                .contains(customUserID)) {
            String failInfo = "Group already contain this member.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        // isRemove is not set here, so the task keeps its default. removeGroupMember and quitGroup
        // set it to true.
        GroupMemberTask task = new GroupMemberTask();
        task.failListener = new ActionFailedCallbackAlt(listener);
        task.doneEndListener = new ActionDoneSuccessCallbackAlt2(listener);
        task.customUserId = customUserID;
        task.groupId = teamID;
        task.start();

        return actionTime;
    }

    /**
     * 请求踢人离开一个群
     *
     * @param customUserID 离开的用户自定义ID
     * @param groupID      要离开的群ID
     * @param listener     踢人离开的操作结果监听，详情参见OnActionListener类
     * @return 该操作的发生时间
     */
    public static long removeGroupMember(String customUserID, String groupID, final IMMyself.OnActionListener listener) {
        final long actionTime = System.currentTimeMillis() / 1000;

        if (!SdkInitManager.getInstance()
                .isGroupReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        if (!ParamJudge.isValidCustomUserId(customUserID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        if (!getJoinedGroupIds().contains(groupID)) {
            String failInfo = "It is not a group in my list";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        long teamId = Long.parseLong(groupID);
        if (teamId <= 0) {
            DTLog.e("fromTeamID <= 0");

            if (null != listener) {
                listener.onFailure("\u975e\u6cd5groupID");
            }

            return actionTime;
        }

        IMGroupInfo groupInfo = TeamManager.getInstance()
                .getGroupInfo(teamId);

        // As in addGroupMember, an empty local member list counts as an internal error, not as a
        // missing member.
        if (groupInfo.getMemberList()
                .size() == 0) {
            DTLog.e("groupInfo.getMemberList().size() == 0");

            if (null != listener) {
                listener.onFailure("IMSDK Error");
            }

            return actionTime;
        }

        // The target user must appear in the group's local member list.
        if (!groupInfo.getMemberList()
                .contains(customUserID)) {
            String failInfo = "The user is not a member of Group.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        // Removing yourself is refused even after all the earlier checks pass. quitGroup starts
        // the same kind of task for the current user.
        if (customUserID.equals(IMMyself.getCustomUserID())) {
            String failInfo = "Couldn't remove yourself.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        GroupMemberTask task = new GroupMemberTask();
        task.failListener = new SdkFailureForwarder(listener);
        task.doneEndListener = new SdkSuccessForwarder(listener);
        task.groupId = teamId;
        task.customUserId = customUserID;
        // This is the same task type addGroupMember uses, with isRemove set to true.
        task.isRemove = true;
        task.start();

        return actionTime;
    }

    /**
     * 请求离开一个群
     *
     * @param groupID  要离开的群ID
     * @param listener 离开群的操作结果监听，详情参见OnActionListener类
     * @return 该操作的发生时间
     */
    public static long quitGroup(String groupID, final IMMyself.OnActionListener listener) {
        final long actionTime = System.currentTimeMillis() / 1000;

        if (!SdkInitManager.getInstance()
                .isGroupReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            if (null != listener) {
                // Only this first failure is posted through the handler. The later failures in
                // quitGroup call the listener directly.
                DTAppEnv.getHandler().post(new NotLoggedFailureTask(listener));
            }

            return actionTime;
        }

        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        // A null result means getOwnedGroupIds failed and has already stored its reason in
        // errorMessage, which is passed on below.
        ArrayList ownedGroupIds = getOwnedGroupIds();

        if (null == ownedGroupIds) {
            if (null != listener) {
                listener.onFailure(errorMessage);
            }

            return actionTime;
        }

        // The owner cannot quit their own group. Owned IDs are built with String.valueOf, so they
        // are compared with groupID as text.
        if (ownedGroupIds.contains(groupID)) {
            String failInfo = "Couldn't quit your owner Group.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        if (!getJoinedGroupIds().contains(groupID)) {
            String failInfo = "It is not a group in my list.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        // The group info comes from IMSDKGroup here, while the other methods ask TeamManager
        // directly.
        IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);

        if (null == groupInfo) {
            // A null group info ends the method with only a log line and no listener call.
            DTLog.e("groupInfo == null");
            return actionTime;
        }

        // Membership is checked twice: first in my own group ID list above, then in the group's
        // member list here.
        if (!groupInfo.getMemberList()
                .contains(IMMyself.getCustomUserID())) {
            String failInfo = "It is not a group in my list.";
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return actionTime;
        }

        long teamID = Long.parseLong(groupID);

        if (teamID <= 0) {
            DTLog.e("teamID <= 0");
            return actionTime;
        }

        GroupMemberTask task = new GroupMemberTask();
        task.failListener = new FailureForwarder(listener);
        task.doneEndListener = new SuccessForwarder(listener);
        task.groupId = teamID;
        // The task removes the current user from the group.
        task.customUserId = IMMyself.getCustomUserID();
        task.isRemove = true;
        task.start();

        return actionTime;
    }

    /**
     * 发一条文本消息到群
     *
     * @param text     要发送的文本
     * @param groupID  要发去的群ID
     * @param listener 发送状态监听，详情参见OnActionListener类
     * @return 该操作的发生时间
     */
    public static long sendText(String text, String groupID,
            final IMMyself.OnActionListener listener) {
        final long actionTime = System.currentTimeMillis() / 1000;

        // Failures up to the membership checks are posted through DTAppEnv's handler, each after
        // errorMessage is set. The rate-limit failure further down calls the listeners directly.
        if (!SdkInitManager.getInstance()
                .isGroupReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new DefaultFailureTask(listener));
            }

            return actionTime;
        }

        if (!ParamJudge.isValidText(text)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new ErrorFailureTask(listener));
            }

            return actionTime;
        }

        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new FallbackFailureTask(listener));
            }

            return actionTime;
        }

        // 判断自己是否在该群中
        if (!isInGroup(groupID)) {
            // Logs my joined group IDs before failing, to help diagnose a mismatch.
            DTLog.d(getJoinedGroupIds().toString());
            String failInfo = "It is not a group in my list.";
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new AbortFailureTask(listener));
            }

            return actionTime;
        }

        long teamID = Long.parseLong(groupID);

        if (teamID == 0) {
            DTLog.e("teamID == 0");
            return actionTime;
        }

        // 检查群成员
        IMGroupInfo groupInfo = TeamManager.getInstance()
                .getGroupInfo(teamID);

        // This second membership check uses the group's local member list. On a miss, both the
        // team info's member IDs and that list are logged.
        if (!groupInfo.getMemberList()
                .contains(IMMyself.getCustomUserID())) {
            DTLog.d(TeamManager.getInstance()
                    .getOrCreateTeamInfo(teamID)
                    .getMemberIds()
                    .toString());
            DTLog.d(groupInfo.getMemberList()
                    .toString());
            String failInfo = "It is not a group in my list.";
            errorMessage = failInfo;

            if (null != listener) {
                DTAppEnv.getHandler().post(new SilentFailureTask(listener));
            }

            return actionTime;
        }

        // Uses the same one-second check as sendBitmap. It reads lastSendTime but never writes it,
        // so only a bitmap send starts the window that text sends are checked against.
        if (lastSendTime != 0
                && System.currentTimeMillis() - lastSendTime * 1000 < 1000) {
            if (null != listener) {
                listener.onFailure("\u53d1\u9001\u9891\u7387\u592a\u5feb");
            }

            if (null != groupActionsListener) {
                groupActionsListener.onActionFailure("sendText", "\u53d1\u9001\u9891\u7387\u592a\u5feb",
                        actionTime);
            }

            return actionTime;
        }

        // The message is created with actionTime, which is also used below as its key in the chat
        // history.
        TeamMsg sendMsg = TeamMsgManager.getInstance()
                .createSendMsg(teamID, actionTime);
        sendMsg.setMsgType(TeamMsg.MsgType.Normal);
        sendMsg.setTeamId(teamID);
        // The text is stored as-is in the content field that holds JSON for media messages.
        sendMsg.setContent(text);
        sendMsg.save();

        TeamChatMsgHistory teamHistory = TeamHistoryManager
                .getInstance().getChatHistory(
                        teamID);

        teamHistory.addClientSendTimeKey(actionTime);
        teamHistory.save();
        // Unlike the audio and bitmap sends, this new-message notification carries the sent
        // message as its data object.
        DTNotificationCenter.getInstance().postNotification(
                teamHistory.getNewMsgNotificationKey(), sendMsg);

        RecentGroups.getInstance().insertGroupId(groupID);
        RecentGroups.getInstance().save();
        // This posts "recentGroupsChanged", while sendAudio and sendBitmap post
        // "IMMyRecentGroupsDataChanged". An observer registered for one name will not see the
        // other.
        DTNotificationCenter.getInstance().postNotification(
                "recentGroupsChanged");

        // Text also goes through FileMessageUploadTask, with no progress listener and the default
        // timeout.
        FileMessageUploadTask task = new FileMessageUploadTask();
        task.doneEndListener = new GroupSendSuccessHandler(teamHistory, sendMsg,
                listener);
        task.failEndListener = new GroupSendFailureHandler(sendMsg, listener);
        task.message = sendMsg;
        task.start();

        return actionTime;
    }

    /**
     * 判断群模块是否初始化完成
     *
     * @return 群模块能否使用状态
     */
    public static boolean isGroupModuleReady() {
        // Both login and group readiness must hold. Several methods here depend on this, including
        // getJoinedGroupIds and isInGroup.
        return SdkInitManager.getInstance()
                .isLoggedIn() && SdkInitManager
                .getInstance().isGroupReady();
    }

    /**
     * 判断该用户是否为群主
     *
     * @param groupID 所在的群ID
     * @return 该用户是否为所在群的群主状态
     */
    public static boolean isGroupOwner(String groupID) {
        if (!isGroupModuleReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            return false;
        }

        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            return false;
        }

        boolean result = false;
        // My group ID list holds Long values, as the casts in the listing methods show, so
        // contains(teamID) below autoboxes and matches by value.
        long teamID = Long.parseLong(groupID);
        PrivateTeamInfo teamInfo = TeamManager.getInstance()
                .getOrCreateTeamInfo(teamID);
        DTLog.d("teamInfo.mOwnerUID:" + teamInfo.getOwnerUid());

        // Ownership needs two things: the team's stored owner UID must equal mine, and the team
        // must appear in my own group list.
        if (teamInfo.getOwnerUid() == UserMgr.getInstance()
                .getMyUid()) {
            UserInfo myself = UserMgr.getInstance()
                    .getMyself();

            if (myself.getGroupIDs()
                    .contains(teamID)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 获取自己所创建的群ID列表
     *
     * @return 自己所创建的群ID列表，出错时为null
     */
    public static ArrayList getOwnedGroupIds() {
        // This method returns null on error, unlike getJoinedGroupIds, which returns an empty
        // list. quitGroup relies on the null to report errorMessage.
        ArrayList result = null;

        if (!isGroupModuleReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            return result;
        }

        result = new ArrayList();
        UserInfo myself = UserMgr.getInstance()
                .getMyself();

        for (int i = 0; i < myself.getGroupIDs()
                .size(); i++) {

            long teamID = (Long) myself.getGroupIDs()
                    .get(i);

            // A zero ID, or a team whose type is not Group, aborts the whole listing. The method
            // returns null with "IMSDK Error" and discards any IDs already collected.
            if (teamID == 0) {
                DTLog.e("teamID == 0");
                errorMessage = "IMSDK Error";
                return null;
            }

            PrivateTeamInfo teamInfo = TeamManager.getInstance()
                    .getOrCreateTeamInfo(teamID);

            if (teamInfo.getTeamType() != PrivateTeamInfo.TeamType.Group) {
                DTLog.e("teamInfo.mTeamType != TeamType.Group,teamInfo.mTeamType="
                        + teamInfo.getTeamType());
                errorMessage = "IMSDK Error";
                return null;
            }

            if (teamInfo.getOwnerUid() == UserMgr.getInstance()
                    .getMyUid()) {
                IMGroupInfo groupInfo = TeamManager.getInstance().getGroupInfo(teamID);

                // A team whose owner UID matches mine but whose owner custom user ID does not is
                // logged and skipped, not treated as an error.
                if (!groupInfo.getOwnerCustomUserID()
                        .equals(IMMyself.getCustomUserID())) {
                    DTLog.e("!groupInfo.getOwnerCustomUserID().equals(IMMyself.getCustomUserID()),IMMyself.getCustomUserID()="
                            + IMMyself.getCustomUserID());
                    continue;
                }

                // IDs are stored as decimal strings, so 42 becomes "42". This lets callers compare
                // them with String group IDs.
                result.add(String.valueOf(teamID));
            }
        }

        DTLog.d("IMPrivateMyself.getInstance().getOwnGroupIDList():" + result);

        return result;
    }

    /**
     * 获取自己所加入的群ID列表
     *
     * @return 自己所加入的群ID列表
     */
    public static ArrayList getJoinedGroupIds() {
        ArrayList result = null;

        if (!isGroupModuleReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            // When the module is not ready, the result is an empty list, never null, so callers
            // can call contains on it directly.
            return new ArrayList();
        }

        result = new ArrayList();
        UserInfo myself = UserMgr.getInstance()
                .getMyself();

        for (int i = 0; i < myself.getGroupIDs()
                .size(); i++) {

            long teamID = (Long) myself.getGroupIDs()
                    .get(i);

            // A zero ID empties the result and stops the loop. For example, stored IDs 5, 0, 9
            // give an empty list, not ["5"].
            if (teamID == 0) {
                DTLog.e("teamID == 0");
                result = new ArrayList();
                errorMessage = "IMSDK Error";

                break;
            }

            result.add(String.valueOf(teamID));
        }

        return result;
    }

    /**
     * 判断该用户是否在该群中
     *
     * @param groupID 要查询的群ID
     * @return 该用户是否在该群中
     */
    public static boolean isInGroup(String groupID) {
        boolean result = false;

        if (!isGroupModuleReady()) {
            String failInfo = "group module not initialized yet.";
            errorMessage = failInfo;

            return result;
        }

        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            return result;
        }

        long teamID = Long.parseLong(groupID);
        UserInfo myself = UserMgr.getInstance()
                .getMyself();
        // This checks only my own group ID list, not the group's member list. sendText checks the
        // member list separately afterwards.
        result = myself.getGroupIDs()
                .contains(teamID);

        return result;
    }

    /**
     * Validates only the ID, then starts a GroupMemberTask for the current user on that group,
     * leaving isRemove at the task's default.
     */
    private static void leaveGroup(String groupID,
                                   final IMMyself.OnActionListener listener) {
        if (!ParamJudge.isValidGroupId(groupID)) {
            String failInfo = ParamJudge.getLastError();
            errorMessage = failInfo;

            if (null != listener) {
                listener.onFailure(failInfo);
            }

            return;
        }

        long teamID = Long.parseLong(groupID);
        GroupMemberTask task = new GroupMemberTask();
        task.failListener = new ActionFailedCallback(listener);
        task.doneEndListener = new ActionDoneSuccessCallbackAlt(listener);
        task.customUserId = IMMyself.getCustomUserID();
        task.groupId = teamID;
        task.start();
    }

    /**
     * 获取相关各项操作的错误信息 说明：当接口返回false时，详细错误信息可调用该接口获得
     *
     * @return 错误信息字符串
     */
    public static String getErrorMessage() {
        // Returns the reason set most recently by any method in this class, whichever call set it.
        return errorMessage;
    }
}
