/*
 * Opens a full-screen preview of a photo message when it is tapped. The adapter keeps a single
 * popup window and view, which are built on the first tap and filled with the photo's bitmap on
 * each tap. The preview's back button gets a PreviewBackClickListener built with this listener. A
 * tap does nothing while the photo has no bitmap.
 */
package imsdk.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import imsdk.common.util.ViewHolder;
import imsdk.expression.ResourceHelper;
import imsdk.views.IMChatImageView;

import am.imsdk.image.cache.ImagePhoto;

final class ImagePreviewClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    private final ImagePhoto photoMessage;

    ImagePreviewClickListener(ChatMessageAdapter adapter, ImagePhoto photoMessage) {
        this.adapter = adapter;
        this.photoMessage = photoMessage;
    }

    @Override
    public final void onClick(View view) {
        if(this.photoMessage.getBitmap() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager)this.adapter.context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
            if(this.adapter.popupWindow == null || this.adapter.popupView == null) {
                // Entry 32 of viewIds must be the preview layout; the popup is made once and
                // used again afterwards.
                this.adapter.popupView = this.adapter.inflater.inflate(((Integer)this.adapter.viewIds.get(32)).intValue(), null);
                this.adapter.popupWindow = new PopupWindow(this.adapter.popupView, metrics.widthPixels, metrics.heightPixels);
            }

            this.adapter.popupWindow.setFocusable(true);
            this.adapter.popupWindow.setOutsideTouchable(true);
            // A new screen-sized ALPHA_8 bitmap, one byte per pixel, is made on each tap as the
            // popup background.
            Bitmap background = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ALPHA_8);
            this.adapter.popupWindow.setBackgroundDrawable(new BitmapDrawable(this.adapter.context.getResources(), background));
            // Both views are found by resource name through ResourceHelper, so the preview layout
            // must define imimg_image and imimg_back.
            IMChatImageView imageView = (IMChatImageView)ViewHolder.get(this.adapter.popupView, ResourceHelper.getResourceId(this.adapter.context, "id", "imimg_image"));
            imageView.setImageBitmap(this.photoMessage.getBitmap());
            this.adapter.popupWindow.showAtLocation(this.adapter.chatView, 17, 0, 0);
            TextView backView = (TextView)ViewHolder.get(this.adapter.popupView, ResourceHelper.getResourceId(this.adapter.context, "id", "imimg_back"));
            backView.setOnClickListener(new PreviewBackClickListener(this));
        }

    }
}
