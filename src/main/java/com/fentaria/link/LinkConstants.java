package com.fentaria.link;

/**
 * 联动配置类
 */

public interface LinkConstants {

    /**
     * 超时重试机制开关
     */
    boolean AUTO_RETRY_ENABLED = true;

    /**
     * 最大超时重试次数
     */
    int RETRY_LIMIT = 8;

}
