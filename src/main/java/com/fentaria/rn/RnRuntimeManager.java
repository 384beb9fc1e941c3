/*
 * Keeps one React Native runtime per plugin bundle id and routes device page launches to plugin
 * activities. startReactDevicePage first drops runtimes whose activity stack is gone. It then
 * either forwards the launch extras to a matching runtime as a JS event, or starts a plugin
 * activity, building a new runtime on a process chosen by findNextProcess. Activity lifecycle
 * callbacks registered in the constructor keep each runtime's state, the current bundle and
 * activity, and the queue of taken processes in step. Removal goes through removeRNRuntime, which
 * drops the map entry, dequeues the process and clears the host on the main thread.
 */
package com.fentaria.rn;

import static com.veldevan.rn.core.plugin.ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG;
import static com.veldevan.rn.core.plugin.ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA;
import static com.veldevan.rn.core.plugin.ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.iot.manager.properties.DevicePropertiesManager;
import com.veldevan.rn.core.callback.IPluginLifecycleCallbacks;
import com.veldevan.rn.core.plugin.RunningProcess;
import com.veldevan.rn.core.protocol.IPluginRNBaseActivity;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactSoftExceptionLogger;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RnRuntimeManager {

    public static final String LOG_TAG = "l1";

    /**
     * Lazily created singleton; volatile so the double-checked read in getInstance sees a fully
     * built instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile RnRuntimeManager instance = null;
    public static final Object LOCK = new Object();

    /**
     * Runtimes keyed by RNBundle id; the lifecycle callbacks ignore any plugin activity whose
     * bundle id has no entry here.
     */
    public final ConcurrentMap<String, RnRuntime> runtimeMap = new ConcurrentHashMap<>();

    /**
     * Single listener notified before every entry of lifecycleCallbacks.
     */
    public IPluginLifecycleCallbacks pluginCallbacks;
    /**
     * Processes of runtimes whose activity has been created; findNextProcess treats any process in
     * it as taken, and emptying it resets the current bundle and process.
     */
    public final LinkedList<RunningProcess> processQueue = new LinkedList<>();
    public final LinkedList<IPluginLifecycleCallbacks> lifecycleCallbacks = new LinkedList<>();
    /**
     * Last process handed out; findNextProcess starts its search from here.
     */
    public RunningProcess currentProcess = null;
    /**
     * Held weakly so the manager does not keep a finished activity alive.
     */
    public WeakReference<Activity> currentActivity;

    /**
     * Bundle of the plugin activity last created or resumed; getCurDeviceInfo reads its device
     * info.
     */
    public RNBundle currentBundle;


    public RnRuntimeManager() {
        // Soft exceptions from React Native are only logged through Ilog and not rethrown.
        ReactSoftExceptionLogger.addListener((s, throwable) -> Ilog.e(LOG_TAG, "ReactNative ReactSoft handleException -> " + s + " throwable:" + throwable.toString()));

        // Registered on the application, so it sees every activity, but only IPluginRNBaseActivity
        // instances are acted on.
        BaseApp.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (activity instanceof IPluginRNBaseActivity) {
                    RNBundle rnBundle = ((IPluginRNBaseActivity) activity).getRNBundle();
                    RnRuntime imiRnRuntime = runtimeMap.get(rnBundle.getId());
                    Log.d(LOG_TAG, "LifecycleCallbacks onActivityCreated:     rnBundle-Id :" + rnBundle.getId() + " activity " + activity);
                    // An activity created before its runtime was put in the map, or after it was
                    // removed, is left untouched.
                    if (imiRnRuntime == null) {
                        Log.d(LOG_TAG, "LifecycleCallbacks onActivityCreated: imiRnRuntime NULL" + " activity:" + activity);
                        return;
                    }
                    // Marks the runtime as in front, so startReactDevicePage will not treat it as
                    // backgrounded.
                    imiRnRuntime.setLifecycleState(RnRuntime.RuntimeState.RESUMED);
                    ActivityManager.getInstance().addStack(activity.getClass().getName(), activity);
                    currentActivity = new WeakReference<>(activity);
                    currentBundle = imiRnRuntime.getBundle();
                    ((IPluginRNBaseActivity) activity).attach(currentBundle.getDeviceInfo());
                    // Queues the runtime's own process once, so a relaunch or recreation of the
                    // same runtime does not add it twice.
                    RunningProcess runtimeProcess = imiRnRuntime.getRunningProcess();
                    if (!processQueue.contains(runtimeProcess)) {
                        processQueue.add(runtimeProcess);
                    }
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (activity instanceof IPluginRNBaseActivity) {
                    IPluginRNBaseActivity pluginRNBaseActivity = ((IPluginRNBaseActivity) (activity));
                    RNBundle rnBundle = pluginRNBaseActivity.getRNBundle();
                    RnRuntime imiRnRuntime = runtimeMap.get(rnBundle.getId());
                    Log.d(LOG_TAG, "LifecycleCallbacks onActivityResumed  activity: " + activity + " rnBundle-Id " + rnBundle.getId());
                    if (imiRnRuntime == null) {
                        Log.d(LOG_TAG, "LifecycleCallbacks  onActivityResumed imiRnRuntime == null");
                        return;
                    }
                    // Each resume re-attaches device info, so currentBundle follows whichever
                    // plugin activity is in front; returning from plugin B to plugin A switches it
                    // back to A's bundle.
                    imiRnRuntime.setLifecycleState(RnRuntime.RuntimeState.RESUMED);
                    currentBundle = imiRnRuntime.getBundle();
                    pluginRNBaseActivity.attach(currentBundle.getDeviceInfo());
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                if (activity instanceof IPluginRNBaseActivity) {
                    RNBundle rnBundle = ((IPluginRNBaseActivity) activity).getRNBundle();
                    RnRuntime imiRnRuntime = runtimeMap.get(rnBundle.getId());

                    if (imiRnRuntime == null) {
                        return;
                    }
                    // PAUSE is what startReactDevicePage checks to skip this runtime and move
                    // currentProcess on, unless the launch comes from a notification click.
                    imiRnRuntime.setLifecycleState(RnRuntime.RuntimeState.PAUSE);
                }
            }

            private void handleDestroyed(Activity activity) {
                removeRuntimeForActivity(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (activity instanceof IPluginRNBaseActivity) {
                    // Removal is delayed by 100 ms on the main thread, and skipped when the
                    // activity is only being recreated. The stack entry below is removed at once.
                    if (!activity.isChangingConfigurations()) {
                        ILThreadPool.MainThreadHandler
                                .getInstance()
                                .post(() -> handleDestroyed(activity), 100L);
                    }

                    // The stack entry goes even on recreation; onActivityCreated adds it back for
                    // the new instance because the runtime was kept.
                    ActivityManager.getInstance().removeStack(activity.getClass().getName());
                }
            }
        });
    }


    public ConcurrentMap<String, RnRuntime> getRuntimeMap() {
        return runtimeMap;
    }

    /**
     * Called when the process queue empties, so the next findNextProcess call starts from a null
     * current process and getCurDeviceInfo returns null.
     */
    public void reset() {
        currentBundle = null;
        currentProcess = null;
    }

    public static String getTag() {
        return LOG_TAG;
    }

    /**
     * Double-checked locking on the class; the first call also registers the lifecycle callbacks
     * through the constructor.
     */
    public static RnRuntimeManager getInstance() {
        if (instance == null) {
            synchronized (RnRuntimeManager.class) {
                if (instance == null) {
                    instance = new RnRuntimeManager();
                }
            }
        }
        return instance;
    }

    /**
     * pluginCallbacks is told first, then each registered callback in the order it was added; null
     * entries are skipped.
     */
    public void notifyPluginCreated(RNBundle rnBundle, Bundle extras) {
        if (pluginCallbacks != null) {
            pluginCallbacks.onPluginOnCreate(rnBundle, extras);
        }
        for (IPluginLifecycleCallbacks callbacks : lifecycleCallbacks) {
            if (null != callbacks) {
                callbacks.onPluginOnCreate(rnBundle, extras);
            }
        }
    }

    /**
     * Returns null when no plugin activity has been created or resumed since the last reset.
     */
    public DeviceInfo getCurDeviceInfo() {
        if (null == currentBundle) {
            Ilog.e(LOG_TAG, "getCurDeviceInfo mCurrentRNBundle is null.");
            return null;
        }
        return currentBundle.getDeviceInfo();
    }

    /**
     * Returns null for a null bundle or for a bundle id with no runtime; otherwise the runtime's
     * host.
     */
    public ReactNativeHost getHostFor(Activity activity, RNBundle runBundle) {
        if (runBundle == null) {
            Ilog.e(LOG_TAG, "runBundle == null   ");
            return null;
        }
        String id = runBundle.getId();
        RnRuntime imiRnRuntime = runtimeMap.get(id);
        if (imiRnRuntime == null) {
            Ilog.e(LOG_TAG, "imiRnRuntime == null   " + id);
            return null;
        }
        return imiRnRuntime.getReactNativeHost();
    }

    public void removeLifecycleCallbacks(IPluginLifecycleCallbacks callbacks) {
        if (callbacks != null) {
            lifecycleCallbacks.remove(callbacks);
        }
    }

    public void setPluginCallbacks(IPluginLifecycleCallbacks callbacks) {
        this.pluginCallbacks = callbacks;
    }

    /**
     * An empty queue resets at once without touching the runtime; otherwise the runtime's process
     * is dequeued and a reset follows if that empties the queue. Any exception is printed and not
     * rethrown.
     */
    public final void onRuntimeDestroyed(final RnRuntime runtime) {
        try {
            if (processQueue.size() == 0) {
                reset();
                return;
            }
            processQueue.remove(runtime.getRunningProcess());
            if (processQueue.size() == 0) {
                reset();
            }
            Log.d(LOG_TAG, "onActivityDestroyed callback. Queue:" + processQueue.size() + " mRnDeviceQue " + runtimeMap.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyPluginDestroyed(RNBundle currentBundle, Bundle extras) {
        if (pluginCallbacks != null) {
            pluginCallbacks.onPluginDestroyed(currentBundle, extras);
        }
        for (IPluginLifecycleCallbacks callbacks : lifecycleCallbacks) {
            if (null != callbacks) {
                callbacks.onPluginDestroyed(currentBundle, extras);
            }
        }
    }

    /**
     * Removes the runtime right away instead of waiting for the delayed removal in
     * onActivityDestroyed; when that runs later, the map no longer holds the id.
     */
    public void finishCurrentActivity() {
        if (null == currentActivity || null == currentActivity.get()) {
            return;
        }
        removeRuntimeForActivity(currentActivity.get());
        currentActivity.get().finish();

    }

    public void addLifecycleCallbacks(IPluginLifecycleCallbacks callbacks) {
        if (callbacks != null) {
            lifecycleCallbacks.add(callbacks);
        }
    }

    /**
     * 清除一个runtime
     */
    public void clearRnRuntime(final RnRuntime runtime) {
        // A missing runtime or host is only logged; otherwise the host's clear call is posted to
        // the main thread rather than run on the caller's thread.
        if (runtime != null && runtime.getReactNativeHost() != null) {
            Log.d(LOG_TAG, "onDestroy clearRnRuntime if rnBundle-Id: " + runtime.getBundle().getId());
            ILThreadPool.MainThreadHandler.getInstance().post(() -> runtime.getReactNativeHost().clear());
        } else {
            Log.d(LOG_TAG, "onDestroy clearRnRuntime else");
        }
    }

    /**
     * Ignores null and non-plugin activities; otherwise removes the runtime keyed by the
     * activity's bundle id.
     */
    public void removeRuntimeForActivity(final Activity activity) {
        if (activity == null) {
            return;
        }
        if (!(activity instanceof IPluginRNBaseActivity)) {
            return;
        }
        RNBundle rnBundle = ((IPluginRNBaseActivity) activity).getRNBundle();
        Log.d(LOG_TAG, "onActivityDestroyed onDestroy destroyedPlugin activity: " + activity + " rnBundle-Id " + rnBundle.getId());
        removeRNRuntime(rnBundle.getId());
    }

    /**
     * The entry leaves the map first so lifecycle callbacks stop finding it, then its process is
     * dequeued, then its host is cleared. An unknown id yields a null runtime, which
     * clearRnRuntime only logs.
     */
    public void removeRNRuntime(String id) {
        Ilog.d(LOG_TAG, "removeRNRuntime: " + id);
        RnRuntime rnRuntime = runtimeMap.remove(id);
        onRuntimeDestroyed(rnRuntime);
        clearRnRuntime(rnRuntime);
    }

    /**
     * 收到消息
     */
    public final void sendPackageMessage(Bundle extras, RnRuntime existRnRuntime) {
        // Forwards the launch extras to the JS side of an already running runtime instead of
        // opening a new page.
        Bundle startPageExtra = extras.getBundle(INTENT_KEY_START_PAGE_EXTRA);
        String startPageTag = extras.getString(INTENT_KEY_START_PAGE_TAG);
        String startModeTag = extras.getString(INTENT_KEY_START_MODE_TAG);

        WritableNativeMap writableNativeMap = new WritableNativeMap();
        // The start-page bundle is flattened to one JSON string, JSONObject.wrap converting each
        // value; a bundle holding page=3 becomes the string {"page":3}.
        if (null != startPageExtra) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (String key : startPageExtra.keySet()) {
                    jsonObject.put(key, JSONObject.wrap(startPageExtra.get(key)));
                }
                writableNativeMap.putString(INTENT_KEY_START_PAGE_EXTRA, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        writableNativeMap.putString(INTENT_KEY_START_PAGE_TAG, startPageTag);
        writableNativeMap.putString(INTENT_KEY_START_MODE_TAG, startModeTag);

        Log.d(LOG_TAG, "pushMessage: writableNativeMap  " + writableNativeMap);
        // existRnRuntime and its host are used without a check; only the instance manager is
        // null-checked.
        ReactInstanceManager reactInstanceManager = existRnRuntime.getReactNativeHost().getReactInstanceManager();
        if (null == reactInstanceManager) {
            Ilog.e(LOG_TAG, "mReactInstanceManager  null ");
            return;
        }
        ReactContext mReactContext = reactInstanceManager.getCurrentReactContext();
        // With no current context, or no active instance, the event is dropped without a log.
        if (mReactContext != null && mReactContext.hasActiveReactInstance()) {
            ReactNativeDataUtils.emit(mReactContext, "packageReceivedInformation", writableNativeMap);
        }

    }

    /**
     * Picks a process not in processQueue: first the successor of the given process, then the
     * successors of queued processes in queue order. With queue [P1, P2], process P1 and successor
     * P2, P2 is queued, so running becomes P1 then P2, and after the loop the successor of P2 is
     * returned without a queue check.
     */
    public final RunningProcess findNextProcess(RunningProcess process) {
        RunningProcess running = process;
        for (RunningProcess tmpProcess : processQueue) {
            Log.d(LOG_TAG, "dogetNextProcess: process " + tmpProcess);
            RunningProcess nextProcess = RunningProcess.getNextProcess(running);
            if (!processQueue.contains(nextProcess)) {
                Log.d(LOG_TAG, "dogetNextProcess: contains " + nextProcess);
                return nextProcess;
            }
            Log.d(LOG_TAG, "dogetNextProcess: else " + tmpProcess);
            running = tmpProcess;
        }
        RunningProcess nextP = RunningProcess.getNextProcess(running);
        Log.d(LOG_TAG, "dogetNextProcess:nextProcess   " + nextP);
        return nextP;
    }

    /**
     * 启动RN页面
     */
    public synchronized void startReactDevicePage(Context context, DeviceInfo deviceInfo, final Bundle extras) {
        // Initialises React Native's display metrics from the launching context on every launch.
        DisplayMetricsHolder.initDisplayMetrics(context);
        Log.d(LOG_TAG, "startReactDevicePage: context " + context + " extras " + extras.toString());
        String startModeTag = extras.getString(INTENT_KEY_START_MODE_TAG);

        // Ends as the last runtime in the loop that has the same device id under a non-standard
        // mode; null means a new runtime is built.
        RnRuntime existRnRuntime = null;
        Set<String> mkeys = runtimeMap.keySet();
        // The key set is a live view of the ConcurrentHashMap, so removing a key during the loop
        // drops the runtime from the map without a concurrent modification error.
        for (String key : mkeys) {
            //遍历 RNRuntime
            RnRuntime imiRnRuntime = runtimeMap.get(key);
            // An entry removed after its key was read returns null and is skipped.
            if (imiRnRuntime == null) {
                continue;
            }
            String deviceId = imiRnRuntime.getBundle().getDeviceInfo().getDeviceId();
            //找到Runtime进程
            RunningProcess process = imiRnRuntime.getRunningProcess();
            Class<?> cls = RunningProcess.getPluginClass(process);
            String currentPluginClass = cls.getName();
            Log.d(LOG_TAG, "startReactDevicePage: currentPluginClass: " + currentPluginClass);

            //判断stack是否存活
            if (!ActivityManager.getInstance().existsStack(currentPluginClass)) {
            //销毁imiRnRuntime并移除
                mkeys.remove(key);
                Log.d(LOG_TAG, "startReactDevicePage: start  clearRnRuntime" + imiRnRuntime + "rnBundle-Id " + imiRnRuntime.getBundle().getId());
                // With the map entry already gone, the host is cleared on the main thread and the
                // process leaves the queue.
                clearRnRuntime(imiRnRuntime);
                onRuntimeDestroyed(imiRnRuntime);
                continue;
            }
            //判断当前在后台，且不是 通知点击打开App
            if (!TextUtils.equals(startModeTag, "ClickNotifyMode") &&
                    imiRnRuntime.getLifecycleState() == RnRuntime.RuntimeState.PAUSE) {
                // A backgrounded runtime loses its stack entry and currentProcess moves on through
                // findNextProcess, while the runtime itself stays in the map and is not picked for
                // reuse.
                Log.d(LOG_TAG, "startReactDevicePage   removeStack " + currentPluginClass);
                //移除并设置当前进程
                Log.w(LOG_TAG, "startReactDevicePage  start getRNLifecycleState mCurrentProcess: " + currentProcess + "currentPluginClass " + currentPluginClass);
                ActivityManager.getInstance().removeStack(currentPluginClass);
                currentProcess = findNextProcess(currentProcess);
                Log.w(LOG_TAG, "startReactDevicePage   getRNLifecycleState mCurrentProcess: " + currentProcess);
                continue;
            }
            //判断模式不是默认mode，且设备相同时复用该Runtime
            if (!TextUtils.equals(startModeTag, "standard") && TextUtils.equals(deviceInfo.getDeviceId(), deviceId)) {
                Log.d(LOG_TAG, "startReactDevicePage   没有在运行中 ");
                existRnRuntime = imiRnRuntime;
            }
        }


        // A matching runtime under any mode but ClickMode only gets the extras as a JS event, and
        // no activity is started; ClickMode reuses it but still starts its plugin activity.
        if (existRnRuntime != null && !TextUtils.equals(startModeTag, "ClickMode")) {
            Ilog.d(LOG_TAG, "startReactDevicePage existILRnRuntime != null  " + startModeTag);
            sendPackageMessage(extras, existRnRuntime);
            return;
        }

        RunningProcess startRunningProcess;
        RnRuntime imiRnRuntime;
        //如果 已经存在的Runtime不为空
        if (existRnRuntime != null) {
            Ilog.d(LOG_TAG, "startReactDevicePage: 复用已存在的runtime ");
            imiRnRuntime = existRnRuntime;
            startRunningProcess = existRnRuntime.getRunningProcess();
        } else {
            //如果为空则重新创建
            String pluginTag;
            // The plugin tag from the extraInfo bundle wins; an absent or empty one falls back to
            // the device's own tag.
            Bundle bundle = extras.getBundle("extraInfo");
            if (bundle != null) {
                pluginTag = bundle.getString("pluginTag");
            } else {
                pluginTag = null;
            }
            if (TextUtils.isEmpty(pluginTag)) {
                pluginTag = deviceInfo.getPluginTag();
            }
            // The new runtime is put in the map before its activity starts, so onActivityCreated
            // can find it by this bundle's id.
            RNBundle rnBundle = new RNBundle(pluginTag, deviceInfo);
            String key = rnBundle.getId();

            // currentProcess is advanced to the process handed out, so the next search starts
            // after it; onActivityCreated queues the runtime's own process.
            startRunningProcess = findNextProcess(currentProcess);
            currentProcess = startRunningProcess;
            imiRnRuntime = new RnRuntime(BaseApp.getApplication(), rnBundle, startRunningProcess);
            Ilog.d(LOG_TAG, "startReactDevicePage:  put map  rnBundle-Id " + key + " pluginTag " + pluginTag);
            runtimeMap.put(key, imiRnRuntime);
        }
        RNBundle currentRnBundle = imiRnRuntime.getBundle();
        Ilog.i(LOG_TAG, "startReactDevicePage  mRuntime: " + imiRnRuntime + "\n" +
                "startRunningProcess: " + startRunningProcess + "rnBundle-Id: " + currentRnBundle.getId());

        // Runs for both a reused and a new runtime, just before the plugin activity is started.
        DevicePropertiesManager.getInstance().getDeviceProperties(deviceInfo.getDeviceId()).updatePropertyCloud(null);
        // The activity class is the one RunningProcess.getPluginClass gives for the runtime's
        // process.
        startPluginActivity(context, extras, RunningProcess.getPluginClass(imiRnRuntime.getRunningProcess()), currentRnBundle);
    }

    public final void startPluginActivity(Context context, Bundle extras, Class<?> clazz, RNBundle bundle) {
        Bundle startPageExtra = extras.getBundle(INTENT_KEY_START_PAGE_EXTRA);
        String startPageTag = extras.getString(INTENT_KEY_START_PAGE_TAG);
        String startModeTag = extras.getString(INTENT_KEY_START_MODE_TAG);

        Intent intent = new Intent(context, clazz);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity context such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_rnbundle", bundle);
        intent.putExtra(INTENT_KEY_START_PAGE_TAG, startPageTag);
        intent.putExtra(INTENT_KEY_START_MODE_TAG, startModeTag);
        if (null != startPageExtra) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (String key : startPageExtra.keySet()) {
                    jsonObject.put(key, JSONObject.wrap(startPageExtra.get(key)));
                }
                // The start-page bundle is removed from the caller's extras and sent as a JSON
                // string instead, so this call changes the caller's Bundle.
                extras.remove(INTENT_KEY_START_PAGE_EXTRA);
                intent.putExtra(INTENT_KEY_START_PAGE_EXTRA, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Ilog.i(LOG_TAG, "startReactDevicePage getExtras : " + intent.getExtras().toString());
        context.startActivity(intent);
    }

}
