/*
 * Replacement for the IBM JDK's tracing class com.ibm.misc.Debug, which may not be
 * fetched; written from its callers (com.ibm.crypto.pkcs11impl.provider.Config).
 * Tracing of an option is on when the system property "com.ibm.misc.debug" lists the
 * option (or "all"); it prints to standard output.
 */
package com.ibm.misc;

public final class Debug {

    private final String option;

    private Debug(String option) {
        this.option = option;
    }

    /**
     * @return a tracer for the option, or null while its tracing is off
     */
    public static Debug getInstance(String option) {
        String enabled = System.getProperty("com.ibm.misc.debug");
        if (enabled == null) {
            return null;
        }
        for (String name : enabled.split("[,\\s]+")) {
            if (name.equals(option) || name.equals("all")) {
                return new Debug(option);
            }
        }
        return null;
    }

    public void entry(long type, String className, String methodName, Object argument) {
        print(className, methodName, "Entry " + argument);
    }

    public void exit(long type, String className, String methodName) {
        print(className, methodName, "Exit");
    }

    public void text(long type, String className, String methodName, String text) {
        print(className, methodName, text);
    }

    private void print(String className, String methodName, String text) {
        System.out.println("[" + option + "] " + className + "." + methodName + ": " + text);
    }
}
