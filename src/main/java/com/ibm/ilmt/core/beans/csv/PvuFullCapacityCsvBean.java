/*
 * A CSV row for a PVU full-capacity report. It adds the product's PVUs, the PVU-per-core rate with
 * a flag for a custom rate, and the node's full-capacity cores and PVUs to the shared row fields.
 * Every value is filled through its setter; setCapacityData always throws IBMSlmException, so it
 * cannot be used to load this bean.
 */
package com.ibm.ilmt.core.beans.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

public class PvuFullCapacityCsvBean extends CapacityCsvAbstractBean {
  
    /**
     * Copyright statement to be embedded in the binary 
     */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * All int columns read 0 and customPvuPerCore reads false until their setters run.
	 */
	private int productPvus;	//bean value
	private int pvuPerCore;		//bean value
	private boolean customPvuPerCore;	//bean value
	
	private int nodeCpuCoreFullCap;	//bean value
	private int nodePvuFullCap; //bean value
	
	
	
	public boolean isCustomPvuPerCore() {
		return customPvuPerCore;
	}

	public void setCustomPvuPerCore(boolean customPvuPerCore) {
		this.customPvuPerCore = customPvuPerCore;
	}

	public int getNodeCpuCoreFullCap() {
		return nodeCpuCoreFullCap;
	}

	public int getNodePvuFullCap() {
		return nodePvuFullCap;
	}
	
	public int getPvuPerCore() {
		return pvuPerCore;
	}
	
	public int getProductPvus() {
		return productPvus;
	}

	public void setProductPvus(int productPvus) {
		this.productPvus = productPvus;
	}

	public void setPvuPerCore(int pvuPerCore) {
		this.pvuPerCore = pvuPerCore;
	}

	public void setNodeCpuCoreFullCap(int nodeCpuCoreFullCap) {
		this.nodeCpuCoreFullCap = nodeCpuCoreFullCap;
	}

	public void setNodePvuFullCap(int nodePvuFullCap) {
		this.nodePvuFullCap = nodePvuFullCap;
	}


	@Override
	public <T> void setCapacityData(T data) throws IBMSlmException {
		throw new IBMSlmException("Not supported");
	}

}
