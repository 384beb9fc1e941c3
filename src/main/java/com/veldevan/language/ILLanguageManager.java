/*
 * Keeps one shared list of language listeners and calls each, in registration order, on the
 * caller's thread when notifyLanguageChange runs. The copy-on-write list lets listeners join or
 * leave while a notification is running; the loop walks a snapshot, so such changes take effect
 * from the next notification.
 */
package com.veldevan.language;

import com.veldevan.language.callback.ILanguageChangeListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes a change of the app language on to the kits that send it to the servers.
 */
public class ILLanguageManager {

    private static final ILLanguageManager INSTANCE = new ILLanguageManager();

    private final CopyOnWriteArrayList<ILanguageChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static ILLanguageManager getInstance() {
        return INSTANCE;
    }

    public void setLanguageChangeListener(ILanguageChangeListener listener) {
        // Null and already registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLanguageChangeListener(ILanguageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener the new language.
     */
    public void notifyLanguageChange(String language) {
        for (ILanguageChangeListener listener : listeners) {
            listener.onLanguageChange(language);
        }
    }
}
