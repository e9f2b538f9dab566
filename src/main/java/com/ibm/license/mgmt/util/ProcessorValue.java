package com.ibm.license.mgmt.util;

import com.ibm.license.mgmt.util.constants.ProcessorTypeValues;

import java.util.Locale;
import java.util.StringTokenizer;

public class ProcessorValue {

	private final String vendor;
	private final String brand;

	private final String type;
	private final String model;

	/** the number of pvu per core on this processor */
	private final Long value_units;

	/**
	 * the oid of the processor value
	 */
	private final long oid;

	//instead of the vendor, brand, type and model fields use key field for equals and hashCode functions
	private final String KEY;
	
	public static ProcessorValue UNKVALUE = new ProcessorValue(1, "UNK", "UNK", "0", "UNK",
			new Long(ProcessorTypeValues.UNK_PVU_PER_CORE.longValue()));

	/**
	 * The key joins the fields with no separator, so "AB"+"C" and "A"+"BC" match. A null model
	 * adds nothing, but StringBuffer appends a null vendor, brand or type as "null".
	 */
	public ProcessorValue(long oid, String pvendor, String pbrand, String ptype, String pmodel, Long pvu) {
		this.oid = oid;
		vendor = pvendor;

		brand = pbrand;
		type = ptype;
		model = pmodel;
		value_units = pvu;

		//calculate the key
		KEY = ProcessorValue.stringGeneralizationForMatching((new StringBuffer()).append(vendor).append(brand).append(type).append(model == null ? "" : model).toString());
	}

	/*
	 * The qualifier format is vendor, brand, type and model separated by the
	 * character 7: brand may contain multiplier such as "dual-core". It is
	 * processed inside for removal and the returned brand does not contain it.
	 */
	public static ProcessorValue parseQualifier(String measureQualifier, String brandReplacer)
			throws IllegalArgumentException {

		return parseQualifier(measureQualifier, brandReplacer, Character.toString((char) 7));
	}

	public static String removeCoreMultiplerFromBrandName(String coreBrand) {
		// The hyphen is optional and the match may fall anywhere. For example "Xeon Dual-Core"
		// gives "XEON".
		final String CORES_NUMBER_PATTERN = "(SINGLE|DUAL|QUAD|HEXA|OCTA|OCTI|DECA|DODECA|TETRADECA|HEXADECA|DOTRIACONTA|MULTI)-?CORE";

		// remove core number, if exists
		coreBrand = coreBrand.toUpperCase(Locale.US).replaceAll(CORES_NUMBER_PATTERN, "").trim();
		return coreBrand;
	}

	public static ProcessorValue parseQualifier(String measureQualifier, String brandReplacer, String DELIMITER)
			throws IllegalArgumentException {

		if (measureQualifier == null) {
			return null;
		}

		// Delimiters come back as tokens, so an empty field shows up as a delimiter token. For
		// example "V\7\7T\7M" gives vendor V, empty brand, type T and model M.
		StringTokenizer tokenizer = new StringTokenizer(measureQualifier, DELIMITER, true);
		String vENDOR = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
		if (vENDOR.equals(DELIMITER)) {
			vENDOR = "";
		} else if (tokenizer.hasMoreTokens()) { // skip delim
			tokenizer.nextToken();
		}

		String bRAND = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
		// The core multiplier is stripped only from a real token. The stripped brand comes back
		// upper-cased, while the other fields keep their case.
		bRAND = bRAND.equals(DELIMITER) ? bRAND : removeCoreMultiplerFromBrandName(bRAND);
		if (bRAND.equals(DELIMITER)) {
			bRAND = "";
		} else if (tokenizer.hasMoreTokens()) { // skip delim
			tokenizer.nextToken();
		}

		String tYPE = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
		if (tYPE.equals(DELIMITER)) {
			tYPE = "";
		} else if (tokenizer.hasMoreTokens()) { // skip delim
			tokenizer.nextToken();
		}

		// The model is only the single next token, and anything after it is ignored.
		String mODEL = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";

		// detect empty qualifier
		if (vENDOR.length() == 0 && bRAND.length() == 0 && tYPE.length() == 0 && mODEL.length() == 0) {
			return UNKVALUE;
		}

		// Parsed values always get oid 1 and PVU -1. brandReplacer replaces the brand as given,
		// without stripping.
		return new ProcessorValue(1, vENDOR, (brandReplacer == null ? bRAND : brandReplacer), tYPE, mODEL, new Long(
				-1));
	}

	public static ProcessorValue getUnkProcValue() {
		return UNKVALUE;
	}
	
	/**
	 * This rebuilds UNKVALUE from the current constant. References obtained earlier keep the old
	 * object.
	 */
	public static void refreshUnkProc() {
		UNKVALUE = new ProcessorValue(1, "UNK", "UNK", "0", "UNK",
		new Long(ProcessorTypeValues.UNK_PVU_PER_CORE.longValue()));
	}
	
	/**
	 * Equality ignores oid and value units, so two values with different PVUs can be equal.
	 */
	public boolean equals(Object obj) {

		//Note - equality of processor values must be determined by the key and not by all of the fields
		
		if (obj == null || !(obj instanceof ProcessorValue)) {
			return false;
		}

		ProcessorValue compareObj = (ProcessorValue) obj;

		return (this.KEY.equals(compareObj.KEY));
	}

	public int hashCode() {
			return this.KEY.hashCode();
	}

	/**
	 * @return the value_units
	 */
	public Long getValueUnits() {
		return value_units;
	}

	/**
	 * @return the brand
	 */
	public String getBrand() {
		return brand;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the vendor
	 */
	public String getVendor() {
		return vendor;
	}

	/**
	 * @return the oid
	 */
	public long getOid() {
		return oid;
	}

	public String toString() {
		return (new StringBuffer()).append("[ ").append(" oid = ").append(oid).append(" vendor = ").append(vendor)
				.append(" brand = ").append(brand).append(" type = ").append(type).append(" model = ").append(model)
				.append(" value units = ").append(value_units).append(" ]").toString();
	}

	/**
	 * 
	 * @param inputString - input String
	 * @return the upper-cased String with same elements order, but without whitespace and hyphens
	 */
	public static String stringGeneralizationForMatching(String inputString) {
		String result = null;
		if (inputString != null) {
			result = inputString.toUpperCase(Locale.US).replaceAll("\\s", "").replaceAll("-", "");
		}
		return result;
	}
}
