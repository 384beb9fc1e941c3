/*
 * A final class with no members: it holds no settings and cannot be subclassed.
 */
package com.veldevan.download.task;

public final class DownloadTaskConfig {
}
