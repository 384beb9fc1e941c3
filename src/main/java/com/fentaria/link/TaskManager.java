/*
 * Shared registry of link requests that looks up a bind task by its tag.
 */
package com.fentaria.link;

public class TaskManager extends LifecycleDispatcher {

    public static TaskManager getInstance() {
        return TaskManagerHolder.INSTANCE;
    }

    public BaseLinkTask findBindTask(String id) {
        for (LinkRequest task : this.components) {
            // Returns the first BIND request whose tag equals id exactly, cast to BaseLinkTask, or
            // null when none matches.
            if (task.getType() == RequestType.BIND && task.getTag().compareTo(id) == 0) {
                return (BaseLinkTask) task;
            }
        }
        return null;
    }

    public static class TaskManagerHolder {
        public static final TaskManager INSTANCE = new TaskManager();
    }
}
