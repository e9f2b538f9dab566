/*
 * Holds the ComponentID group of a hardware scan: machine identity values such as manufacturer,
 * serial number, model and UUID, plus zLinux CPU counters. Values are stored and read by name
 * through getAttribute inherited from ZLinuxLayer. The group always reports itself consistent.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;

public class ComponentID extends ZLinuxLayer {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Machine manufacturer.
	 */
	public static final String MANUFACTURER = "Manufacturer";

	/**
	 * Machine product.
	 */
	public static final String PRODUCT = "Product";

	/**
	 * Machine/VM type.
	 */
	public static final String TYPE = "Type";

	/**
	 * Machine serial number.
	 */
	public static final String SERIAL_NUMBER = "SerialNumber";

	/**
	 * HW serial number.
	 */
	public static final String HW_SERIAL = "HWSerial";

	/**
	 * Machine platform.
	 */
	public static final String PLATFORM = "Platform";

	/**
	 * System model.
	 */
	public static final String MODEL = "Model";

	/**
	 * System ModelClass.
	 */
	public static final String MODEL_CLASS = "ModelClass";

	/**
	 * System UUID.
	 */
	public static final String UUID = "UUID";


	/**
	 * String for unknown values for Manufacturer, Type, SerialNumber, HWSerial,
	 * Model, UUID
	 */
	public static final String UNKNOWN_STRING = "-";

	/**
	 * Lists both the identity names and the zLinux CPU counter names; this array is what
	 * getSupportedAttributes returns for every instance.
	 */
	private static final String [] SUPPORTED_ATTRIBUTES=
		{
			MANUFACTURER,
			PRODUCT,
			TYPE,
			SERIAL_NUMBER,
			HW_SERIAL,
			PLATFORM,
			MODEL,
			MODEL_CLASS,
			UUID,
			
			// ZLinux layer
			"CpuTotal",
			"CpuConfigured",
			"CpuStandby",
			"CpuReserved",
			"CpuDedicated",
			"CpuShared",
			"CpTotal",
			"CpDedicated",
			"CpShared",
			"IflTotal",
			"IflDedicated",
			"IflShared",
			"ZiipTotal",
			"ZiipDedicated",
			"ZiipShared"
		};



	/**
	 * Returns the shared static array itself, so callers must not modify it or every ComponentID
	 * would see the change.
	 */
	@Override
	public String[] getSupportedAttributes() {
		return SUPPORTED_ATTRIBUTES;
	}

	public String getManufacturer() {
		return getAttribute(MANUFACTURER);
	}

	public String getProduct() {
		return getAttribute(PRODUCT);
	}

	public String getUUID() {
		return getAttribute(UUID);		
	}

	public String getType() {
		return getAttribute(TYPE);
	}

	public String getSerialNumber() {
		return getAttribute(SERIAL_NUMBER);
	}

	public String getHwSerial() {
		return getAttribute(HW_SERIAL);
	}

	public String getPlatform() {
		return getAttribute(PLATFORM);
	}

	public String getModel() {
		return getAttribute(MODEL);
	}

	public String getModelClass() {
		return getAttribute(MODEL_CLASS);
	}

	/**
	 * Always true, so the content of this group never causes a scan to be rejected.
	 */
	@Override
	public boolean isConsistent() {
		return true;
	}
}
