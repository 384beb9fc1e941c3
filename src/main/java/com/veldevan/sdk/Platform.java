/*
 * Registry base for the singleton platforms. setup initialises and stores components, replacing an
 * earlier one of the same type and name, and subclasses look components up by name through
 * findComponent.
 */
package com.veldevan.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the components of one kind, set up once with the application context and looked up by
 * name.
 */
public abstract class Platform<T> {

    /**
     * Kept in setup order. Subclasses read it directly, and getComponents hands out this same live
     * list.
     */
    protected final List<Component<T>> components = new ArrayList<>();
    protected Context mContext;

    /**
     * Adds the components (initialised with the application context); one of the same type and
     * name set up before is destroyed and replaced.
     */
    public void setup(Context context, List<? extends Component> components) {
        for (Component component : components) {
            setup(context, component);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized void setup(Context context, Component component) {
        if (component == null) {
            return;
        }
        // Each setup call overwrites the stored context with the application context from the
        // latest call.
        mContext = context.getApplicationContext();
        Iterator<Component<T>> iterator = this.components.iterator();
        while (iterator.hasNext()) {
            Component<T> old = iterator.next();
            // A duplicate is another instance with an equal type and an equal non-null name. It is
            // destroyed before removal so its listener is dropped, e.g. a second LOGIN "x" evicts
            // the first.
            if (old != null && old != component && old.getType() == component.getType()
                    && old.getName() != null && old.getName().equals(component.getName())) {
                old.destroy();
                iterator.remove();
            }
        }
        // Passing the same instance again skips init, so a component is initialised once while it
        // stays registered.
        if (!this.components.contains(component)) {
            component.init(mContext);
            this.components.add((Component<T>) component);
        }
    }

    /**
     * First component whose name equals name, or null.
     */
    protected Component<T> findComponent(String name) {
        for (Component<T> component : components) {
            if (component != null && component.getName() != null && component.getName().equals(name)) {
                return component;
            }
        }
        return null;
    }

    public List<Component<T>> getComponents() {
        return components;
    }
}
