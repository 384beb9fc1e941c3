/*
 * Keeps a stack of weak references to activities, so being held here does not stop them from being
 * garbage collected. addActivity skips an activity that is already held. clear pops every entry
 * and finishes each live one not yet finishing, leaving the stack empty. removeWithoutTarget
 * finishes live activities of other classes but leaves every reference in place.
 */
package com.veldevan.common.utils.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 弱引用 过滤
 */
public class ActivityStack {

    private final Stack<WeakReference<Activity>> mStack;

    public ActivityStack() {
        mStack = new Stack<>();
    }

    public void addActivity(Activity activity) {
        // 栈中保存的是弱引用，需按引用对象比较
        for (WeakReference<Activity> reference : mStack) {
            if (reference.get() == activity) {
                return;
            }
        }
        mStack.push(new WeakReference<>(activity));
    }

    public void clear() {
        while (true) {
            if (mStack.empty()) {
                return;
            }
            WeakReference<Activity> activityWeakReference = mStack.pop();
            Activity activity = activityWeakReference.get();
            // A collected reference returns null and is dropped without any finish call.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void removeWithoutTarget(Class<?> target) {
        for (int j = 0; j < mStack.size(); j++) {
            WeakReference<Activity> activityWeakReference = mStack.get(j);
            Activity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                String name = activity.getClass().getName();
                // Compares full class names, so only the exact target class survives; a subclass
                // of target is finished too.
                if (!name.equals(target.getName())) {
                    activity.finish();
                }
            }
        }
    }
}
