package com.veldevan.automationmodule.custom;

import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;

/**
 * How the pages that pick a condition, a timer or an action hand their choice back to the scene
 * being edited (registered through ListenerCallBackManager).
 */
public interface Listener {

    /**
     * A device condition was chosen; type is the property type of the condition (1 = property,
     * 3 = event).
     */
    void onCommonConditionsListener(TriggerBean.ItemsBean itemsBean, int type);

    /**
     * A timer condition was set (its params carry the cron).
     */
    void onCommonTimerListener(TriggerBean.ItemsBean itemsBean);

    /**
     * A device action was chosen.
     */
    void onSelectActionListener(ActionBean actionBean);
}
