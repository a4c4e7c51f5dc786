/*
 * Relays main-photo request progress. The value is scaled for the caller's listener when one is
 * set, so 0.25 becomes 25.0. A MainPhotoUpdated notification carrying the custom user ID is posted
 * on every progress step, even when there is no listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoProgressCallback implements Action.ProgressListener {
    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;
    private final String customUserID;

    MainPhotoProgressCallback(IMSDKMainPhoto.OnBitmapRequestProgressListener listener, String customUserID) {
        this.listener = listener;
        this.customUserID = customUserID;
    }

    @Override
    public final void onProgress(double progress) {
        if (this.listener != null) {
            // progress arrives as a fraction, the listener expects a percentage
            this.listener.onProgress(100.0D * progress);
        }
        DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated", this.customUserID);
    }
}
