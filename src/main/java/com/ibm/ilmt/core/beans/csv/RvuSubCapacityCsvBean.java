/*
 * A CSV row for an RVU subcapacity report, adding the product's RVUs, the node's subcapacity cores
 * with their limit, and a fractional vCPU value. All four are set through setters; the ints read 0
 * and vCPU reads 0.0 until then.
 */
package com.ibm.ilmt.core.beans.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

public class RvuSubCapacityCsvBean extends CapacityCsvAbstractBean {
  
    /**
     * Copyright statement to be embedded in the binary 
     */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private int productRvus;	//bean value
	
	private int nodeCpuCoreSubCapLimit;	//bean value
	private int nodeCpuCoreSubCap; //bean value
	private double vCPU; //bean value


	public int getProductRvus() {
		return productRvus;
	}

	public double getVCPU() {
		return vCPU;
	} 
	
	public void setVCPU(double vCPU) {
		this.vCPU = vCPU;
	} 
	
	public int getNodeCpuCoreSubCapLimit() {
		return nodeCpuCoreSubCapLimit;
	}

	public int getNodeCpuCoreSubCap() {
		return nodeCpuCoreSubCap;
	}

	public void setProductRvus(int productRvus) {
		this.productRvus = productRvus;
	}

	public void setNodeCpuCoreSubCapLimit(int nodeCpuCoreSubCapLimit) {
		this.nodeCpuCoreSubCapLimit = nodeCpuCoreSubCapLimit;
	}

	public void setNodeCpuCoreSubCap(int nodeCpuCoreSubCap) {
		this.nodeCpuCoreSubCap = nodeCpuCoreSubCap;
	}

	/**
	 * Always throws IBMSlmException, whatever the argument, so a caller handling beans through
	 * CapacityCsvAbstractBean must not route data here.
	 */
	@Override
	public <T> void setCapacityData(T data) throws IBMSlmException {
		throw new IBMSlmException("Not supported");
	}
	
}
