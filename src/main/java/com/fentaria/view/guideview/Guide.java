/*
 * Shows one mask view over an activity's content and tears it down again, reading all options from
 * the GuideBuilder passed in. show adds the mask and the components' views. On each layout the
 * mask recomputes the target's rectangle in its own coordinates and places every component around
 * it, and onDraw darkens the whole area and clears a rectangle or circle over the target. maskView
 * doubles as the showing flag, so a second show is ignored while one guide is up.
 */
package com.fentaria.view.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide over an activity: a dark mask with a hole around the target view and the components
 * placed beside it. A tap on the mask dismisses it (unless the builder said otherwise).
 */
public class Guide {

    private final GuideBuilder config;
    private MaskView maskView;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    public void show(Activity activity) {
        // Ignored while already shown, or when the activity is missing or finishing.
        if (maskView != null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        maskView = new MaskView(activity);
        // Added to android.R.id.content and filling it, so it lies over the activity's content
        // views.
        content.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            if (view != null) {
                // The component is stored as the view's tag, which onLayout uses to find and place
                // the view.
                maskView.addComponent(view, component);
            }
        }
        if (config.onVisibilityChangedListener != null) {
            config.onVisibilityChangedListener.onShown();
        }
    }

    public void dismiss() {
        if (maskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) {
            parent.removeView(maskView);
        }
        // Reset before the listener runs, so isShowing is already false in onDismiss and show may
        // be called again from there.
        maskView = null;
        if (config.onVisibilityChangedListener != null) {
            config.onVisibilityChangedListener.onDismiss();
        }
    }

    /** Takes the guide away without telling the listener (e.g. when the page closes). */
    public void clear() {
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
    }

    public boolean isShowing() {
        return maskView != null;
    }

    @SuppressLint("ViewConstructor")
    private final class MaskView extends FrameLayout {
        private final Paint maskPaint = new Paint();
        private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF targetRect = new RectF();
        private final float density;

        MaskView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            setWillNotDraw(false);
            // Gives the mask its own software layer, so the CLEAR paint below erases pixels of the
            // mask only and the content underneath shows through the hole.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // config.alpha is used as the alpha of a black mask colour.
            maskPaint.setColor(Color.argb(config.alpha, 0, 0, 0));
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setClickable(true);
        }

        private void updateTargetRect() {
            View target = config.targetView;
            if (target == null) {
                // With no target the rectangle is empty: no hole is cut, and components are placed
                // around the mask's top left corner.
                targetRect.setEmpty();
                return;
            }
            int[] targetLocation = new int[2];
            int[] myLocation = new int[2];
            // Both positions are window coordinates, so their difference gives the target's place
            // inside the mask. Example: a target at (100, 300) of size 200 x 50, a mask at (0, 80)
            // and padding 4 dp at density 2 give (92, 212) to (308, 278).
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(myLocation);
            float padding = config.highTargetPadding * density;
            float left = targetLocation[0] - myLocation[0];
            float top = targetLocation[1] - myLocation[1];
            targetRect.set(left - padding, top - padding,
                    left + target.getWidth() + padding, top + target.getHeight() + padding);
        }

        void addComponent(View view, Component component) {
            view.setTag(component);
            // Wrap content, so FrameLayout measures the view at its natural size before
            // placeComponent positions it.
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // FrameLayout lays the children out first, and the loop then overrides the positions
            // of the component views, so this order matters. The rectangle is recomputed on every
            // layout pass and follows where the target is at that time.
            super.onLayout(changed, left, top, right, bottom);
            updateTargetRect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getTag() instanceof Component) {
                    placeComponent(child, (Component) child.getTag());
                }
            }
        }

        private void placeComponent(View child, Component component) {
            // The size comes from the FrameLayout measure pass, and the component keeps it.
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            float x;
            float y;
            switch (component.getAnchor()) {
                case Component.ANCHOR_LEFT:
                    // Placed fully left of the rectangle and aligned along its vertical span; the
                    // right anchor mirrors this.
                    x = targetRect.left - w;
                    y = fit(component.getFitPosition(), targetRect.top, targetRect.bottom, h);
                    break;
                case Component.ANCHOR_TOP:
                    x = fit(component.getFitPosition(), targetRect.left, targetRect.right, w);
                    y = targetRect.top - h;
                    break;
                case Component.ANCHOR_RIGHT:
                    x = targetRect.right;
                    y = fit(component.getFitPosition(), targetRect.top, targetRect.bottom, h);
                    break;
                case Component.ANCHOR_OVER:
                    x = targetRect.centerX() - w / 2f;
                    y = targetRect.centerY() - h / 2f;
                    break;
                case Component.ANCHOR_BOTTOM:
                // An unknown anchor is treated like the bottom anchor.
                default:
                    // Example: a rectangle from x 92 to 308 with width 100 and FIT_CENTER gives x
                    // = 200 - 50 = 150, and y = 278, the bottom edge.
                    x = fit(component.getFitPosition(), targetRect.left, targetRect.right, w);
                    y = targetRect.bottom;
                    break;
            }
            x += component.getXOffset() * density;
            y += component.getYOffset() * density;
            // Coordinates are truncated to ints only here, after the dp offsets are added.
            child.layout((int) x, (int) y, (int) x + w, (int) y + h);
        }

        private float fit(int fitPosition, float start, float end, int size) {
            if (fitPosition == Component.FIT_START) {
                return start;
            }
            if (fitPosition == Component.FIT_END) {
                return end - size;
            }
            // Any fit value other than start or end centres the view, e.g. span 92..308 and size
            // 100 give 150.
            return (start + end) / 2f - size / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The whole view is darkened first, so the erase below has mask pixels to clear.
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            // No hole is cut when overlayTarget is set or there is no target.
            if (!config.overlayTarget && !targetRect.isEmpty()) {
                if (config.highTargetGraphStyle == GuideBuilder.CIRCLE) {
                    // The radius is half the larger side, so the circle spans the rectangle's
                    // longer dimension, e.g. 216 x 66 gives radius 108.
                    float radius = Math.max(targetRect.width(), targetRect.height()) / 2f;
                    canvas.drawCircle(targetRect.centerX(), targetRect.centerY(), radius, erasePaint);
                } else {
                    float corner = config.highTargetCorner * density;
                    canvas.drawRoundRect(targetRect, corner, corner, erasePaint);
                }
            }
            // Children are drawn after onDraw, so the component views appear on top of the mask.
            super.onDraw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A tap that ends on the mask dismisses the guide when autoDismiss is set, and dismiss
            // notifies the listener.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && config.autoDismiss) {
                dismiss();
            }
            // Returning true keeps the touch sequence on the mask, so the views underneath get
            // none; returning false lets the touch reach the views below.
            return !config.outsideTouchable;
        }
    }
}
