package com.veldevan.media.player.component.handle;

/**
 * Lifecycle callbacks for a player component. The STATE_ON_* codes count up in call order, from
 * start to destroy.
 */
public interface ILifeCycle {
    int STATE_ON_START = 0;
    int STATE_ON_RESUME = 1;
    int STATE_ON_PAUSE = 2;
    int STATE_ON_STOP = 3;
    int STATE_ON_DESTORY = 4;

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
