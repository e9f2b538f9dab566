/*
 * Converts one CSV record of a product bundle file into a temporary value object. The record holds
 * a bundle type, the bundle GUID, name and metric, the product GUID and metric, a left and right
 * ratio, and an optional set of part numbers. Each column is converted by the ParsingStrategies
 * entry matching its declared Java class. Unlike the bundle mapper, there is no version or
 * field-count check; the ninth column is read only when present. Conversion errors give an empty
 * Optional.
 */
package com.ibm.ilmt.core.etl.core.actions.files.parser.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.csvparser.CSVRecord;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.common.util.parsers.ParsingStrategies;
import com.ibm.ilmt.common.util.parsers.csv.CsvMapper;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleTempDAO;
import com.ibm.ilmt.core.dao.flexpoint.ProductBundleType;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class ProductBundleCsvMapper implements CsvMapper<ProductBundleTempDAO.ProductBundleTempVO> {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = ProductBundleCsvMapper.class.getName();

	private enum Columns {
		BUNDLE_TYPE(0, String.class),
		BUNDLE_GUID(1, UUID.class),
		BUNDLE_NAME(2, String.class),
		BUNDLE_METRIC(3, String.class),
		PRODUCT_GUID(4, UUID.class),
		PRODUCT_METRIC(5, String.class),
		RATIO_LEFT(6, Integer.class),
		RATIO_RIGHT(7, Integer.class),
		/**
		 * The only optional column; map reads it only when the record has at least nine fields.
		 */
		PART_NUMBERS(8, Set.class);

		private final int num;

		private final Class<?> type;

		private Columns(int num, Class<?> type) {
			this.num = num;
			this.type = type;
		}
	}

	@Override
	public Optional<ProductBundleTempDAO.ProductBundleTempVO> map(CSVRecord line) {
		final String METHOD = "map";
		LT.entry(CLASSNAME, METHOD);
		Objects.requireNonNull(line);
		LT.debug(CLASSNAME, METHOD, "line=" + line);

		try {
			String bundleType = (String) parseColumn(Columns.BUNDLE_TYPE, line);
			UUID bundleGuid = (UUID) parseColumn(Columns.BUNDLE_GUID, line);
			String bundleName = (String) parseColumn(Columns.BUNDLE_NAME, line);
			String bundleMetric = (String) parseColumn(Columns.BUNDLE_METRIC, line);
			UUID productGuid = (UUID) parseColumn(Columns.PRODUCT_GUID, line);
			String productMetric = (String) parseColumn(Columns.PRODUCT_METRIC, line);
			// The ratio is kept as two integers; for example, fields "1" and "2" give ratioLeft 1
			// and ratioRight 2.
			int ratioLeft = (Integer) parseColumn(Columns.RATIO_LEFT, line);
			int ratioRight = (Integer) parseColumn(Columns.RATIO_RIGHT, line);
			// Default used when the part numbers column is absent, so that path passes an empty
			// set rather than null.
			Set<String> partNumbers = new TreeSet<>();
			
			// The part numbers column is optional
			if(line.size() >= Columns.values().length) {
				// Unchecked cast that relies on the Set strategy producing String elements.
				partNumbers = (Set<String>) parseColumn(Columns.PART_NUMBERS, line);
			}

			LT.exit(CLASSNAME, METHOD);

			// valueOf needs an exact, case-sensitive constant name; any other value throws
			// IllegalArgumentException, which the catch below does not handle.
			return Optional.of(new ProductBundleTempDAO.ProductBundleTempVO(
					ProductBundleType.valueOf(bundleType),
					bundleGuid.toString(),
					bundleName,
					bundleMetric,
					productGuid.toString(),
					productMetric,
					ratioLeft,
					ratioRight,
					partNumbers));
		} catch (IBMSlmException e) {
			// Only IBMSlmException from parseColumn is turned into an empty Optional here.
			LT.error(CLASSNAME, METHOD, "Exception while parsing columns in csv file with Cloud Paks bundles.");
			return Optional.empty();
		}
	}

	/**
	 * Parses value from the specified column of csv string.
	 *
	 * @param col
	 * @param line
	 * @return parsed value
	 * @throws IBMSlmException
	 *                             if we don't know how to parse a type of the
	 *                             column
	 */
	private static Object parseColumn(Columns col, CSVRecord line) throws IBMSlmException {
		final String METHOD = "parseColumn";

		// Same lookup as the bundle mapper: a column class without a strategy throws CODIF0667E.
		ParsingStrategies parsingStrategy = ParsingStrategies.of(col.type).orElseThrow(() -> {
			LT.error(CLASSNAME + "::" + METHOD + ": Do not know how to parse column " + col.num + " of type " + col.type + ".");
			return new IBMSlmException("CODIF0667E");
		});

		return parsingStrategy.parse(line.get(col.num));
	}
}
