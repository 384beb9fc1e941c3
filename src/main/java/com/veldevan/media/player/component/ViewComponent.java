package com.veldevan.media.player.component;

import android.view.ViewGroup;

public abstract class ViewComponent extends BaseComponent {

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // -1 is MATCH_PARENT, so the view fills its parent in both directions.
        return new ViewGroup.LayoutParams(-1, -1);
    }

    public void setComponentVisibility(int visibility) {
        // Throws if getView() returns null.
        getView().setVisibility(visibility);
    }

    @Override
    public int getCoverType() {
        return BaseComponent.PREVIEW_VIEW;
    }
}
