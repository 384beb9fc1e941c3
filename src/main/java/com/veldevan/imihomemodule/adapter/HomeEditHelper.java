/*
 * Drives edit mode for a device list. enterEditMode builds two menus once, a top one holding
 * TopBar and a bottom one holding the four EditItems, puts their layouts into the host's roots,
 * and switches the adapter into select mode; exitEditMode undoes each step. mSelectMode guards
 * both methods against being called twice. The page calls onQuantityChange when the selection
 * changes, and every click arrives in onRootClick, which handles cancel and select all itself and
 * passes the rest to the page's listener.
 */
package com.veldevan.imihomemodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelia.attach.core.ImiMenu;
import com.telvelia.attach.core.MenuService;
import com.telvelia.attach.edit.IAdapterEditModeListener;
import com.telvelia.attach.edit.IEditActionListener;
import com.telvelia.attach.item.FixationView;
import com.telvelia.attach.item.ItemView;
import com.veldevan.imihomemodule.R;

/**
 * Edit mode of the home device lists (all devices, one room): while it is on, a bar over the top
 * of the page says how many devices are picked, with "cancel" and "select all", and a bar at the
 * bottom holds the actions on the picked devices (move to a room, rename, share, delete). Rename
 * and share take one device; move, rename and share are switched off by the page for devices it
 * can't handle (shared to the user, local network). The actions go to the page's
 * onBusinessClickListener.
 */
public class HomeEditHelper implements ItemView.onRootClickListener {

    private final Activity mActivity;

    /**
     * Public so the page can switch items off; onQuantityChange resets their state, so the page's
     * own switching must come after that call.
     */
    public final EditItem mMove;
    public final EditItem mRename;
    public final EditItem mShare;
    public final EditItem mDelete;
    private final TopBar mTopBar = new TopBar();
    private final BottomBar mBottomBar = new BottomBar();

    private MenuService mTopMenu;
    private MenuService mBottomMenu;
    private ViewGroup mTopRoot;
    private ViewGroup mBottomRoot;
    private IEditActionListener<?> mEditAdapter;
    private IAdapterEditModeListener mEditModeListener;
    private onBusinessClickListener mBusinessClickListener;
    /**
     * True only between enterEditMode and exitEditMode; each method returns at once if the mode
     * already matches.
     */
    private boolean mSelectMode;

