/*
 * Observer bound to one auto-login by its uniqueId. It calls onAutoLoginFailure(false) unless the
 * notice's data is a Long naming another login.
 */
package am.imsdk.callback;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer for "IMActionLogin_failed": reports the auto-login started with uniqueId as failed.
 */
final class AutoLoginObserverFailed implements Observer
{
	private final IMMyself.OnAutoLoginListener listener;
	private final long uniqueId;

	AutoLoginObserverFailed(IMMyself.OnAutoLoginListener listener, long uniqueId)
	{
		this.listener = listener;
		this.uniqueId = uniqueId;
	}

	@Override
	public void update(final Observable aObservable, final Object aData)
	{
		// A notice that names another login is not this one's.
		if ( aData instanceof Long && ((Long) aData).longValue() != this.uniqueId ) return;
		if ( this.listener != null ) this.listener.onAutoLoginFailure(false);
	}
}
