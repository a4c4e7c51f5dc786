/*
 * Turns an action failure into a nearby-users callback by passing the reason to onFailure; with a
 * null listener the failure is dropped.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.around.IMMyselfAround;

final class AroundFailureCallback implements Action.FailListener
{
	
	private final IMMyselfAround.OnAroundActionListener listener;
	
	AroundFailureCallback(final IMMyselfAround.OnAroundActionListener aListener)
	{
		listener = aListener;
	}

	@Override
	public void onActionFailed(final String aReason)
	{
		if ( listener != null ) listener.onFailure(aReason);
	}

}
