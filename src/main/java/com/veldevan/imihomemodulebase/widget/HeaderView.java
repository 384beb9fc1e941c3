/*
 * A LinearLayout header whose inflated XML must contain children with ids name and last_seen.
 * onFinishInflate caches those two children, and the bind and size methods then write to them. A
 * HeaderView created in code, without inflation from XML, keeps both fields null, so its bind
 * methods would throw.
 */
package com.veldevan.imihomemodulebase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.imihomemodulebase.R;

public class HeaderView extends LinearLayout {


    TextView nameView;
    TextView lastSeenView;

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderView(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches only this view's own subtree and returns null when an id is
        // missing.
        nameView = findViewById(R.id.name);
        lastSeenView = findViewById(R.id.last_seen);

    }

    public void bindTo(String name, String lastSeen) {
        nameView.setText(name);
        lastSeenView.setText(lastSeen);
    }
    public void bindToName(String text) {
        nameView.setText(text);
    }
    public void bindToSeen(String lastSeen) {
        lastSeenView.setText(lastSeen);
    }
    public TextView getNameView() {
        return nameView;
    }

    public TextView getLastSeenView() {
        return lastSeenView;
    }

    /**
     * The size is taken as raw pixels and changes only the name view, so 48f means 48 px on every
     * screen density.
     */
    public void setTextSize(float textSize){
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
