/*
 * Forwards an action failure to the download-image listener with error code 1001 and the
 * description. There is no null check, so the listener must not be null.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class DownloadFailureCallback implements Action.FailListener {
    private final IMSDKMainPhoto.onDownloadImageListener listener;

    DownloadFailureCallback(IMSDKMainPhoto.onDownloadImageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailed(String errorDescription) {
        this.listener.onFailure(1001, errorDescription);
    }
}
