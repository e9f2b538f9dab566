/*
 * Holds the per-row data that its subclasses share: bundle and product identity, node and
 * processor, and a detailed description of the computer the product was found on. Subclasses add
 * their metric-specific columns and implement setCapacityData, the single hook through which a
 * caller hands a bean a value of unknown type; each shown subclass decides which types it accepts
 * and throws IBMSlmException for the rest. All other state is plain mutable fields set one by one
 * through setters without checks, so a row is only as complete as the setters the caller has
 * invoked.
 */
package com.ibm.ilmt.core.beans.csv;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.exceptions.IBMSlmException;

import java.util.Date;

public abstract class CapacityCsvAbstractBean {
  
    /**
     * Copyright statement to be embedded in the binary 
     */
	public static final String COPYRIGHT = Copyright.COPYRIGHT;
    
	/**
	 * Primitive ids such as bundleId, productId and vmId read 0 until set, so 0 cannot be told
	 * apart from an unset id.
	 */
	private long bundleId;
	private String bundleName;

	private String importedPartNumbers; //bean value

	private String productName; //bean value
	private String publisherName;
	private long productId;
	private Date hwmTimestamp; //bean value
	/**
	 * recalculationNeeded, like the other boolean flags, reads false until its setter runs.
	 */
	private boolean recalculationNeeded; //bean value
	
	private String nodeName; //bean value 
	private String processor; //bean value
	
	private String processorBrandString; //bean value
	
	/**
	 * One of the three CsvServerComment values, or null until setServerComment is called.
	 */
	private CsvServerComment serverComment; //bean value

	
	private long vmId; //bean value
	
	private String computer; //bean value
	private boolean computerDeleted;  //bean value 
	private String computerOs; //bean value
	private String computerIpAddress; //bean value
	private String computerProductRelease; //bean value 
	private String computerComponentName; //bean value 
	private String computerComponentPath;  //bean value
	private boolean unconfirmedProductInstance;  //bean value
	/**
	 * The setter stores the Date reference as passed, so a caller that later mutates that Date
	 * object also changes this bean's value.
	 */
	private Date computerLastSeen;  //bean value
	private String computerComment;  //bean value
	
	/**
	 * computerReason is a primitive that defaults to 0, while computerType is a boxed Short that
	 * stays null until set, so callers reading the type must handle null.
	 */
	private short computerReason; //bean value 
	private Short computerType; //bean value 
	
	public long getBundleId() {
		return bundleId;
	}

	public void setBundleId(long bundleId) {
		this.bundleId = bundleId;
	}

	public String getBundleName() {
		return bundleName;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getImportedPartNumbers() {
		return importedPartNumbers;
	}

	public String getProductName() {
		return productName;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public long getProductId() {
		return productId;
	}

	public Date getHwmTimestamp() {
		return hwmTimestamp;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getProcessor() {
		return processor;
	}

	public String getProcessorBrandString() {
		return processorBrandString;
	}

	public CsvServerComment getServerComment() {
		return serverComment;
	}

	public long getVmId() {
		return vmId;
	}

	public String getComputer() {
		return computer;
	}

	public boolean isComputerDeleted() {
		return computerDeleted;
	}

	public String getComputerOs() {
		return computerOs;
	}
	
	public String getComputerIpAddress() {
		return computerIpAddress;
	}

	public String getComputerProductRelease() {
		return computerProductRelease;
	}

	public String getComputerComponentName() {
		return computerComponentName;
	}

	public String getComputerComponentPath() {
		return computerComponentPath;
	}

	public boolean isUnconfirmedProductInstance() {
		return unconfirmedProductInstance;
	}

	public Date getComputerLastSeen() {
		return computerLastSeen;
	}

	public String getComputerComment() {
		return computerComment;
	}

	public boolean isRecalculationNeeded() {
		return recalculationNeeded;
	}

	public short getComputerReason() {
		return computerReason;
	}
	
	public Short getComputerType() {
		return computerType;
	}

	// setters
	public void setImportedPartNumbers(String importedPartNumbers) {
		this.importedPartNumbers = importedPartNumbers;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public void setHwmTimestamp(Date hwmTimestamp) {
		this.hwmTimestamp = hwmTimestamp;
	}

	public void setRecalculationNeeded(boolean recalculationNeeded) {
		this.recalculationNeeded = recalculationNeeded;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setProcessor(String processor) {
		this.processor = processor;
	}

	public void setProcessorBrandString(String processorBrandString) {
		this.processorBrandString = processorBrandString;
	}

	public void setServerComment(CsvServerComment serverComment) {
		this.serverComment = serverComment;
	}
	
	public void setVmId(long vmId) {
		this.vmId = vmId;
	}

	public void setComputer(String computer) {
		this.computer = computer;
	}

	public void setComputerDeleted(boolean computerDeleted) {
		this.computerDeleted = computerDeleted;
	}

	public void setComputerOs(String computerOs) {
		this.computerOs = computerOs;
	}

	public void setComputerIpAddress(String computerIpAddress) {
		this.computerIpAddress = computerIpAddress;
	}
	
	public void setComputerProductRelease(String computerProductRelease) {
		this.computerProductRelease = computerProductRelease;
	}

	public void setComputerComponentName(String computerComponentName) {
		this.computerComponentName = computerComponentName;
	}

	public void setComputerComponentPath(String computerComponentPath) {
		this.computerComponentPath = computerComponentPath;
	}

	public void setUnconfirmedProductInstance(boolean unconfirmedProductInstance) {
		this.unconfirmedProductInstance = unconfirmedProductInstance;
	}

	public void setComputerLastSeen(Date computerLastSeen) {
		this.computerLastSeen = computerLastSeen;
	}

	public void setComputerComment(String computerComment) {
		this.computerComment = computerComment;
	}
	
	public void setComputerReason(short computerReason) {
		this.computerReason = computerReason;
	}
	
	public void setComputerType(Short computerType) {
		this.computerType = computerType;
	}
	
	/**
	 * Generic in T so one call site can pass any value; because T is erased, the subclass checks
	 * the runtime type itself, as OtherMetricCsvBean does with instanceof Integer, and the
	 * compiler cannot reject a wrong type.
	 */
	public abstract <T> void setCapacityData(T data) throws IBMSlmException;
	
}
