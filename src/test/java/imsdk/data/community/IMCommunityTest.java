/*
 * Publishes a topic and a comment through IMCommunity and reads both back, and checks that reading
 * without a login fails. Outcome implements all four listener types these calls take, so one class
 * records any success or failure. await waits for either one and fails when a failure arrived.
 * init applies the IM settings to the application and initialises the SDK with the given app key.
 * The second test's comment explains why it uses its own key.
 */
package imsdk.data.community;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IMCommunityTest {
	/** What a listener was told: a result, or the failure text (with its code where there is one). */
	private static final class Outcome implements IMMyself.OnActionListener, IMMyself.OnActionResultListener,
			IMCommunity.OnGetDynamicTopicsListener, IMCommunity.OnGetCommInfoListListener {
		Object result;
		String failure;

		public void onSuccess() {
			result = "ok";
		}

		public void onSuccess(Object resultObj) {
			result = resultObj;
		}

		/**
		 * The isLastPage flag is ignored; only the list is kept.
		 */
		public void onSuccess(List list, boolean isLastPage) {
			result = list;
		}

		public void onFailure(String errorMsg) {
			failure = errorMsg;
		}

		public void onFailure(int errorCode, String errorMsg) {
			// The code and the message are joined with a space, which is the form the second test
			// compares against.
			failure = errorCode + " " + errorMsg;
		}

		Object await() throws InterruptedException {
			StandIns.waitFor(() -> result != null || failure != null);
			// The failure is checked before the result is returned, so a failed call reports its
			// own text instead of returning null.
			assertEquals(null, failure);
			return result;
		}
	}

	private static Context init(String appKey) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		StandIns.imSettings(app);
		IMSDK.init(app, appKey);
		return app;
	}

	@Test
	public void publishesTopicAndCommentThenFetchesThem() throws Exception {
		StandIns.community();
		init("tjgym0123456789abcdef012");
		String customUserID = "poster" + System.nanoTime();
		IMMyself.setCustomUserID(customUserID);
		IMMyself.setPassword("secret1");
		Outcome registered = new Outcome();
		// register and login are separate steps, and both use the id and password set just before.
		IMMyself.register(10, registered);
		registered.await();
		Outcome loggedIn = new Outcome();
		IMMyself.login(10, loggedIn);
		loggedIn.await();

		Outcome published = new Outcome();
		// A first argument of 0 publishes a new topic, and passing a topic id, as below, publishes
		// a comment on it. Either way the result is the new id as a Long.
		IMCommunity.publish(0, "first run", null, published);
		long topicId = (Long) published.await();
		Outcome topics = new Outcome();
		IMCommunity.getDynamicTopics(true, false, 1, 0, 10, topics);
		// The topic just published is expected at index 0.
		CMTopicInfo topic = (CMTopicInfo) ((List) topics.await()).get(0);
		assertEquals(topicId, topic.getTopicId());
		assertEquals("first run", topic.getContent());
		assertEquals(customUserID, topic.getUserInfo().getCustomUserID());

		Outcome commented = new Outcome();
		IMCommunity.publish(topicId, "well done", null, commented);
		long commId = (Long) commented.await();
		Outcome comments = new Outcome();
		// Exactly one entry means the list holds only the comment just posted, not the topic
		// itself.
		IMCommunity.getCommInfoList(0, 0, topicId, comments);
		List list = (List) comments.await();
		assertEquals(1, list.size());
		CMCommInfo comment = (CMCommInfo) list.get(0);
		assertEquals(commId, comment.getCommId());
		assertEquals("well done", comment.getContent());
		assertEquals(customUserID, comment.getUserInfo().getCustomUserID());
	}

	@Test
	public void fetchWithoutLoginFailsWith1004() throws Exception {
		// another app key: the SDK drops the data an earlier test's login left
		init("tjgym0123456789abcdef099");
		Outcome topics = new Outcome();
		IMCommunity.getDynamicTopics(true, false, 1, 0, 10, topics);
		// Without a login the call fails with code 1004 and this text, joined by Outcome's
		// two-argument onFailure.
		assertEquals("1004 httptoken is null", topics.failure);
	}
}
