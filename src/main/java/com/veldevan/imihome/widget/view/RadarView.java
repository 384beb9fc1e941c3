/*
 * Lays out child views on three concentric rings that it draws itself. addPointViewList keeps
 * mPoints and the children in step with the caller's map, and the order of mPoints decides each
 * view's slot. onLayout runs after the FrameLayout has measured the WRAP_CONTENT children, then
 * centres each child on its ring point. onDraw uses the same ring spacing, so the children sit on
 * the drawn circles.
 */
package com.veldevan.imihome.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The radar of "add a nearby device": rings around the phone in the middle, and each device found
 * nearby shown as its view placed on a ring, the first ones on the inner ring, the next further
 * out, spread evenly around.
 */
public class RadarView extends FrameLayout {

    private static final int RINGS = 3;
    /**
     * Six slots per ring; past 18 views, every extra view goes to the outer ring and reuses its
     * angles, so those views overlap.
     */
    private static final int POINTS_PER_RING = 6;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Insertion order sets the slot, so removing one device moves every later view one slot back.
     */
    private final Map<String, View> mPoints = new LinkedHashMap<>();

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips onDraw by default; without this call the rings would never be drawn.
        setWillNotDraw(false);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2f);
        mRingPaint.setColor(Color.argb(60, 0, 120, 255));
    }

    /**
     * Shows the devices of map (key: device id, value: its view); views already shown stay where
     * they are, views no longer in the map go.
     */
    public void addPointViewList(Map<String, View> map) {
        if (map == null) {
            return;
        }
        // The keys are copied to an array first, so removing entries inside the loop does not
        // break the iteration over mPoints.
        for (String key : mPoints.keySet().toArray(new String[0])) {
            if (!map.containsKey(key)) {
                removeView(mPoints.remove(key));
            }
        }
        for (Map.Entry<String, View> entry : map.entrySet()) {
            // A key that is already shown keeps its old view, even if the map now holds a
            // different view for it; null views are skipped.
            if (mPoints.containsKey(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            View view = entry.getValue();
            // A view can have only one parent, and addView would throw if the view were still
            // attached elsewhere.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mPoints.put(entry.getKey(), view);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Asks for a new layout so onLayout places the new set of views.
        requestLayout();
    }

    public int getPointCount() {
        return mPoints.size();
    }

    private float maxRadius() {
        // Largest radius that fits inside the smaller side.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The rings sit at quarters of the radius; for example, in a 400 px square the gap is 200
        // / 4 = 50, giving rings at 50, 100 and 150.
        float ringGap = maxRadius() / (RINGS + 1);
        int index = 0;
        for (View view : mPoints.values()) {
            // Indices 0 to 5 go to ring 1, 6 to 11 to ring 2, and 12 and above to ring 3.
            int ring = Math.min(RINGS, index / POINTS_PER_RING + 1);
            // Slots are 60 degrees apart, and each ring is turned by ring * 0.5 rad so the rings
            // do not line up; for example, index 7 is ring 2, slot 1, at pi/3 + 1.0 rad.
            double angle = 2 * Math.PI * (index % POINTS_PER_RING) / POINTS_PER_RING + ring * 0.5;
            float radius = ringGap * ring;
            // Half the measured size is subtracted so the centre of the view, not its corner,
            // lands on the ring.
            int x = (int) (cx + radius * Math.cos(angle) - view.getMeasuredWidth() / 2f);
            int y = (int) (cy + radius * Math.sin(angle) - view.getMeasuredHeight() / 2f);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            index++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ringGap = maxRadius() / (RINGS + 1);
        // Only rings 1 to RINGS are drawn, which leaves the outer quarter of the radius empty.
        for (int i = 1; i <= RINGS; i++) {
            canvas.drawCircle(cx, cy, ringGap * i, mRingPaint);
        }
    }
}
