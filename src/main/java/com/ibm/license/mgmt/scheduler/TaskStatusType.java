/*
 * Lists the task outcome codes 0 to 6 and maps an integer code back to its constant through a
 * static map that is filled once, when the class is initialized.
 */
package com.ibm.license.mgmt.scheduler;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines task status types
 */
public enum TaskStatusType {
    SUCCESS(0), GENERIC_THROWABLE(1), GENERIC_EXCEPTION(2), AUTHENTICATION_FAILURE(3), CONNECTION_FAILURE(4),
    INVALID_PARAMETER_FAILURE(5), TASK_EXECUTION_FAILURE(6);

    private int code;

    private static final Map<Integer, TaskStatusType> lookup = new HashMap<Integer, TaskStatusType>();
    static {
        // The static block runs after all constants exist, so every value is registered; the codes
        // are distinct, so no entry overwrites another.
        for (TaskStatusType s : EnumSet.allOf(TaskStatusType.class))
            lookup.put(s.getCode(), s);
    }

    private TaskStatusType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code, for example get(7); get(3) gives AUTHENTICATION_FAILURE.
     */
    public static TaskStatusType get(int code) {
        return lookup.get(code);
    }

    public String toString() {
        String s = super.toString();
        return s;
    }
}
