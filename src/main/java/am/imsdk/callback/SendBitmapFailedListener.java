/*
 * Ends a failed bitmap send. The reason goes to the caller's listener and, as a "SendBitmap"
 * failure with the request id, to the global listener; either listener may be null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class SendBitmapFailedListener implements Action.FailEndListener
{
	
	private final IMMyself.OnActionProgressListener listener;
	
	private final long requestId;
	
	SendBitmapFailedListener(final IMMyself.OnActionProgressListener aListener, final long aRequestId)
	{
		listener = aListener;
		requestId = aRequestId;
	}

	@Override
	public void onActionFailedEnd(final String aReason)
	{
		if ( listener != null ) listener.onFailure(aReason);
		if ( IMSessionManager.globalListener != null ) IMSessionManager.globalListener.onActionFailure("SendBitmap", aReason, requestId);
	}

}
