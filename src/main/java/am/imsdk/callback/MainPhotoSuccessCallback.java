/*
 * On completion, hands the bitmap and the raw buffer of the ScaledPhotoLoadTask given at
 * construction to the listener. Both fields are read only when the action ends, so they reflect
 * the task's final state.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.d.avatar.ScaledPhotoLoadTask;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class MainPhotoSuccessCallback implements Action.DoneEndListener {
    private final IMSDKMainPhoto.OnBitmapRequestProgressListener listener;
    private final ScaledPhotoLoadTask result;

    MainPhotoSuccessCallback(IMSDKMainPhoto.OnBitmapRequestProgressListener listener, ScaledPhotoLoadTask result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void onActionDoneEnd() {
        if (this.listener != null) {
            this.listener.onSuccess(this.result.bitmap, this.result.buffer);
        }
    }
}
