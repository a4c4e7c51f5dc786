package am.imsdk.callback;

import am.imsdk.action.Action;

/**
 * Progress listener that ignores progress updates
 * 
 * 
 */
final class NoOpProgressListener implements Action.ProgressListener {

	/**
	 * Empty on purpose: progress values are discarded.
	 */
	@Override
	public final void onProgress(double progressValue) {
	}

}
