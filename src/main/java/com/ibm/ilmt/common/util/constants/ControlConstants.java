/*
 * Declares the one control key name and collects it into a set that callers can use to check
 * whether a given key belongs here.
 */
package com.ibm.ilmt.common.util.constants;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Constants important for ILMT components.
 */
public interface ControlConstants {
    public static final String VUT_VERSION = "VUT_VERSION";

    /**
     * A HashSet is used, so this shared set stays mutable.
     */
    public static final Set<String> allILMTCoreConstants = Stream
            .of(VUT_VERSION)
            .collect(Collectors.toCollection(HashSet::new));
}
