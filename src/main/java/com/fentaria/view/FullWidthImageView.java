/*
 * Shows a bitmap scaled to the view width, cropped from the top, with rounded corners. onMeasure
 * sizes the view from the drawable's aspect ratio or from the given height. onDraw crops the
 * bitmap so its scaled height fits the view, paints it offscreen and masks it with the rounded
 * rectangle from getBitmap. Views taller than the bitmap, and drawables that are not bitmaps, get
 * the default ImageView drawing.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.xiaomi.common.R;

public class FullWidthImageView extends ImageView {
    private static final String TAG = "FullWidthImageView";

    private final Paint mPaint;
    /**
     * DST_IN keeps the offscreen image only where the mask drawn over it is opaque, so the corners
     * outside the rounded rectangle turn transparent.
     */
    private final Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private final int mBorderRadius;

    private static final int BODER_RADIUS_DEFAULT = 0;

    public FullWidthImageView(Context context) {
        this(context, null);
    }

    public FullWidthImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullWidthImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 读取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FullWidthImageView);
        // Radius in whole pixels, used for both corner axes; without the attribute the 0 dip
        // default converts to 0 px, a plain rectangle that clips nothing.
        mBorderRadius = typedArray.getDimensionPixelSize(R.styleable.FullWidthImageView_borderRadius, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, BODER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
        // 约定完成后需要回收typedArray对象，保证资源少浪费
        typedArray.recycle();
    }

    /**
     * Builds the mask for onDraw: a view-sized bitmap holding an opaque black rounded rectangle
     * over the whole view. Width and height must be nonzero, which onDraw checks before calling
     * it.
     */
    public Bitmap getBitmap() {
        final Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        // 画圆角矩形
        final RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, mBorderRadius, mBorderRadius, paint);
        return output;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }

        // A drawable that is not a BitmapDrawable is left to the default drawing.
        if (!(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        // A recycled bitmap cannot be read, so nothing is drawn.
        if (bitmapDrawable.getBitmap().isRecycled()) {
            return;
        }

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        int bitmapWidth = bitmapDrawable.getBitmap().getWidth();
        int bitmapHeight = bitmapDrawable.getBitmap().getHeight();

        // Compares raw heights before any scaling; a taller view is left to ImageView and its
        // current scale type.
        if (canvasHeight > bitmapHeight) {
            super.onDraw(canvas);
            return;
        }

        // Scales the bitmap width to the view width. For example, a 1080-wide view and a 2160-wide
        // bitmap give 0.5; a 720-wide bitmap gives 1.5.
        float scaleFactor = (1.0f * canvasWidth) / (float) bitmapWidth;
        int maxHeight = bitmapHeight;
        // Keeps only the top rows whose scaled height fills the view: a 1080x600 view and a
        // 2160x1600 bitmap give 1600 * 0.5 = 800 > 600, so 600 / 0.5 = 1200 rows are kept. The
        // floor of 1 keeps the crop height valid.
        if (canvasHeight < ((float) bitmapHeight) * scaleFactor) {
            maxHeight = Math.max(1, (int) (((float) canvasHeight) / scaleFactor));
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapDrawable.getBitmap(), 0, 0, bitmapWidth, maxHeight);
        Drawable croppedDrawable = new BitmapDrawable(getResources(), bitmap);

        // Works offscreen so the mask clears only this image's pixels, not what is already on the
        // view's canvas.
        Bitmap targetBmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas targetCanvas = new Canvas(targetBmp);
        // Draws the cropped piece at the full view size, which keeps its aspect ratio.
        croppedDrawable.setBounds(0, 0, canvasWidth, canvasHeight);
        croppedDrawable.draw(targetCanvas);

        Bitmap mask = getBitmap();
        // Reset clears settings left from the previous draw before the mask mode is set.
        mPaint.reset();
        mPaint.setFilterBitmap(false);
        mPaint.setXfermode(mXfermode);

        targetCanvas.drawBitmap(mask, 0, 0, mPaint);

        mPaint.setXfermode(null);
        canvas.drawBitmap(targetBmp, 0, 0, null);
    }

    /**
     * Reads only the spec sizes, not their modes. A width of 1080, a height of 0 and a 540x300
     * drawable give 1080 / 540 * 300 = 600. A height equal to the intrinsic one is replaced by
     * that ratio height; a larger one switches to center crop and default measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        try {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int originWidth = drawable.getIntrinsicWidth();
            int originHeight = drawable.getIntrinsicHeight();
            if (height > originHeight) {
                setScaleType(ScaleType.CENTER_CROP);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            width = width > 0 ? width : originWidth;
            height = (height > 0 && height < originHeight) ? height : (int) ((width * 1.0f / originWidth) * originHeight);
            setMeasuredDimension(width, height);
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
    }
}
