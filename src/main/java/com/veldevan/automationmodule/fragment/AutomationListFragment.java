package com.veldevan.automationmodule.fragment;

/**
 * The automation list page of the automation tab. Automations and scenes come from the same
 * scene list of the home (their scene type tells them apart), so this page is the scene list;
 * the tab shows only one page at present.
 */
public class AutomationListFragment extends AutomationSceneListFragment {
}
