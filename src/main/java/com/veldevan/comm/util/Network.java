package com.veldevan.comm.util;

import com.veldevan.common.utils.ILNetworkUtils;

/**
 * Network checks of the older modules: the same as ILNetworkUtils.
 */
public class Network extends ILNetworkUtils {
}
