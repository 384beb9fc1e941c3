/*
 * Keeps one of three modes plus a count, which the setters change before requesting a redraw.
 * onDraw paints the image first and then the mark over its top right corner. The mark is sized in
 * dp, so it keeps its look across screen densities.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a red mark at its top right: none, a dot, or a number (99+ above 99).
 */
public class RedDotImageView extends AppCompatImageView {

    private static final int MODE_GONE = 0;
    private static final int MODE_DOT = 1;
    private static final int MODE_NUM = 2;

    private int mode = MODE_GONE;
    private int num;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedDotImageView(Context context) {
        this(context, null);
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Size 9 in scaled pixels, following the user's font size.
        textPaint.setTextSize(9 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRedGone() {
        mode = MODE_GONE;
        invalidate();
    }

    public void setRedHint() {
        mode = MODE_DOT;
        invalidate();
    }

    /** A count of 0 or less hides the mark. */
    public void setNumHint(int num) {
        this.num = num;
        // Example: 5 shows "5", while 0 or -3 hide the mark.
        mode = num > 0 ? MODE_NUM : MODE_GONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == MODE_GONE) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        if (mode == MODE_DOT) {
            float r = 4 * density;
            // The circle touches the top and right edges: at density 3 the radius is 12 px and the
            // centre is (width - 12, 12).
            canvas.drawCircle(getWidth() - r, r, r, dotPaint);
        } else {
            // Counts above 99 are capped in the text, so 120 shows "99+".
            String text = num > 99 ? "99+" : String.valueOf(num);
            float r = 7 * density;
            canvas.drawCircle(getWidth() - r, r, r, dotPaint);
            // The text is centred on the circle: horizontally by the CENTER alignment, vertically
            // by shifting the baseline by half of ascent plus descent.
            canvas.drawText(text, getWidth() - r, r - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
