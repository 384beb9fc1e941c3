/*
 * Empty marker interface; it declares no constants or methods.
 */
package com.melvenex.cameralib.player;

public interface ICameraOption {
}
