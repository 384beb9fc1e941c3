/*
 * Checks a laid-out window the way a user meets it and gathers readable fault lines instead of
 * failing at the first one. look draws the root into a bitmap, saves it under DIR, then walks the
 * view tree depth-first with check, which gives each visible control at most one fault for size,
 * place on the screen, touch reach, text contrast or having nothing to show. hit and reaches
 * follow a touch down the tree the way dispatch does, so the walk and tap agree on which view a
 * finger at a point lands on. tap sends its events only when that same reach test passes, so a
 * covered button fails instead of being clicked through.
 */
package com.veldevan.imihome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * Looks at a window as a user of a 360 x 740 dp phone sees it (tests run with native graphics): each
 * shown control the code looks up by id must have a size, lie on the screen (or in something that
 * scrolls), be the view a touch at its middle reaches when it is clickable, and a text must not be
 * drawn in its background's colour. Touches go through the window as a finger's do.
 */
public final class ScreenCheck {

    /** Pictures of the screens the walk looks at, for a reader. */
    public static final File DIR = new File("target/screens");

    private ScreenCheck() {
    }

    /** The faults of a window's shown controls; saves its picture as target/screens/NAME.png. */
    public static List<String> look(String name, View root) {
        // Runs pending main-looper work first so layout and posted updates are done before sizes
        // and pixels are read; a screen started a moment ago may otherwise still measure 0 px.
        ShadowLooper.idleMainLooper();
        List<String> faults = new ArrayList<>();
        // A window that never laid out can't be drawn, since Bitmap.createBitmap rejects a 0 size,
        // so one fault is returned and nothing below runs.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            faults.add(name + ": the window is 0 px");
            return faults;
        }
        // The picture covers only the root, in window coordinates; oneColour subtracts origin from
        // screen boxes to index into it.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        DIR.mkdirs();
        // A failed write turns into an AssertionError, so the test stops with the IO cause rather
        // than going on without its picture.
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // origin is the root's top-left on the screen; view boxes come from getLocationOnScreen,
        // so subtracting origin gives window and picture coordinates, e.g. root at (0, 100) and a
        // box top of 300 gives picture row 200.
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        Rect screen = screen(root);
        // root goes in twice: once as the fixed window that touches are traced from, once as the
        // first node of the walk.
        check(name, root, root, origin, screen, picture, faults);
        return faults;
    }

    private static void check(String name, View root, View v, int[] origin, Rect screen, Bitmap picture, List<String> faults) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, since none of its
        // children are shown either.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with an id, clickable views and edit fields are checked, and of those only
        // leaves or clickable groups; a plain layout with an id is passed over, but its children
        // are still walked below.
        if ((v.getId() != View.NO_ID || v.isClickable() || v instanceof android.widget.EditText) && isControl(v)) {
            String what = name + ": " + describe(v);
            Rect r = onScreen(v);
            // The else-if order gives one fault per view: a 0-px view is reported for its size and
            // never also as off the screen, and contrast is judged only on views that passed the
            // checks above it.
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(what + " is " + v.getWidth() + " x " + v.getHeight() + " px");
            } else if (!screen.contains(r) && !inScroller(v)) {
                faults.add(what + " lies off the screen at " + r.toShortString());
            } else if (v.isClickable() && screen.contains(r.centerX(), r.centerY())
                    && !reaches(root, v, r.centerX() - origin[0], r.centerY() - origin[1])) {
                faults.add(what + " is covered: a touch at its middle reaches " + describe(hit(root, r.centerX() - origin[0], r.centerY() - origin[1])));
            } else if (v instanceof TextView && ((TextView) v).getText().length() > 0 && r.intersect(screen)
                    && oneColour(picture, r, origin)) {
                faults.add(what + " shows its text in its background's colour");
            } else if (v.isClickable() && noLook(v)) {
                faults.add(what + " has no picture, shape or word");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                check(name, root, g.getChildAt(i), origin, screen, picture, faults);
            }
        }
    }

    /** A leaf a user sees or touches: a text, a picture, or something clickable. */
    private static boolean isControl(View v) {
        // A non-group always counts; a group counts only when clickable, so a clickable row layout
        // is checked as one control.
        return !(v instanceof ViewGroup) || v.isClickable();
    }

    /**
     * True when a view draws nothing a user can see: any background counts as a look; a text view
     * needs a compound drawable, a text or a hint; an image view needs a drawable; any other leaf
     * never has a look; a group has one only through its children.
     */
    private static boolean noLook(View v) {
        if (v.getBackground() != null) {
            return false;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            for (Object d : t.getCompoundDrawables()) {
                if (d != null) {
                    return false;
                }
            }
            return t.getText().length() == 0 && (t.getHint() == null || t.getHint().length() == 0);
        }
        if (v instanceof ImageView) {
            return ((ImageView) v).getDrawable() == null;
        }
        return !(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0;
    }

    /** The phone's screen, in px. */
    private static Rect screen(View root) {
        // Taken from the display metrics, so under the walk test's xxhdpi qualifier (3 px per dp)
        // 360 x 740 dp gives 1080 x 2220 px.
        return new Rect(0, 0, root.getResources().getDisplayMetrics().widthPixels,
                root.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * The box is the view's layout size placed at its screen position; clipping by parents is not
     * taken into account.
     */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static boolean inScroller(View v) {
        // Climbs parents until the parent is no longer a View, which ends the walk at the top of
        // the window.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof HorizontalScrollView
                    || p instanceof AbsListView || p instanceof RecyclerView || p instanceof ViewPager
                    || p instanceof ViewPager2) {
                return true;
            }
        }
        return false;
    }

    /** True when every pixel of the view's box on the picture has one colour. */
    private static boolean oneColour(Bitmap picture, Rect r, int[] origin) {
        // The first pixel is the clamped top-left; the loops also clamp the far edges to the
        // picture, e.g. r = (100, 400, 300, 460) with origin (0, 100) reads rows 300 to 359 and
        // columns 100 to 299.
        int first = picture.getPixel(Math.max(0, r.left - origin[0]), Math.max(0, r.top - origin[1]));
        for (int y = Math.max(0, r.top - origin[1]); y < Math.min(picture.getHeight(), r.bottom - origin[1]); y++) {
            for (int x = Math.max(0, r.left - origin[0]); x < Math.min(picture.getWidth(), r.right - origin[0]); x++) {
                if (picture.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts the target as reached when the hit view is the target or has it as an ancestor, so a
     * touch landing on a label inside a clickable row still reaches that row.
     */
    private static boolean reaches(View root, View target, int x, int y) {
        for (View h = hit(root, x, y); h != null; h = h.getParent() instanceof View ? (View) h.getParent() : null) {
            if (h == target) {
                return true;
            }
        }
        return false;
    }

    /** The deepest view a touch at (x, y) of the window goes to first: the last drawn child under it. */
    static View hit(View v, int x, int y) {
        // Children are tried from the last index down, so where siblings overlap the one drawn
        // later, on top, wins.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                if (c.getVisibility() != View.VISIBLE || c.getScaleX() == 0 || c.getScaleY() == 0) {
                    continue; // a view shrunk to nothing takes no touch
                }
                // Child-local point = parent-local point + the parent's scroll - the child's
                // left/top - its translation, e.g. x 500, scroll 0, left 400, translationX 20
                // gives cx 80.
                int cx = x + g.getScrollX() - c.getLeft() - (int) c.getTranslationX();
                int cy = y + g.getScrollY() - c.getTop() - (int) c.getTranslationY();
                // Bounds are half-open: a point exactly on a child's right or bottom edge misses
                // it.
                if (cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
                    View h = hit(c, cx, cy);
                    // A null answer means nothing under the point in that child takes touches, so
                    // the search falls through to the siblings below.
                    if (h != null) {
                        return h;
                    }
                }
            }
        }
        // A leaf is always returned even when not clickable, so a plain text lying over a button
        // counts as taking the touch; a group returns itself only when clickable or
        // long-clickable.
        return v.isClickable() || v.isLongClickable() || !(v instanceof ViewGroup) ? v : null;
    }

    /** Touches the middle of a view through its window, as a finger does; fails if the view has no size or is off the screen. */
    public static void tap(View v) {
        Rect r = onScreen(v);
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(describe(v) + " is 0 px and can't be touched");
        }
        View root = v.getRootView();
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        Rect screen = screen(root);
        if (!screen.contains(r.centerX(), r.centerY())) {
            throw new AssertionError(describe(v) + " lies off the screen at " + r.toShortString());
        }
        // Window coordinates are what dispatchTouchEvent on the root expects.
        float x = r.centerX() - origin[0];
        float y = r.centerY() - origin[1];
        // The same reach test look uses, so tap refuses a touch a finger would not deliver.
        if (!reaches(root, v, (int) x, (int) y)) {
            throw new AssertionError("a touch at the middle of " + describe(v) + " reaches " + describe(hit(root, (int) x, (int) y)));
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up share one down time at the same point, the up 50 ms later, which reads as a
        // short tap rather than a long press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        // Recycled only after both dispatches, since the events go back to a shared pool.
        down.recycle();
        up.recycle();
        // Work posted to the main looper while the touch was dispatched, such as click handlers,
        // runs before tap returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds class name, id entry name and text, e.g. TextView title "Hello"; when the id has no
     * entry name, getResourceEntryName throws and the id is shown as # plus hex, and a null view
     * reads as nothing.
     */
    public static String describe(View v) {
        if (v == null) {
            return "nothing";
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " " + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? " \"" + ((TextView) v).getText().toString().replace("\n", " ") + "\"" : "";
        return v.getClass().getSimpleName() + id + text;
    }

    /** Prints each shown view with an id: its class, size and place. */
    public static void print(String name, View root) {
        System.out.println("=== " + name);
        print(root, "  ");
    }

    /**
     * Prints every visible view, with or without an id, one space deeper per level, with its
     * screen box and size; hidden subtrees are skipped as in check.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect r = onScreen(v);
        System.out.println(indent + describe(v) + " " + r.toShortString() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + " ");
            }
        }
    }
}
