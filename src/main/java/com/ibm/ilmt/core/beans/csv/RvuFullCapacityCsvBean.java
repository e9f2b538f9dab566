/*
 * A CSV row for an RVU full-capacity report, adding only the product's RVUs and the node's
 * full-capacity core count to the shared row fields. Both are set through setters and read 0 until
 * then; setCapacityData always throws IBMSlmException.
 */
package com.ibm.ilmt.core.beans.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

public class RvuFullCapacityCsvBean extends CapacityCsvAbstractBean {
  
    /**
     * Copyright statement to be embedded in the binary 
     */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	private int productRvus;	//bean value
	
	private int nodeCpuCoreFullCap;	//bean value

	
	public int getProductRvus() {
		return productRvus;
	}
	
	public int getNodeCpuCoreFullCap() {
		return nodeCpuCoreFullCap;
	}

	public void setProductRvus(int productRvus) {
		this.productRvus = productRvus;
	}

	public void setNodeCpuCoreFullCap(int nodeCpuCoreFullCap) {
		this.nodeCpuCoreFullCap = nodeCpuCoreFullCap;
	}
	
	@Override
	public <T> void setCapacityData(T data) throws IBMSlmException {
		throw new IBMSlmException("Not supported");
	}
	
}
