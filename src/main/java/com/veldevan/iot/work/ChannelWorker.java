/*
 * WorkManager worker that opens the message channel through the ChannelManager singleton.
 */
package com.veldevan.iot.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.veldevan.iot.mqtt.ChannelManager;

/**
 * <p>
 * 连接消息通道的 worker
 */

public class ChannelWorker extends Worker {


    public ChannelWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Success is reported once connect() returns, so WorkManager does not retry this work.
        ChannelManager.getInstance().connect();
        return ListenableWorker.Result.success();
    }
}
