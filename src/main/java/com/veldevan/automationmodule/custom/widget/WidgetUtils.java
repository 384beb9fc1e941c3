/*
 * Declares a final class with no members.
 */
package com.veldevan.automationmodule.custom.widget;

public final class WidgetUtils {
}
