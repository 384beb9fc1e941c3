package com.veldevan.comm.util;

import com.veldevan.common.utils.ILRSAUtils;

/**
 * RSA helpers of the older modules: the same as ILRSAUtils.
 */
public class RSAUtils extends ILRSAUtils {
}
