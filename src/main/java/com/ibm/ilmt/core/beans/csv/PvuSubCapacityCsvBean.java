/*
 * A CSV row for a PVU subcapacity report. It carries the product's PVUs, the PVU-per-core rate and
 * its custom flag, and for the node both a subcapacity core and PVU value and a matching limit.
 * Values are loaded only through setters, since setCapacityData always throws IBMSlmException.
 */
package com.ibm.ilmt.core.beans.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

public class PvuSubCapacityCsvBean extends CapacityCsvAbstractBean {
  
    /**
     * Copyright statement to be embedded in the binary 
     */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private int productPvus;	//bean value
	private int pvuPerCore;	 //bean value
	private boolean customPvuPerCore;	//bean value
	
	/**
	 * Each subcapacity figure is paired with a separate Limit field; the bean stores both as given
	 * and never compares or caps one against the other.
	 */
	private int nodeCpuCoreSubCapLimit;	//bean value
	private int nodeCpuCoreSubCap; //bean value

	private int nodePvuSubCapLimit;	//bean value
	private int nodePvuSubCap;	//bean value
	/**
	 * vCPU is a double, unlike the int core counts, so it can carry fractional values such as 0.5.
	 */
	private double vCPU; //bean value

	public boolean isCustomPvuPerCore() {
		return customPvuPerCore;
	}

	public void setCustomPvuPerCore(boolean customPvuPerCore) {
		this.customPvuPerCore = customPvuPerCore;
	}
	
	public int getNodeCpuCoreSubCapLimit() {
		return nodeCpuCoreSubCapLimit;
	}

	public int getNodeCpuCoreSubCap() {
		return nodeCpuCoreSubCap;
	}

	public int getNodePvuSubCapLimit() {
		return nodePvuSubCapLimit;
	}
	
	public int getNodePvuSubCap() {
		return nodePvuSubCap;
	}
	
	public int getProductPvus() {
		return productPvus;
	}
	
	public int getPvuPerCore() {
		return pvuPerCore;
	}
	
	public double getVCPU() {
		return vCPU;
	} 
	
	public void setVCPU(double vCPU) {
		this.vCPU = vCPU;
	} 

	public void setProductPvus(int productPvus) {
		this.productPvus = productPvus;
	}

	public void setPvuPerCore(int pvuPerCore) {
		this.pvuPerCore = pvuPerCore;
	}

	public void setNodeCpuCoreSubCapLimit(int nodeCpuCoreSubCapLimit) {
		this.nodeCpuCoreSubCapLimit = nodeCpuCoreSubCapLimit;
	}

	public void setNodeCpuCoreSubCap(int nodeCpuCoreSubCap) {
		this.nodeCpuCoreSubCap = nodeCpuCoreSubCap;
	}
	
	public void setNodePvuSubCapLimit(int nodePvuSubCapLimit) {
		this.nodePvuSubCapLimit = nodePvuSubCapLimit;
	}

	public void setNodePvuSubCap(int nodePvuSubCap) {
		this.nodePvuSubCap = nodePvuSubCap;
	}
	
	@Override
	public <T> void setCapacityData(T data) throws IBMSlmException {
		throw new IBMSlmException("Not supported");
	}
	
}
