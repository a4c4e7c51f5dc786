package am.imsdk.callback;

import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * When initialization done, run the initialization callback if there has been
 * one from the client
 * 
 * 
 */
final class CustomerServiceInitObserver implements Observer {

	/**
	 * A notification that arrives before the module reports ready is logged and dropped. The
	 * listener is not called for it later.
	 */
	@Override
	public final void update(Observable arg0, Object arg1) {

		if (!CustomerServiceManager.isInitialized()) {
			DTLog.e("!IMSDKCustomerService2.isInitialized()");
		} else if (null != CustomerServiceManager.initListener) {
			CustomerServiceManager.initListener.onInitialized();
		}

	}

}
