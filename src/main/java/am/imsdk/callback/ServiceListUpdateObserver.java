package am.imsdk.callback;

import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer for the service list updates, thus can deliver the successful
 * notification changed callback to the client
 * 
 * 
 */
final class ServiceListUpdateObserver implements Observer {

	/**
	 * Uses the same guard as the init observer. Updates before readiness are logged and dropped,
	 * and a null listener is skipped.
	 */
	@Override
	public final void update(Observable arg0, Object arg1) {

		if (!CustomerServiceManager.isInitialized()) {
			DTLog.e("!IMSDKCustomerService2.isInitialized()");
		} else if (null != CustomerServiceManager.dataChangedListener) {
			CustomerServiceManager.dataChangedListener.onDataChanged();
		}

	}
}
