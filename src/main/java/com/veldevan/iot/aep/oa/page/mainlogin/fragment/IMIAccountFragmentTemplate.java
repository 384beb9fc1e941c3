/*
 * Base fragment of the login-tab pages. It keeps the host context from onAttach, wires the next
 * button both to doNext and to a lazily made next-step watcher, and fills in the title. initView
 * wires the button first. onViewCreated then calls setupViews before onViewsReady, so subclasses
 * find the title set and the button wired. Arguments reach subclasses through handleBundle, which
 * forwards them to onBundleReady.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.iot.aep.widget.ImiNextStepButtonWatcher;
import com.veldevan.iot.login.R;

/**
 * Frame of a login page shown as a tab of the login screen: its title, the next (login) button
 * (enabled by the next-step watcher, calling doNext), a loading dialog, and the account type being
 * entered (phone or e-mail). After the views are built, setupViews() and then onViewsReady() run;
 * arguments given to the fragment go to onBundleReady().
 */
public abstract class IMIAccountFragmentTemplate extends BaseImiFragment implements View.OnClickListener {

    /**
     * Defaults to Email and nothing here changes it, so a subclass must set it for phone accounts.
     */
    protected IUserManager.LoginType loginType = IUserManager.LoginType.Email;

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected Context activityContext;

    private ImiNextStepButtonWatcher nextStepButtonWatcher;
    protected Button nextButton;

    protected abstract String getTitleText();

    protected abstract void onViewsReady();

    protected abstract void onBundleReady(Bundle savedInstanceState);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activityContext = context;
    }

    @Override
    protected void handleBundle(Bundle bundle) {
        onBundleReady(bundle);
    }

    @Override
    protected void initFragmentNeed() {
    }

    @Override
    public void initView() {
        // A layout without a next button gets no click listener and no watcher, and doNext then
        // never runs.
        nextButton = findView(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
            getNextStepButtonWatcher().setNextStepButton(nextButton);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        onViewsReady();
    }

    /**
     * Fills the views once they all exist (the page title by default).
     */
    protected void setupViews() {
        TextView title = findView(R.id.account_title);
        if (title != null) {
            title.setText(getTitleText());
        }
    }

    /**
     * A view of the page looked up by its id name (e.g. "password_input").
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(String idName) {
        // Before the root view exists, or once the fragment has no context, the lookup gives null
        // instead of failing.
        if (rootView == null || getContext() == null) {
            return null;
        }
        // The name is resolved at run time; an unknown name gives id 0, which returns null below.
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return id == 0 ? null : (V) rootView.findViewById(id);
    }

    public ImiNextStepButtonWatcher getNextStepButtonWatcher() {
        // Created on first use, so fields can be registered with it before or after initView;
        // every caller shares this one instance.
        if (nextStepButtonWatcher == null) {
            nextStepButtonWatcher = new ImiNextStepButtonWatcher();
        }
        return nextStepButtonWatcher;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the next button are handled; a subclass that sets this listener on other
        // views must override onClick.
        if (nextButton != null && v == nextButton) {
            doNext(nextButton);
        }
    }

    /**
     * The next (login) button was tapped.
     */
    public void doNext(Button button) {
    }

    public void showLoading() {
        showProgressDialog(true);
    }

    public void hideLoading() {
        showProgressDialog(false);
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        // The keyboard is hidden through the focused view's window token; with no focused view, or
        // no input service, nothing happens.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
