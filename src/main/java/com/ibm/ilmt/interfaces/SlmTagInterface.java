/*
 * Exposes MetricType's aggregable metric id arrays and a fixed one-element list of computer names
 * as static lookups.
 */
package com.ibm.ilmt.interfaces;

import com.ibm.ilmt.core.util.aggregation.MetricType;

import java.util.Arrays;
import java.util.List;

public class SlmTagInterface {

	public static short[] slmAggregableIbmMetrics() {
		return MetricType.slmAggregableMetricIds;
	}

	public static short[] allAggregableIbmMetrics() {
		return MetricType.allAggregableMetricIds;
	}

	public static List<String> ibmIcpComputerNames() {
		// Arrays.asList gives a fixed-size list, so adding or removing elements throws.
		return Arrays.asList(new String[] { "k8s_cluster" });
	}

}
