/*
 * Passes action progress to a progress listener after scaling it by 1/100, so an internal 75
 * arrives as 0.75.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.IMMyself;

final class ProgressForwarder implements Action.ProgressListener {

	private final IMMyself.OnActionProgressListener listener;
	
	ProgressForwarder(IMMyself.OnActionProgressListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onProgress(double percents) {
		if(listener != null) {
			listener.onProgress(percents / 100); //注意！！！！SDK内部为0~100，需要转化为0~1
		}
	}

}
