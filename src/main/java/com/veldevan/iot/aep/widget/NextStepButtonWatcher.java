package com.veldevan.iot.aep.widget;

/**
 * The account pages' next-step watcher: the next button is enabled only while every watched
 * field holds text (the behaviour of the common watcher it extends).
 */
public class NextStepButtonWatcher extends com.fentaria.view.NextStepButtonWatcher {
}
