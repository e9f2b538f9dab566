package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import java.text.ParseException;

public abstract class ZLinuxLayer extends HwScanXmlElement {
	public static final String CPU_TOTAL = "CpuTotal";
	public static final String CPU_CONFIGURED = "CpuConfigured";
	public static final String CPU_STANDBY = "CpuStandby";
	public static final String CPU_RESERVED = "CpuReserved";
	public static final String CPU_DEDICATED = "CpuDedicated";
	public static final String CPU_SHARED = "CpuShared";
	public static final String CP_TOTAL = "CpTotal";
	public static final String CP_DEDICATED = "CpDedicated";
	public static final String CP_SHARED = "CpShared";
	public static final String IFL_TOTAL = "IflTotal";
	public static final String IFL_DEDICATED = "IflDedicated";
	public static final String IFL_SHARED = "IflShared";
	public static final String ZIIP_TOTAL = "ZiipTotal";
	public static final String ZIIP_DEDICATED = "ZiipDedicated";
	public static final String ZIIP_SHARED = "ZiipShared";

	
	/**
	 * determine if any of the IFL attributes got a value which is > 0
	 * 
	 * @return boolean
	 */
	public boolean isAnyIflConfigured() throws ParseException {
		if (getIflTotal() > 0 || getIflDedicated() > 0 || getIflShared() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * determine if any of the CP attributes got a value which is > 0
	 * 
	 * @return boolean
	 */
	public boolean isAnyCpConfigured() throws ParseException {
		if (getCpTotal() > 0 || getCpDedicated() > 0 || getCpShared() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	 /**
     * This method is used to obtain the Layer attribute
     * CpuTotal
     */
    public long getCpuTotal() throws ParseException {
        return getCapacity(CPU_TOTAL);
    }
    
    /**
     * This method is used to obtain the Layer attribute
     * CpuConfigured
     */
    public long getCpuConfigured() throws ParseException {
        return getCapacity(CPU_CONFIGURED);
    }

    /**
     * This method is used to obtain the Layer attribute
     * CpuStandby
     */
    public long getCpuStandby() throws ParseException {
        return getCapacity(CPU_STANDBY);
    }

    /**
     * This method is used to obtain the Layer attribute
     * CpuReserved
     */
    public long getCpuReserved() throws ParseException {
        return getCapacity(CPU_RESERVED);
    }

    /**
     * This method is used to obtain the Layer attribute
     * CpuDedicated
     */
    public long getCpuDedicated() throws ParseException {
        return getCapacity(CPU_DEDICATED);
    }

    /**
     * This method is used to obtain the Layer attribute
     * CpuShared
     */
    public long getCpuShared() throws ParseException {
        return getCapacity(CPU_SHARED);
    }
    
    /**
     * This method is used to obtain the Layer attribute
     * CpTotal
     */
    public long getCpTotal() throws ParseException {
        return getCapacity(CP_TOTAL);
    }

    /**
     * This method is used to obtain the Layer attribute
     * CpDedicated
     */
    public long getCpDedicated() throws ParseException {
        return getCapacity(CP_DEDICATED);
    }

    /**
     * This method is used to obtain the Layer attribute
     * CpShared
     */
    public long getCpShared() throws ParseException {
        return getCapacity(CP_SHARED);
    }
    
    /**
     * This method is used to obtain the Layer attribute
     * IflTotal
     */
    public long getIflTotal() throws ParseException {
        return getCapacity(IFL_TOTAL);
    }

    /**
     * This method is used to obtain the Layer attribute
     * IflDedicated
     */
    public long getIflDedicated() throws ParseException {
        return getCapacity(IFL_DEDICATED);
    }

    /**
     * This method is used to obtain the Layer attribute
     * IflShared
     */
    public long getIflShared() throws ParseException {
        return getCapacity(IFL_SHARED);
    }
    
    /**
     * This method is used to obtain the Layer attribute
     * ZiipTotal
     */
    public long getZiipTotal() throws ParseException {
        return getCapacity(ZIIP_TOTAL);
    }

    /**
     * This method is used to obtain the Layer's attribute
     * ZiipDedicated
     */
    public long getZiipDedicated() throws ParseException {
        return getCapacity(ZIIP_DEDICATED);
    }

    /**
     * This method is used to obtain the Layer's attribute
     * ZiipShared
     */
    public long getZiipShared() throws ParseException {
        return getCapacity(ZIIP_SHARED);
    }
    
}
