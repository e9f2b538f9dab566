/*
 * A CSV row holding one metric value plus server and cluster core counts, sockets and license-use
 * text on top of the shared row fields. Its metric value arrives only through setCapacityData,
 * which accepts an Integer, and is read back through getMetricValue. COMPARATOR orders rows by
 * product name and then by node name.
 */
package com.ibm.ilmt.core.beans.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.util.Comparator;
import java.util.Date;

public class OtherMetricCsvBean extends CapacityCsvAbstractBean {
  
    /**
     * Copyright statement to be embedded in the binary 
     */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Product names are compared with String.compareTo and no null handling, so a row with a null
	 * product name makes the comparison throw. Node names sort nulls first, so ("A", null) comes
	 * before ("A", "n1"), which comes before ("B", "a").
	 */
	public static final Comparator<OtherMetricCsvBean> COMPARATOR = 
			Comparator.<OtherMetricCsvBean, String>comparing(CapacityCsvAbstractBean::getProductName).thenComparing(CapacityCsvAbstractBean::getNodeName, Comparator.nullsFirst(Comparator.naturalOrder()));
	
	/**
	 * Null until setCapacityData succeeds, so getMetricValue can return null.
	 */
	private Integer licenseValue; //bean value
	private Date prodInvStart;
	private int logicalProcessors;  //bean value
	private int serverCores;	//bean value
	private int serverSockets;	//bean value
	private int coreMetric;		//bean value
	private String oracleCoreFactor; //bean value 
	private String serverLicenseUse; //bean value 
	/**
	 * Cluster cores are kept as text, unlike the int server counts, so the field can hold values
	 * that are not a plain number.
	 */
	private String clusterCores;	//bean value
	private String clusterLicenseUse;	//bean value
	private String clusterName;	//bean value
	private Date prodInvEnd;
	
	public Date getProdInvStart() {
		return prodInvStart;
	}

	public Date getProdInvEnd() {
		return prodInvEnd;
	}
	
	public int getLogicalProcessors() {
		return logicalProcessors;
	}

	public void setLogicalProcessors(int logicalProcessors) {
		this.logicalProcessors = logicalProcessors;
	}

	public int getServerCores() {
		return serverCores;
	}

	public void setServerCores(int serverCores) {
		this.serverCores = serverCores;
	}

	public String getClusterCores() {
		return clusterCores;
	}

	public void setClusterCores(String clusterCores) {
		this.clusterCores = clusterCores;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public int getServerSockets() {
		return serverSockets;
	}

	public void setServerSockets(int serverSockets) {
		this.serverSockets = serverSockets;
	}

	public int getCoreMetric() {
		return coreMetric;
	}

	public void setCoreMetric(int coreMetric) {
		this.coreMetric = coreMetric;
	}

	public void setProdInvStart(Date prodInvStart) {
		this.prodInvStart = prodInvStart;
	}

	public void setProdInvEnd(Date prodInvEnd) {
		this.prodInvEnd = prodInvEnd;
	}

	public Integer getMetricValue() {
		return licenseValue;
	}
	
	public String getOracleCoreFactor() {
		return oracleCoreFactor;
	}

	public void setOracleCoreFactor(String oracleCoreFactor) {
		this.oracleCoreFactor = oracleCoreFactor;
	}

	public String getServerLicenseUse() {
		return serverLicenseUse;
	}

	public void setServerLicenseUse(String serverLicenseUse) {
		this.serverLicenseUse = serverLicenseUse;
	}

	public String getClusterLicenseUse() {
		return clusterLicenseUse;
	}

	public void setClusterLicenseUse(String clusterLicenseUse) {
		this.clusterLicenseUse = clusterLicenseUse;
	}


	@Override
	public <T> void setCapacityData(T data) throws IBMSlmException {
		// A null argument fails the instanceof test and is rejected like any other non-Integer,
		// such as a Long of 5.
		if (data instanceof Integer) {
			licenseValue = (Integer) data;
		} else {
			throw new IBMSlmException("Data type not supported");
		}
	}
}
