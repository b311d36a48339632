/*
 * Getter and setter for a task-list-open flag held by implementers.
 */
package com.bradazo.tlmmaidmanager.util;

public interface MaidGuiTaskListAccessor {
    void tlmmaidmanager$setTaskListOpen(boolean open);
    boolean tlmmaidmanager$isTaskListOpen();
}
