/*
 * Converts one CSV record of a bundle file into a temporary bundle value object holding a GUID,
 * name, part number and factor. The constructor accepts only protocol versions listed in
 * FileVersions and throws a coded exception otherwise. map then requires exactly four fields and
 * converts each one through the ParsingStrategies entry that matches the column's declared Java
 * class. A record that fails any check is logged and yields an empty Optional, so a bad line never
 * throws from map.
 */
package com.ibm.ilmt.core.etl.core.actions.files.parser.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.csvparser.CSVRecord;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;
import com.ibm.ilmt.common.util.logging.LT;
import com.ibm.ilmt.common.util.parsers.ParsingStrategies;
import com.ibm.ilmt.common.util.parsers.csv.CsvMapper;
import com.ibm.ilmt.core.dao.flexpoint.FlexpointBundleTempDAO;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

public class FlexPointBundleCsvMapper implements CsvMapper<FlexpointBundleTempDAO.FlexpointBundleTempVO> {
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private static final String CLASSNAME = FlexPointBundleCsvMapper.class.getName();

	/**
	 * Only ever VER_1, because the constructor admits no value outside FileVersions.
	 */
	private final FileVersions version;

	public enum FileVersions {
		VER_1(1);

		private final int version;

		private FileVersions(int version) {
			this.version = version;
		}

		public int getVersion() {

			return version;
		}

		/**
		 * Linear search over the constants, so of(1) gives VER_1 and of(2) gives an empty
		 * Optional.
		 */
		public static Optional<FileVersions> of(int version) {
			return Stream.of(FileVersions.values()).filter(x -> x.getVersion() == version).findFirst();
		}

	}

	/**
	 * Each num is the zero-based CSV index; the number of constants, four, is also the exact field
	 * count map requires.
	 */
	private enum Columns {
		GUID(0, UUID.class),
		NAME(1, String.class),
		PART_NUMBER(2, String.class),
		FACTOR(3, Integer.class);

		private final int num;

		private final Class<?> type;

		/**
		 * @param num
		 *                 csv column number, starting from 0
		 * @param type
		 *                 resulting java data type
		 */
		private Columns(int num, Class<?> type) {
			this.num = num;
			this.type = type;
		}
	}

	public FlexPointBundleCsvMapper(int version) throws IBMSlmException {
		// For example, version 2 logs an error and throws CODIF8159E.
		this.version = FileVersions.of(version).orElseThrow(() -> {
			LT.error(CLASSNAME + ": Unsupported version of the file with FlexPoint bundles definition.");
			return new IBMSlmException("CODIF8159E");
		});
	}

	@Override
	public Optional<FlexpointBundleTempDAO.FlexpointBundleTempVO> map(CSVRecord line) {
		final String METHOD = "map";
		LT.entry(CLASSNAME, METHOD);
		Objects.requireNonNull(line);
		LT.debug(CLASSNAME, METHOD, "line=" + line);

		// Only reachable if FileVersions gains another constant, since the constructor already
		// limits the value to VER_1.
		if (this.version != FileVersions.VER_1) {
			LT.error(CLASSNAME, METHOD, "Unsupported protocol version " + this.version + " of imported file.");
			return Optional.empty();
		}

		// A record with 3 or 5 fields is rejected whole, before any column is parsed.
		if (line.size() != Columns.values().length) {
			LT.error(CLASSNAME, METHOD, "Invalid number of columns in CSV file (line='" + line + "')." );
			return Optional.empty();
		}

		try {
			// Each cast relies on the strategy for the column's class returning an instance of
			// that class.
			UUID guid = (UUID) parseColumn(Columns.GUID, line);
			String bundleName = (String) parseColumn(Columns.NAME, line);
			String partNumber = (String) parseColumn(Columns.PART_NUMBER, line);
			Integer factor = (Integer) parseColumn(Columns.FACTOR, line);

			LT.exit(CLASSNAME, METHOD);

			// The GUID is stored in its string form.
			return Optional.of(new FlexpointBundleTempDAO.FlexpointBundleTempVO(guid.toString(), bundleName, partNumber, factor));
		} catch (IBMSlmException e) {
			LT.error(CLASSNAME, METHOD, "Exception while parsing columns in csv file with FlexPoint bundles.");
			// Conversion failures are reported as an empty Optional rather than an exception.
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

		// The strategy is looked up by the column's Java class; a class with no strategy throws
		// CODIF0667E.
		ParsingStrategies parsingStrategy = ParsingStrategies.of(col.type).orElseThrow(() -> {
			LT.error(CLASSNAME + "::" + METHOD + ": Do not know how to parse column " + col.num + " of type " + col.type + ".");
			return new IBMSlmException("CODIF0667E");
		});
		return parsingStrategy.parse(line.get(col.num));
	}
}
