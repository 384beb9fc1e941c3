/*
 * Forms one link in a chain of frame-rate checks. onRequest stores the sampled time and average
 * fps, then compares the fps with the subclass's getLowFps threshold. If the rate is high enough,
 * or the link is not chainable, it reports onAllow() through the listener with code 0 or -3.
 * Otherwise it passes the fps to nextPerformance as its lastOneAverageFps and calls that link's
 * handleRequest with this link's listener. Subclasses supply the threshold, the result string and
 * how a request starts.
 */
package com.veldevan.decoder.performance.duty;

public abstract class Performance {

    public static final String TAG = " Performance";

    /**
     * 下一个Performance
     */
    public Performance nextPerformance;

    /**
     * 帧率不足时是否进入下个模型
     */
    public boolean chainable;

    /**
     * 取样时间
     */
    public float sampleTime;

    /**
     * 上一个平均帧率
     */
    public float lastOneAverageFps;

    /**
     * 上一个最后帧率
     */
    public float lastOneLastFps;

    /**
     * 当前平均帧率
     */
    public float fps;

    /**
     * 错误码
     */
    public int errorCode;

    /**
     * 界面回调监听
     */
    public PerformanceListener listener;


    public int getErrorCode() {
        return errorCode;
    }

    public float getLastOneAverageFps() {
        return lastOneAverageFps;
    }

    public float getLastOneLastFps() {
        return lastOneLastFps;
    }

    public abstract int getLowFps();

    public abstract int handleRequest(PerformanceListener listener);

    /**
     * 模型支持回调
     */
    public abstract String onAllow();



    /**
     * 根据当前平均帧率判断是否继续回调或进入下个模型
     * 不兼容的模型返回结果码为-3
     *
     */
    public final void onRequest( float sampleTime, float fps) {
        this.sampleTime = sampleTime;
        this.fps = fps;
        // The comparison is inclusive: with a threshold of 25, an fps of 25.0 succeeds and 24.9
        // falls through to the else branch.
        if (fps >= getLowFps()) { //帧率足够，回调成功
            notifyPerformanceSuccess(onAllow(), 0);
        } else {
            if (!chainable) { //不进入下个模型
                notifyPerformanceSuccess(onAllow(), -3);
                return;
            }
            // A chainable last link that misses its threshold returns without calling the
            // listener, so the caller gets no result at all.
            if (nextPerformance == null) {
                return;
            }
            // The successor receives this sample as its "previous average", so it can compare its
            // own rate against the link that failed.
            nextPerformance.setLastOneAverageFps(fps);
            nextPerformance.handleRequest(listener);
        }
    }



    public void setNexPerformance(Performance nexPerformance) {
        this.nextPerformance = nexPerformance;
    }


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setLastOneAverageFps(float lastOneAverageFps) {
        this.lastOneAverageFps = lastOneAverageFps;
    }

    public void setLastOneLastFps(float lastOneLastFps) {
        this.lastOneLastFps = lastOneLastFps;
    }

    /**
     * With no listener set, every notification is silently dropped.
     */
    public void notifyPerformanceSuccess(String video, int errorCode){
        if(listener != null){
            listener.onSuccess(video, errorCode);
        }
    }

    public void notifyPerformanceFailure(String error, int errorCode){
        if(listener != null){
            listener.onFailure(error, errorCode);
        }
    }
}
