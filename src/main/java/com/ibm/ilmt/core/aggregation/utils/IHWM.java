package com.ibm.ilmt.core.aggregation.utils;

/**
 * The change of a node's high-water mark between two records.
 */
public interface IHWM {
}
