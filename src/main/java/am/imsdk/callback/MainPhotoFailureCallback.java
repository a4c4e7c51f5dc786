/*
 * Forwards the description of a failed main-photo request to the bitmap progress listener. A null
 * listener is allowed, and in that case the failure is simply dropped.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoFailureCallback implements Action.FailListener {
    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;

    MainPhotoFailureCallback(IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailed(String errorDescription) {
        if (this.listener != null) {
            this.listener.onFailure(errorDescription);
        }
    }
}
