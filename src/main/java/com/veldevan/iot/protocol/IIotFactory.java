package com.veldevan.iot.protocol;

import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.iot.protocol.IUserManager;

/**
 * <p>
 * Iot抽象工厂
 * </p>
 */

public interface IIotFactory {

    /**
     * 创建设备管理
     *
     * @return
     */
    IDeviceManager createDeviceManager();

    /**
     * 创建用户管理 包括家庭以及房间相关管理接口
     *
     * @return
     */
    IUserRoomApi createUserRoomApi();

    /**
     * 创建设备绑定中心 包括配网以及绑定接口等
     *
     * @return
     */
    IBinderCenter createBindCenter();

    /**
     * 创建认证中心 包括登录 以及相关用户管理
     *
     * @return
     */
    IUserManager createUserManager();

    /**
     * 设备相应 属性 相应接口类
     *
     * @return
     */
    IDeviceApi createDeviceApi();

    /**
     * 创建控制接口
     *
     * @return
     */
    IThingManager createThingManager();

}
