/*
 * Checks the SDK's profile modules against the StandIns IM server. It covers custom user info and
 * nicknames committed by one login and read by the same or another, the main photo module's
 * initialized flag, the id-existence check, and customer service and service-number lookups. Tests
 * wait on a module's isInitialized before relying on it. Server-side profiles are added through
 * StandIns.im().getProfiles() before the relogin or request that must find them.
 */
package imsdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import am.imsdk.media.SdkInitManager;

import imsdk.data.customerservice.IMSDKCustomerService;
import imsdk.data.customerservice.IMServiceNumberInfo;
import imsdk.data.customuserinfo.IMMyselfCustomUserInfo;
import imsdk.data.customuserinfo.IMSDKCustomUserInfo;
import imsdk.data.mainphoto.IMMyselfMainPhoto;
import imsdk.data.nickname.IMSDKNickname;
import imserver.Profiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ImSession;
import testsupport.StandIns;

@RunWith(RobolectricTestRunner.class)
public class IMMyselfProfileTest {
	@Before
	public void initWithStandIn() throws Exception {
		ImSession.init();
	}

	@Test
	public void customUserInfoCommittedIsReadByAnotherLogin() throws Exception {
		String owner = "member" + System.nanoTime(), reader = "reader" + System.nanoTime();
		ImSession.logIn(owner, true);
		// The commit happens only after the module reports it is initialized for this login.
		StandIns.waitFor(IMMyselfCustomUserInfo::isInitialized);
		assertEquals("ok", ImSession.call(listener -> IMMyselfCustomUserInfo.commit("练瑜伽, 周三晚上", listener)));
		assertEquals("练瑜伽, 周三晚上", IMMyselfCustomUserInfo.get());

		// Switching to a second account means the owner's info must come from the server.
		ImSession.logIn(reader, true);
		assertEquals("ok", ImSession.call(listener -> IMSDKCustomUserInfo.request(owner, listener)));
		assertEquals("练瑜伽, 周三晚上", IMSDKCustomUserInfo.get(owner));

		assertEquals(owner, existing(owner));
		// An id that was never registered yields null.
		assertNull(existing("nobody" + System.nanoTime()));
	}

	/** At the next login a known nickname is ready at once, and isInitialized says so when the module tells it. */
	@Test
	public void nicknameIsInitializedWhenItsModuleSaysSo() throws Exception {
		String member = "member" + System.nanoTime();
		ImSession.logIn(member, true);
		assertEquals("ok", ImSession.call(listener -> IMSDKNickname.commit("晨跑小李", 10, listener)));
		// Waits for this login's main photo module before logging in again.
		StandIns.waitFor(IMMyselfMainPhoto::isInitialized);
		List<Boolean> seen = new ArrayList<Boolean>();
		// The listener records what isInitialized reports at the moment the listener is called.
		IMSDKNickname.setOnInitializedListener(() -> seen.add(IMSDKNickname.isInitialized()));
		ImSession.logIn(member, false);
		StandIns.waitFor(() -> !seen.isEmpty());
		// There must be exactly one call, made when isInitialized already returns true.
		assertEquals(Arrays.asList(true), seen);
		assertEquals("晨跑小李", IMSDKNickname.get());
	}

	/** Once the profile holds a nickname, each reset of the module flags for a login (onUserLogin) finds the photo module ready. */
	@Test
	public void mainPhotoModuleIsReadyAgainAfterTheLoginFlagsAreReset() throws Exception {
		ImSession.logIn("member" + System.nanoTime(), true);
		StandIns.waitFor(IMMyselfMainPhoto::isInitialized);
		assertEquals("ok", ImSession.call(listener -> IMSDKNickname.commit("晨跑小李", 10, listener)));
		// onUserLogin runs twice in a row, and the photo module must still report ready after the
		// second.
		SdkInitManager.getInstance().onUserLogin();
		SdkInitManager.getInstance().onUserLogin();
		assertTrue(IMMyselfMainPhoto.isInitialized());
	}

	/** What checkCustomUserIDExist tells: the id when it exists, else null. */
	private static String existing(String customUserID) throws Exception {
		// found[1] marks completion, holding done on success or the error text on failure, so the
		// assert below shows any error.
		String[] found = new String[2];
		IMSDKCustomUserInfo.checkCustomUserIDExist(customUserID, new IMMyself.OnCheckCIDExistActionListener() {
			@Override
			public void onSuccess(String result) {
				found[0] = result;
				found[1] = "done";
			}

			@Override
			public void onFailure(String errorMsg) {
				found[1] = errorMsg;
			}
		});
		StandIns.waitFor(() -> found[1] != null);
		assertEquals("done", found[1]);
		return found[0];
	}

	@Test
	public void customerServiceSyncsAtLoginAndServiceNumbersAreFound() throws Exception {
		String member = "member" + System.nanoTime();
		ImSession.logIn(member, true);
		StandIns.waitFor(IMSDKCustomerService::isInitialized);
		// A fresh member has no customer service contacts at first.
		assertTrue(IMSDKCustomerService.getList().isEmpty());

		String desk = "desk" + System.nanoTime(), news = "news" + System.nanoTime();
		Profiles profiles = StandIns.im().getProfiles();
		// These are added on the server after the first sync, so only the relogin can bring them
		// in.
		profiles.addCustomerService(desk, "前台小张", "desk@gym.example", "021-5550100");
		profiles.addServiceNumber(news, "健身资讯", "每周训练计划");
		ImSession.logIn(member, false);
		StandIns.waitFor(() -> IMSDKCustomerService.getList().contains(desk));
		assertEquals("前台小张", IMSDKCustomerService.getCustomerServiceInfo(desk).getNickName());

		Object[] info = new Object[1];
		IMSDKCustomerService.getServiceNumberInfo(news, new IMSDKCustomerService.OnGetServiceNumberInfoListener() {
			@Override
			public void onSuccess(IMServiceNumberInfo result) {
				info[0] = result;
			}

			@Override
			public void onFailure(String errorMsg) {
				info[0] = errorMsg;
			}
		});
		StandIns.waitFor(() -> info[0] != null);
		// A failure leaves the error text in info[0], so the cast throws and the test fails.
		assertEquals("健身资讯", ((IMServiceNumberInfo) info[0]).getServiceName());
	}

	@Test
	public void customerServiceNotYetKnownIsFoundByRequest() throws Exception {
		ImSession.logIn("member" + System.nanoTime(), true);
		StandIns.waitFor(IMSDKCustomerService::isInitialized);
		String desk = "desk" + System.nanoTime();
		// This is added after initialization, so the local list lacks it and request must ask the
		// server.
		StandIns.im().getProfiles().addCustomerService(desk, "前台小李", "li@gym.example", "021-5550101");

		Object[] info = new Object[1];
		// request uses a 10 second timeout and hands the info object to onSuccess.
		IMSDKCustomerService.request(desk, 10, new IMMyself.OnActionResultListener() {
			@Override
			public void onSuccess(Object result) {
				info[0] = result;
			}

			@Override
			public void onFailure(String errorMsg) {
				info[0] = errorMsg;
			}
		});
		StandIns.waitFor(() -> info[0] != null);
		assertEquals("前台小李", ((IMSDKCustomerService.IMCustomerServiceInfo) info[0]).getNickName());
	}
}
