package imsdk.data.relations;

import static org.junit.Assert.assertEquals;
import static testsupport.ImSession.call;
import static testsupport.ImSession.logIn;
import static testsupport.ImSession.register;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ImSession;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IMMyselfRelationsTest {
	/** The relation events as "event customUserID message". */
	private final List<String> events = new ArrayList<String>();

	/**
	 * Waits for IMMyselfRelations.isInitialized after the login, so that getFriendsList and
	 * getBlacklist are read only once the SDK reports its relations ready; it fails after
	 * waitFor's 10 s.
	 */
	private void logInAndSync(String customUserID) throws Exception {
		logIn(customUserID, false);
		StandIns.waitFor(IMMyselfRelations::isInitialized);
	}

	/**
	 * One process holds one SDK session, so the two accounts log in in turn: the stand-in keeps the
	 * request, the rejection and the agreement until the peer's session acknowledges them.
	 */
	@Test
	public void friendRequestRejectAgreeAndBlacklist() throws Exception {
		ImSession.init();
		// Set once, before any login, so events received by either account land in the same list;
		// onInitialized records nothing because logInAndSync polls isInitialized instead.
		IMMyselfRelations.setOnRelationsEventListener(new IMMyselfRelations.OnRelationsEventListener() {
			@Override
			public void onBuildFriendshipWithUser(String customUserID, long timestamp) {
				events.add("friends " + customUserID);
			}

			@Override
			public void onInitialized() {
			}

			@Override
			public void onReceiveAgreeToFriendRequest(String customUserID, long timestamp) {
				events.add("agree " + customUserID);
			}

			@Override
			public void onReceiveFriendRequest(String customUserID, String message, long timestamp) {
				events.add("request " + customUserID + " " + message);
			}

			@Override
			public void onReceiveRejectToFriendRequest(String customUserID, String message, long timestamp) {
				events.add("reject " + customUserID + " " + message);
			}
		});
		String me = register("me"), peer = register("peer");
		logInAndSync(me);
		// Sent while me is logged in; peer only sees it after the login two lines below.
		assertEquals("ok", call(o -> IMMyselfRelations.sendFriendRequest(peer, "hello", 10, o)));

		logInAndSync(peer);
		// The held request arrives as "request <me> hello" once peer's session is up.
		StandIns.waitFor(() -> events.contains("request " + me + " hello"));
		assertEquals("ok", call(o -> IMMyselfRelations.rejectToFriendRequest(me, "not now", 10, o)));
		// Back to me, so that the rejection and its message reach him.
		logInAndSync(me);
		StandIns.waitFor(() -> events.contains("reject " + peer + " not now"));
		assertEquals("ok", call(o -> IMMyselfRelations.sendFriendRequest(peer, "again", 10, o)));

		logInAndSync(peer);
		StandIns.waitFor(() -> events.contains("request " + me + " again"));
		// Agreeing makes the friendship at once on peer's side, so his list is [me] without
		// another login.
		assertEquals("ok", call(o -> IMMyselfRelations.agreeToFriendRequest(me, 10, o)));
		assertEquals(Arrays.asList(me), IMMyselfRelations.getFriendsList());
		assertEquals("ok", call(o -> IMMyselfRelations.removeUserFromFriendsList(me, 10, o)));
		// A fresh login reloads peer's list, so the empty result shows the removal outlived the
		// session it was made in.
		logInAndSync(peer);
		assertEquals(Collections.emptyList(), IMMyselfRelations.getFriendsList());

		logInAndSync(me);
		// me still receives the agreement and the new friendship that peer made before removing
		// him.
		StandIns.waitFor(() -> events.contains("agree " + peer) && events.contains("friends " + peer));
		// A second login reloads me's lists rather than relying on what the events added, and his
		// list still holds peer after peer's removal.
		logInAndSync(me);
		assertEquals(Arrays.asList(peer), IMMyselfRelations.getFriendsList());
		// Blacklisting also takes peer off me's friends list, as the next assertion checks without
		// a new login.
		assertEquals("ok", call(o -> IMMyselfRelations.moveUserToBlacklist(peer, 10, o)));
		assertEquals(Collections.emptyList(), IMMyselfRelations.getFriendsList());

		// After a new login the blacklist holds peer and the friends list stays empty.
		logInAndSync(me);
		assertEquals(Arrays.asList(peer), IMMyselfRelations.getBlacklist());
		assertEquals(Collections.emptyList(), IMMyselfRelations.getFriendsList());
		// Removing peer from the blacklist does not put him back among the friends; the last login
		// checks that only the blacklist is emptied.
		assertEquals("ok", call(o -> IMMyselfRelations.removeUserFromBlacklist(peer, 10, o)));
		logInAndSync(me);
		assertEquals(Collections.emptyList(), IMMyselfRelations.getBlacklist());
	}
}
