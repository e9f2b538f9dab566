/*
 * Flexpoint variant of the product-bundle CSV report: it fixes the generator name to "flexpoints",
 * so output goes to flexpoints.csv, and the bundle type to FLEXPOINT, forwarding every other
 * constructor argument unchanged.
 */
package com.ibm.ilmt.core.csv.audit;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleType;

import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class FlexpointsCSVGenerator extends AbstractProductBundlesCSVGenerator {

	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String GENERATOR_NAME = "flexpoints";
	private static final ProductBundleType PRODUCT_BUNDLE_TYPE = ProductBundleType.FLEXPOINT;

	public FlexpointsCSVGenerator(Locale locale, final String encoding, boolean isWindows, final long computerGroupId,
			final Date startDate, final Date endDate, Set<Long> bundleProductIds, TimeZone timeZone, final Long sessionId) {
		super(locale, encoding, GENERATOR_NAME, PRODUCT_BUNDLE_TYPE, isWindows, computerGroupId, startDate, endDate, bundleProductIds, timeZone, sessionId);
	}

}
