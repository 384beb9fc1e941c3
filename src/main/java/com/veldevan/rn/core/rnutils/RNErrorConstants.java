/*
 * Holds fixed error maps, each an int code with a message, for the JavaScript side, plus helpers
 * that wrap caller text with code -2001 or -1024.
 */
package com.veldevan.rn.core.rnutils;

import com.facebook.react.bridge.WritableMap;

public class RNErrorConstants {
	
	/**
	 * These are single static map objects, and every use hands out that same instance.
	 */
	public static WritableMap CAN_NOT_FOUNT = RnCallbackMapUtil.getCommonErrorMap(-100, "path can't found.");
	
	public static WritableMap ENCRYPTION_KEY_NOT_FOUND = RnCallbackMapUtil.getCommonErrorMap(-500,"encryption key not found.");
	public static WritableMap ENCRYPTION_ERROR = RnCallbackMapUtil.getCommonErrorMap(-501,"encryption error.");
	
	public static WritableMap getFFMPEGError(String message){
		return RnCallbackMapUtil.getCommonErrorMap(-2001, message);
	}
	
	public static WritableMap geCommonError(String message){
		return RnCallbackMapUtil.getCommonErrorMap(-1024, message);
	}
}
