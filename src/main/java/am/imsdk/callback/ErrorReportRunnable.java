/*
 * Deferred failure report that reads ParamJudge's last error when it runs, not when it is
 * constructed, and passes it to the listener if one is set.
 */
package am.imsdk.callback;

import am.imsdk.media.ParamJudge;

import imsdk.data.IMMyself;

final class ErrorReportRunnable implements Runnable {
    private final IMMyself.OnActionListener listener;

    ErrorReportRunnable(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.listener != null)
            this.listener.onFailure(ParamJudge.getLastError());
    }
}
