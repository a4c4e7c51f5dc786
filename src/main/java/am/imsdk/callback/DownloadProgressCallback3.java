/*
 * Passes an action's progress value unchanged to the download-image listener, with no null check
 * and no conversion to a percentage.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class DownloadProgressCallback3 implements Action.ProgressListener {
    private final IMSDKMainPhoto.onDownloadImageListener listener;

    DownloadProgressCallback3(IMSDKMainPhoto.onDownloadImageListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(double progress) {
        this.listener.onProgress(progress);
    }
}
