package com.veldevan.media.player.listener;

import java.util.Set;

/**
 * 状态变更
 *
 */
public interface IPlayerModeListener {
    /**
     * 状态回调
     */
    void onModeChange(Set<Integer> mode);
}
