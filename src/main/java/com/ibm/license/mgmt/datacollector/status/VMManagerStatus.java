/*
 * A JAXB-mapped record of one VM manager's last known scan state. It is written as a vm_manager
 * element, with the id as a required attribute and the other fields as child elements; annotated
 * fields take underscored element names. JAXB uses the no-argument constructor when reading, and
 * the id constructor makes a fresh record for a manager that has none yet.
 */
package com.ibm.license.mgmt.datacollector.status;

import com.ibm.license.mgmt.copyright.Copyright;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * What the tool knows of one VM manager's scans, as <code>cache/status.xml</code> keeps it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vm_manager")
public class VMManagerStatus {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * The id is the key of the status store, so it has no setter and keeps the value it was made
	 * or read with.
	 */
	@XmlAttribute(required = true)
	private long id;
	private String url;
	private String login;
	/**
	 * The collector sets this to the value of the report status it wrote last.
	 */
	private String status;
	/**
	 * The three dates stay null until the event first happens, and the status command prints null
	 * as empty.
	 */
	@XmlElement(name = "last_successful_scan")
	private Date lastSuccessfulScan;
	@XmlElement(name = "last_scan_attempt")
	private Date lastScanAttempt;
	@XmlElement(name = "last_transfer_date")
	private Date lastTransferDate;
	private String comment;
	/**
	 * Counts invalid-credential failures in a row. The collector resets it to 0 after a successful
	 * scan and compares it to the configured limit.
	 */
	@XmlElement(name = "login_failures")
	private int loginFailures;
	@XmlElement(name = "last_scan_file")
	private String lastScanFile;

	public VMManagerStatus() {
	}

	public VMManagerStatus(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getLastSuccessfulScan() {
		return lastSuccessfulScan;
	}

	public void setLastSuccessfulScan(Date lastSuccessfulScan) {
		this.lastSuccessfulScan = lastSuccessfulScan;
	}

	public Date getLastScanAttempt() {
		return lastScanAttempt;
	}

	public void setLastScanAttempt(Date lastScanAttempt) {
		this.lastScanAttempt = lastScanAttempt;
	}

	public Date getLastTransferDate() {
		return lastTransferDate;
	}

	public void setLastTransferDate(Date lastTransferDate) {
		this.lastTransferDate = lastTransferDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getLoginFailures() {
		return loginFailures;
	}

	public void setLoginFailures(int loginFailures) {
		this.loginFailures = loginFailures;
	}

	/**
	 * @return the name of the last report written, until it is seen transferred
	 */
	public String getLastScanFile() {
		return lastScanFile;
	}

	public void setLastScanFile(String lastScanFile) {
		this.lastScanFile = lastScanFile;
	}
}
