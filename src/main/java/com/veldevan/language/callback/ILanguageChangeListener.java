/*
 * Implemented by kits that ILLanguageManager notifies, on the notifying thread.
 */
package com.veldevan.language.callback;

/**
 * Told the new app language (e.g. "en", "zh") after the user changes it.
 */
public interface ILanguageChangeListener {

    void onLanguageChange(String language);
}