    public HomeEditHelper(Activity activity) {
        mActivity = activity;
        mMove = new EditItem(R.drawable.home_edit_move, R.string.imi_home_edit_move);
        mRename = new EditItem(R.drawable.home_edit_rename, R.string.device_rename);
        mShare = new EditItem(R.drawable.home_edit_share, R.string.imi_home_edit_share);
        mDelete = new EditItem(R.drawable.home_edit_delete, R.string.delete);
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    /**
     * Turns edit mode on for adapter: the adapter goes into select mode, the bars are put into
     * topRoot and bottomRoot (view groups of the host page), and the page is told.
     */
    public void enterEditMode(View topRoot, View bottomRoot, IEditActionListener<?> adapter,
                              IAdapterEditModeListener editModeListener, onBusinessClickListener clickListener) {
        if (mSelectMode) {
            return;
        }
        mSelectMode = true;
        mEditAdapter = adapter;
        mEditModeListener = editModeListener;
        mBusinessClickListener = clickListener;
        // A root that is not a ViewGroup becomes null, and attach and detach then skip it.
        mTopRoot = topRoot instanceof ViewGroup ? (ViewGroup) topRoot : null;
        mBottomRoot = bottomRoot instanceof ViewGroup ? (ViewGroup) bottomRoot : null;

        // The menus are built and registered once per helper and reused on later entries; only the
        // roots change.
        if (mTopMenu == null) {
            mTopMenu = new ImiMenu.Builder().build().register(mActivity, this);
            mTopMenu.setFixationView(mTopBar);
            mBottomMenu = new ImiMenu.Builder()
                    .addItem(mMove)
                    .addItem(mRename)
                    .addItem(mShare)
                    .addItem(mDelete)
                    .build()
                    .register(mActivity, this);
            mBottomMenu.setFixationView(mBottomBar);
        }
        // attach moves the bar out of any earlier root, so entering with different roots moves the
        // bars.
        attach(mTopRoot, mTopMenu.getLoadLayout());
        attach(mBottomRoot, mBottomMenu.getLoadLayout());

        if (mEditAdapter != null) {
            mEditAdapter.setSelectMode(true);
        }
        // Brings the title and item states in line with what the adapter already has picked; with
        // no adapter the count is 0.
        onQuantityChange(mEditAdapter == null ? 0 : mEditAdapter.getSelectCount());
        if (mEditModeListener != null) {
            mEditModeListener.enterEditMode(true);
        }
    }

    /**
     * Turns edit mode off: nothing stays picked, the bars go, the page is told.
     */
    public void exitEditMode() {
        if (!mSelectMode) {
            return;
        }
        mSelectMode = false;
        if (mEditAdapter != null) {
            // The picks are cleared before select mode is switched off, so the next entry starts
            // with nothing picked.
            mEditAdapter.resetSelectState(false);
            mEditAdapter.setSelectMode(false);
        }
        // mTopMenu is never null here: mSelectMode is only true after enterEditMode has built the
        // menus.
        detach(mTopRoot, mTopMenu.getLoadLayout());
        detach(mBottomRoot, mBottomMenu.getLoadLayout());
        if (mEditModeListener != null) {
            mEditModeListener.enterEditMode(false);
        }
    }

    /**
     * The number of picked devices changed: the title shows it, the actions are on when something
     * is picked (rename and share only for exactly one).
     */
    public void onQuantityChange(int count) {
        mTopBar.setCount(count);
        // For example, with 2 picked, delete and move are on and rename and share are off; with 0
        // picked, everything is off.
        mDelete.setEnable(count > 0);
        mMove.setEnable(count > 0);
        mRename.setEnable(count == 1);
        mShare.setEnable(count == 1);
    }

    private static void attach(ViewGroup root, View layout) {
        if (root == null || layout == null) {
            return;
        }
        // A view can have only one parent, so the bar is taken out of its previous root first.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        root.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The root is shown again, since an earlier detach may have left it GONE.
        root.setVisibility(View.VISIBLE);
    }

    private static void detach(ViewGroup root, View layout) {
        if (root == null || layout == null) {
            return;
        }
        root.removeView(layout);
        // The whole root is hidden, not only the bar.
        root.setVisibility(View.GONE);
    }

    @Override
    public void onRootClick(ItemView item, View view) {
        // Items that are switched off do nothing, even if a click reaches this point.
        if (item instanceof EditItem && !((EditItem) item).isEnable()) {
            return;
        }
        // Cancel and select all are recognised by view id, because both arrive with the top bar as
        // the item.
        if (view != null && view.getId() == R.id.tv_edit_cancel) {
            exitEditMode();
            return;
        }
        if (view != null && view.getId() == R.id.tv_edit_select_all) {
            if (mEditAdapter != null) {
                // Select all toggles: if everything is picked it clears the picks, otherwise it
                // picks all, and then the count is synced again.
                if (mEditAdapter.isAllSelect()) {
                    mEditAdapter.resetSelectState(true);
                } else {
                    mEditAdapter.selectAll();
                }
                onQuantityChange(mEditAdapter.getSelectCount());
            }
            return;
        }
        // Without a listener, the action items and the top bar do nothing.
        if (mBusinessClickListener == null) {
            return;
        }
        // A click on the top bar that is neither cancel nor select all goes to onClickTop.
        if (item == mTopBar) {
            mBusinessClickListener.onClickTop();
        } else if (item == mMove) {
            mBusinessClickListener.onClickMove();
        } else if (item == mRename) {
            mBusinessClickListener.onClickRename();
        } else if (item == mShare) {
            mBusinessClickListener.onClickShare();
        } else if (item == mDelete) {
            mBusinessClickListener.onClickDel();
        }
    }

    /**
     * What the actions of the bars do, decided by the page.
     */
    public interface onBusinessClickListener {
        void onClickTop();

        void onClickDel();

        void onClickMove();

        void onClickRename();

        void onClickShare();
    }

    /**
     * An action of the bottom bar: icon over text, dimmed and inert while switched off.
     */
    public static class EditItem extends ItemView {
        private final int mIcon;
        private final int mText;
        /**
         * The state is kept in this field, because setEnable before the view exists can only store
         * it.
         */
        private boolean mEnable = true;

        EditItem(int icon, int text) {
            mIcon = icon;
            mText = text;
        }

        @Override
        protected int onCreateView() {
            return R.layout.home_edit_item;
        }

        @Override
        public void onAttach(Context context, View view) {
            super.onAttach(context, view);
            ImageView icon = view.findViewById(R.id.iv_edit_icon);
            TextView text = view.findViewById(R.id.tv_edit_text);
            icon.setImageResource(mIcon);
            text.setText(mText);
            // Applies any state that was set before the view was created.
            setEnable(mEnable);
        }

        public boolean isEnable() {
            return mEnable;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
            View view = getRootView();
            if (view != null) {
                view.setEnabled(enable);
                // Items that are switched off are dimmed to 30% opacity.
                view.setAlpha(enable ? 1f : 0.3f);
            }
        }
    }

    /**
     * The top bar: cancel, "n selected", select all. Its buttons report through the menu listener.
     */
    private class TopBar extends FixationView {
        private TextView mTitle;
        /**
         * The count is kept so that a value set before onAttach is shown once the title exists.
         */
        private int mCount;

        @Override
        protected int onCreateView() {
            return R.layout.home_edit_top;
        }

        @Override
        protected ViewGroup getItemContainer() {
            // The top bar holds no items, since the top menu is built without any.
            return null;
        }

        @Override
        public void onAttach(Context context, View view) {
            super.onAttach(context, view);
            mTitle = view.findViewById(R.id.tv_edit_title);
            View cancel = view.findViewById(R.id.tv_edit_cancel);
            View selectAll = view.findViewById(R.id.tv_edit_select_all);
            // Inside these lambdas, this is the TopBar, so onRootClick skips its enabled check and
            // acts on the view id.
            cancel.setOnClickListener(v -> onRootClick(this, v));
            selectAll.setOnClickListener(v -> onRootClick(this, v));
            setCount(mCount);
        }

        void setCount(int count) {
            mCount = count;
            if (mTitle != null) {
                mTitle.setText(mActivity.getResources().getString(R.string.imi_home_edit_selected_count, count));
            }
        }
    }

    /**
     * The bottom bar: a row holding the action items.
     */
    private static class BottomBar extends FixationView {
        @Override
        protected int onCreateView() {
            return R.layout.home_edit_bottom;
        }

        @Override
        protected ViewGroup getItemContainer() {
            View root = getRootView();
            // The action items go into ll_edit_items; the result is null until the root view
            // exists.
            return root == null ? null : root.findViewById(R.id.ll_edit_items);
        }
    }
}
