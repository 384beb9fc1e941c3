/*
 * Keeps one process-wide registry that maps string keys to ActivityStack groups, so activities
 * opened under a key can be tracked and closed together. Callers get the instance from
 * getInstance, register activities with addStack, then close a group with removeStack, every group
 * with clear, or thin one with removeWithoutTarget.
 */
package com.veldevan.common.utils.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * * <pre>
 *     desc   : 界面管理
 * </pre>
 */
public class ActivityManager {
    public static final String ACTIVITY_STACK_BIND = "activity_stack_bind";
    private final Map<String, ActivityStack> activities = new HashMap<>();

    private volatile static ActivityManager instance;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance
     * without taking the lock.
     */
    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    public void addStack(String key, Activity activity) {
        Log.d("resolveActivity", "addStack: " + key + "activity" + activity);
        // A key seen for the first time gets a new stack; putting an existing stack back is
        // harmless.
        ActivityStack stack = activities.get(key);
        if (stack == null) {
            stack = new ActivityStack();
        }
        stack.addActivity(activity);
        activities.put(key, stack);
    }

    public void clear() {
        // iterate over a copy, removeStack modifies the map
        for (String key : new ArrayList<>(activities.keySet())) {
            removeStack(key);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null key registered earlier is found.
     */
    public boolean existsStack(String accountInput) {
        for (String key : activities.keySet()) {
            if (TextUtils.equals(key, accountInput)) {
                return true;
            }
        }
        return false;
    }

    public void removeStack(String key) {
        Log.d("resolveActivity", "removeStack: " + key);
        ActivityStack activityStack = activities.get(key);
        // Unknown keys are ignored; a found stack is cleared before its entry is dropped.
        if (activityStack != null) {
            activityStack.clear();
            activities.remove(key);
        }
    }

    public void removeWithoutTarget(String key, Class<?> targetClass) {
        ActivityStack activityStack = activities.get(key);
        // Unlike removeStack, this keeps the key's entry in the map.
        if (activityStack != null){
            activityStack.removeWithoutTarget(targetClass);
        }
    }
}
