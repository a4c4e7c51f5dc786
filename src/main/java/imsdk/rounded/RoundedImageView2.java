/*
 * ImageView that clips its drawing to a rounded rectangle. Each draw renders the normal ImageView
 * output into an offscreen bitmap and paints a black rounded rectangle into a second bitmap. It
 * then draws the first bitmap onto the second with SRC_IN, so only pixels inside the rectangle
 * stay, and copies the result to the screen canvas.
 */
package imsdk.rounded;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class RoundedImageView2 extends ImageView {

    /**
     * This is read while the field initializers run, which is after the ImageView constructor
     * returns and before init(), so setCornerRadius already sees it.
     */
    private final float mDensity = this.getContext().getResources().getDisplayMetrics().density;
    private float mRoundness;

    /**
     * Soft references to the previous frame's bitmaps, which are recycled at the start of the next
     * draw.
     */
    private SoftReference composedBitmap;
    private SoftReference originalBitmap;

    public RoundedImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RoundedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView2(Context context) {
        super(context);
        init();
    }

    private void init() {
        setCornerRadius(0);
    }

    @Override
    public void draw(Canvas canvas) {
        if ((this.composedBitmap != null) && (this.composedBitmap.get() != null) && (!((Bitmap)this.composedBitmap.get()).isRecycled())) {
            ((Bitmap)this.composedBitmap.get()).recycle();
        }
        if ((this.originalBitmap != null) && (this.originalBitmap.get() != null) && (!((Bitmap)this.originalBitmap.get()).isRecycled())) {
            ((Bitmap)this.originalBitmap.get()).recycle();
        }

        int width = getWidth();
        int height = getHeight();
        // Both bitmaps match the view size and are made on every draw; a zero width or height
        // leaves nothing to draw, so no bitmaps are made.
        if (width <= 0 || height <= 0) {
            return;
        }
        composedBitmap = new SoftReference(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        originalBitmap = new SoftReference(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        if (composedBitmap.get() != null && originalBitmap.get() != null) {
            Canvas composedCanvas = new Canvas((Bitmap)this.composedBitmap.get());
            Canvas originalCanvas = new Canvas((Bitmap)this.originalBitmap.get());

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);

            // super.draw fills the offscreen copy instead of the real canvas.
            super.draw(originalCanvas);
            composedCanvas.drawARGB(0, 0, 0, 0);
            composedCanvas.drawRoundRect(new RectF(0, 0, width, height), mRoundness, mRoundness, paint);

            // SRC_IN keeps source pixels only where the rectangle already has alpha, which gives
            // the rounded shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            composedCanvas.drawBitmap((Bitmap)originalBitmap.get(), 0, 0, paint);

            canvas.drawBitmap((Bitmap)composedBitmap.get(), 0, 0, new Paint());
        }
    }

    public float getCornerRadius() {
        // Undoes only the density step, so after setCornerRadius(45) this returns 50.
        return mRoundness / mDensity;
    }

    public void setCornerRadius(float radius) {
        // Clamps the radius to 0 through 90, then divides by 0.9 and scales by density: 45 at
        // density 2 gives 50 and so 100 pixels.
        if (radius >= 90) {
            radius = 90;
        } else if (radius <= 0) {
            radius = 0;
        }
        mRoundness = radius / 0.9F * mDensity;
    }
}
