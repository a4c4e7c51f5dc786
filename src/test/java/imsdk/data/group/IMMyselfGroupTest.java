package imsdk.data.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ImSession.call;
import static testsupport.ImSession.logIn;
import static testsupport.ImSession.register;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;

import am.imsdk.cmd.CommandType;
import am.imsdk.group.GroupQuitTask;
import am.imsdk.team2.TeamMsg;
import am.imsdk.user.UserMgr;
import com.example.tjgym.R;
import imsdk.data.IMMyself;
import imsdk.data.customerservice.IMSDKCustomerService;
import imsdk.data.customuserinfo.IMMyselfCustomUserInfo;
import imsdk.data.recentgroups.IMMyselfRecentGroups;
import imsdk.data.relations.IMMyselfRelations;
import imsdk.views.IMGroupChatView;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.ImSession;
import testsupport.Screens;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IMMyselfGroupTest {
	/**
	 * Group calls made right after login rely on the group module having finished its sync, so
	 * every account switch waits for isInitialized.
	 */
	private static void logInAndSync(String customUserID) throws Exception {
		logIn(customUserID, false);
		StandIns.waitFor(IMMyselfGroup::isInitialized);
	}

	private static String createGroup(String name) throws Exception {
		// A failure stores an AssertionError so that the wait still ends; the String cast below
		// then fails the test.
		Object[] groupId = new Object[1];
		IMMyselfGroup.createGroup(name, new IMMyself.OnActionResultListener() {
			@Override
			public void onSuccess(Object resultObj) {
				groupId[0] = resultObj;
			}

			@Override
			public void onFailure(String errorMsg) {
				groupId[0] = new AssertionError(errorMsg);
			}
		});
		StandIns.waitFor(() -> groupId[0] != null);
		return (String) groupId[0];
	}

	/** The owner, logged in here, builds a group and adds the member to it. */
	private static String groupWithMember(String owner, String member, String name) throws Exception {
		logInAndSync(owner);
		String groupId = createGroup(name);
		assertEquals("ok", call(o -> IMMyselfGroup.addMember(groupId, member, o)));
		return groupId;
	}

	private static IMGroupInfo updatedInfo(String groupId) throws Exception {
		IMGroupInfo info = IMSDKGroup.getGroupInfo(groupId);
		// The member list is fetched from the server before the caller reads it.
		assertEquals("ok", call(o -> info.requestUpdateMemberList(o)));
		return info;
	}

	/**
	 * The owner builds the group and writes to it; the member, logged in next (one SDK session a
	 * process), gets the text kept for it, sees the group among its recent groups and quits.
	 */
	@Test
	public void ownerBuildsGroupMemberReceivesTextAndQuits() throws Exception {
		ImSession.init();
		String owner = register("owner"), member = register("member"), guest = register("guest");
		String groupId = groupWithMember(owner, member, "Spinning 7am");
		// The guest is added and then removed, so the member list read later holds only the owner
		// and the member.
		assertEquals("ok", call(o -> IMMyselfGroup.addMember(groupId, guest, o)));
		assertEquals("ok", call(o -> IMMyselfGroup.removeMember(groupId, guest, o)));
		IMGroupInfo info = IMSDKGroup.getGroupInfo(groupId);
		info.setGroupName("Spinning 8am");
		info.setCustomGroupInfo("room 2");
		// The new name and the custom info set locally are sent together in one commit.
		assertEquals("ok", call(o -> info.commitGroupInfo(o)));
		assertEquals("ok", call(o -> IMMyselfGroup.sendText(groupId, "moved to 8", o)));

		// Slots for the text, its sender and its group id, in that order, so that
		// Arrays.asList(received) compares all three at once.
		String[] received = new String[3];
		// Set before the member logs in, because the text kept for the member can arrive during
		// the login sync.
		IMMyselfGroup.setOnGroupMessageListener(new IMMyselfGroup.OnGroupMessageListener() {
			@Override
			public void onReceiveBitmap(Bitmap image, String adminCustomUserId, String groupId, long sequence) {
			}

			@Override
			public void onReceiveBitmapMessage(String fileId, String adminCustomUserId, String groupId, long sequence) {
			}

			@Override
			public void onReceiveBitmapProgress(double percentage, String adminCustomUserId, String groupId,
					long sequence) {
			}

			@Override
			public void onReceiveCustomMessage(String customMsg, String adminCustomUserId, String groupId,
					long sequence) {
			}

			@Override
			public void onReceiveText(String text, String adminCustomUserId, String groupId, long sequence) {
				received[0] = text;
				received[1] = adminCustomUserId;
				received[2] = groupId;
			}
		});
		logInAndSync(member);
		StandIns.waitFor(() -> received[0] != null);
		assertEquals(Arrays.asList("moved to 8", owner, groupId), Arrays.asList(received));
		assertEquals(Arrays.asList(groupId), IMMyselfRecentGroups.getGroupsList());
		// Index 0 is the first kept message of that group.
		assertEquals("moved to 8", IMMyselfRecentGroups.getGroupChatMessage(groupId, 0).getText());
		assertEquals(Arrays.asList(groupId), IMMyselfGroup.getMyGroupsList());
		IMGroupInfo seen = updatedInfo(groupId);
		assertEquals(Arrays.asList("Spinning 8am", "room 2", owner), Arrays.asList(seen.getGroupName(),
				seen.getCustomGroupInfo(), seen.getOwnerCustomUserID()));
		assertEquals(Arrays.asList(owner, member), seen.getMemberList());

		// The owner renames the group on another device and tells the group, as the SDK does.
		List<Object> renamed = new ArrayList<Object>();
		// The dynamic proxy answers every method of the events interface with null. Only
		// onGroupNameUpdated records anything: its first two arguments, the group id and the new
		// name.
		IMMyselfGroup.setOnGroupEventsListener((IMMyselfGroup.OnGroupEventsListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IMMyselfGroup.OnGroupEventsListener.class },
				(proxy, method, args) -> {
					if (method.getName().equals("onGroupNameUpdated")) {
						renamed.addAll(Arrays.asList(args).subList(0, 2));
					}
					return null;
				}));
		// The second connection is closed by try-with-resources once the rename has been seen.
		try (Socket ownerElsewhere = ImSession.logInElsewhere(owner)) {
			ImSession.send(ownerElsewhere, CommandType.IM_CMD_TEAM_SET_INFO,
					new JSONObject().put("teamid", Long.parseLong(groupId)).put("teamname", "Spinning 9am"));
			// The server rename alone is not checked; a team message of the info-update type is
			// what leads the member's SDK to report the new name.
			ImSession.send(ownerElsewhere, CommandType.IM_CMD_IM_SEND_TEAM_MSG, new JSONObject()
					.put("toteamid", Long.parseLong(groupId)).put("msgtype", TeamMsg.MsgType.IMSDKGroupInfoUpdate.getCode()));
			StandIns.waitFor(() -> !renamed.isEmpty());
		}
		assertEquals(Arrays.asList(groupId, "Spinning 9am"), renamed);
		assertEquals("ok", call(o -> IMMyselfGroup.quitGroup(groupId, o)));

		// After the member quits, the owner logs back in to see a member list of just the owner.
		logInAndSync(owner);
		assertTrue(IMMyselfGroup.isMyOwnGroup(groupId));
		assertEquals(Arrays.asList(owner), updatedInfo(groupId).getMemberList());
		// Deleting a group waits for every module of the login sync.
		StandIns.waitFor(() -> IMMyselfRelations.isInitialized() && IMMyselfCustomUserInfo.isInitialized()
				&& IMSDKCustomerService.isInitialized());
		assertEquals("ok", call(o -> IMMyselfGroup.deleteGroup(groupId, o)));
		// Logging in again reloads the groups from the server, so the deleted group is gone from
		// the list.
		logInAndSync(owner);
		assertEquals(Collections.emptyList(), IMMyselfGroup.getMyGroupsList());
	}

	@Test
	public void recordedAudioIsReportedSentToGroup() throws Exception {
		ImSession.init();
		StandIns.files();
		String owner = register("owner");
		logInAndSync(owner);
		String groupId = createGroup("Boxing 5pm");
		assertTrue(IMMyselfGroup.startRecording(groupId));
		// The bytes start with the AMR file header and are written straight into the file the
		// recorder is filling before recording stops.
		ImSession.speak("#!AMR\n a short voice note".getBytes("UTF-8"));
		assertEquals("ok", call(o -> IMMyselfGroup.stopRecording(true, 10, o)));
	}

	/** A group message of a type this SDK does not know is passed over; the text after it still arrives. */
	@Test
	public void unknownGroupMessageTypeIsPassedOver() throws Exception {
		ImSession.init();
		String owner = register("owner"), member = register("member");
		String groupId = groupWithMember(owner, member, "Yoga 6pm");
		// Installed before the member logs in, so texts delivered during the sync are caught too.
		List<Object> received = receivedTexts();
		logInAndSync(member);
		try (Socket ownerElsewhere = ImSession.logInElsewhere(owner)) {
			ImSession.send(ownerElsewhere, CommandType.IM_CMD_IM_SEND_TEAM_MSG, new JSONObject()
					.put("toteamid", Long.parseLong(groupId)).put("msgtype", 77).put("msgcontent", "new kind"));
			// The wait ends at the first text received, so a list holding only this text shows
			// that the unknown type produced nothing.
			ImSession.send(ownerElsewhere, CommandType.IM_CMD_IM_SEND_TEAM_MSG, new JSONObject()
					.put("toteamid", Long.parseLong(groupId)).put("msgtype", TeamMsg.MsgType.Normal.getCode())
					.put("msgcontent", "mats are out"));
			StandIns.waitFor(() -> !received.isEmpty());
		}
		assertEquals(Arrays.asList("mats are out"), received);
	}

	/**
	 * The owner, on another device, makes a group, adds the member (logged in here) and writes to it
	 * before the member has fetched the group's members: the text still arrives.
	 */
	@Test
	public void textFromAGroupWithMembersNotYetKnownArrives() throws Exception {
		ImSession.init();
		String owner = register("owner"), member = register("member");
		List<Object> received = receivedTexts();
		logInAndSync(member);
		try (Socket ownerElsewhere = ImSession.logInElsewhere(owner)) {
			ImSession.send(ownerElsewhere, CommandType.IM_CMD_TEAM_CREATE, new JSONObject().put("teamname", "Boxing 9pm"));
			DataInputStream replies = new DataInputStream(ownerElsewhere.getInputStream());
			long teamId = 0;
			// Reads reply frames until one carries a nonzero teamid, since optLong gives 0 for
			// other replies such as the login answer. The 2-byte length counts itself, and the
			// JSON starts after the rest of the 24-byte header. For example, length 60 gives a
			// 58-byte reply whose JSON is bytes 22 to 57.
			while (teamId == 0) {
				byte[] reply = new byte[replies.readUnsignedShort() - 2];
				replies.readFully(reply);
				teamId = new JSONObject(new String(reply, 22, reply.length - 22, StandardCharsets.UTF_8)).optLong("teamid");
			}
			ImSession.send(ownerElsewhere, CommandType.IM_CMD_TEAM_ADD_MEMBER,
					new JSONObject().put("teamid", teamId).put("uid", UserMgr.getInstance().getMyUid()));
			ImSession.send(ownerElsewhere, CommandType.IM_CMD_IM_SEND_TEAM_MSG, new JSONObject().put("toteamid", teamId)
					.put("msgtype", TeamMsg.MsgType.Normal.getCode()).put("msgcontent", "gloves on"));
			StandIns.waitFor(() -> !received.isEmpty());
		}
		assertEquals(Arrays.asList("gloves on"), received);
	}

	/**
	 * A group chat view with its title bar shown, moved to another group, takes that group's name as its title and
	 * follows only that group, and only while its screen is open.
	 */
	@Test
	public void groupChatViewMovedToAnotherGroupShowsAndFollowsOnlyThatGroupWhileOpen() throws Exception {
		ImSession.init();
		logInAndSync(register("owner"));
		String spinning = createGroup("Spinning"), yoga = createGroup("Yoga");
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		IMGroupChatView view = new IMGroupChatView(screen.get(), spinning);
		screen.get().setContentView(view);
		view.setTitleBarVisible(true);
		// The view was built for the spinning group; after setGroupID its title and messages must
		// follow the yoga group.
		view.setGroupID(yoga);
		assertEquals("Yoga", ((TextView) view.findViewById(R.id.imchatview_title)).getText().toString());
		// Counts adapter change notifications only from this point, so earlier loading does not
		// count.
		int[] refreshes = Screens.refreshes(view.mAdapter);
		assertEquals("ok", call(o -> IMMyselfGroup.sendText(spinning, "no class today", o)));
		// A text to the group the view no longer follows must not refresh it.
		assertEquals(0, refreshes[0]);
		screen.destroy();
		// Keeps the next send at least 1000 ms after the last text sent.
		StandIns.waitFor(() -> System.currentTimeMillis() - IMMyselfGroup.getLastSendTextTimeMillis() >= 1000);
		assertEquals("ok", call(o -> IMMyselfGroup.sendText(yoga, "mats out", o)));
		// The view's screen is destroyed, so even a text to its own group must not refresh it.
		assertEquals(0, refreshes[0]);
	}

	/** The group quit task, given the group's id, takes the member out of the group. */
	@Test
	public void quitTaskTakesTheMemberOutOfTheGroup() throws Exception {
		ImSession.init();
		String owner = register("owner"), member = register("member");
		String groupId = groupWithMember(owner, member, "Pilates 6pm");
		logInAndSync(member);
		GroupQuitTask task = new GroupQuitTask();
		// The task's fields are set before start; its done and fail listeners are bridged to the
		// Outcome that call waits on.
		task.groupIdText = groupId;
		assertEquals("ok", call(o -> {
			task.doneEndListener = o::onSuccess;
			task.failListener = o::onFailure;
			task.start();
		}));
		// The owner logs back in to confirm that the server dropped the member.
		logInAndSync(owner);
		assertEquals(Arrays.asList(owner), updatedInfo(groupId).getMemberList());
	}

	/** The texts that the group message listener is given from now on. */
	private List<Object> receivedTexts() {
		List<Object> received = new ArrayList<Object>();
		IMMyselfGroup.setOnGroupMessageListener((IMMyselfGroup.OnGroupMessageListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IMMyselfGroup.OnGroupMessageListener.class },
				(proxy, method, args) -> {
					// Only onReceiveText records anything, its first argument, the text; every
					// other callback is ignored and returns null.
					if (method.getName().equals("onReceiveText")) {
						received.add(args[0]);
					}
					return null;
				}));
		return received;
	}
}
