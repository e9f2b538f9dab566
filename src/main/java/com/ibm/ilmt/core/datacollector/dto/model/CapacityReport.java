package com.ibm.ilmt.core.datacollector.dto.model;

import com.ibm.ilmt.core.datacollector.dto.converter.XMLGregorianCalendarConversionUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlRootElement(name = "capacity_report")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "capacity_report", propOrder = { "id", "virtualTechnology", "source", "protocolVersion", "reportType",
		"timestamp", "login", "password", "sharedCredentials", "status", "url", "periodStartTime", "clusterLayer",
		"hostLayer", "comment" })
public class CapacityReport {

	@XmlElement(required = true)
	protected Long id;
	@XmlElement(name = "virtual_technology", required = true)
	protected String virtualTechnology;
	@XmlElement(required = true)
	protected Source source;
	@XmlElement(name = "protocol_version")
	protected int protocolVersion;
	@XmlElement(name = "report_type", required = true)
	protected ReportType reportType;
	@XmlElement(required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar timestamp;
	@XmlElement(name = "login")
	protected String login;
	@XmlElement(name = "password")
	protected String password;
	@XmlElement(name = "shared_credentials", required = true)
	protected Boolean sharedCredentials;
	@XmlElement(required = true)
	protected Status status;
	@XmlElement(required = true)
	protected String url;
	@XmlElement(name = "period_start_time")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar periodStartTime;
	@XmlElement(name = "cluster_layer")
	protected List<ClusterLayer> clusterLayer;
	@XmlElement(name = "host_layer")
	protected List<HostLayer> hostLayer;
	protected String comment;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setId(Long value) {
		this.id = value;
	}

	/**
	 * Gets the value of the virtualTechnology property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVirtualTechnology() {
		return virtualTechnology;
	}

	/**
	 * Sets the value of the virtualTechnology property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVirtualTechnology(String value) {
		this.virtualTechnology = value;
	}

	/**
	 * Gets the value of the source property.
	 * 
	 * @return possible object is {@link Source }
	 * 
	 */
	public Source getSource() {
		return source;
	}

	/**
	 * Sets the value of the source property.
	 * 
	 * @param value
	 *            allowed object is {@link Source }
	 * 
	 */
	public void setSource(Source value) {
		this.source = value;
	}

	/**
	 * Gets the value of the protocolVersion property.
	 * 
	 */
	public int getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Sets the value of the protocolVersion property.
	 * 
	 */
	public void setProtocolVersion(int value) {
		this.protocolVersion = value;
	}

	/**
	 * Gets the value of the reportType property.
	 * 
	 * @return possible object is {@link ReportType }
	 * 
	 */
	public ReportType getReportType() {
		return reportType;
	}

	/**
	 * Sets the value of the reportType property.
	 * 
	 * @param value
	 *            allowed object is {@link ReportType }
	 * 
	 */
	public void setReportType(ReportType value) {
		this.reportType = value;
	}

	/**
	 * Gets the value of the timestamp property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the value of the timestamp property as Date object.
	 *
	 * @return possible object is {@link java.util.Date }
	 *
	 */
	public Date getTimestampAsDate() {
		return XMLGregorianCalendarConversionUtil.asDate(timestamp);
	}

	/**
	 * Sets the value of the timestamp property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setTimestamp(XMLGregorianCalendar value) {
		this.timestamp = value;
	}

	/**
	 * Sets the value of the timestamp property.
	 *
	 * @param date
	 *            allowed object is {@link java.util.Date}
	 *
	 */
	public void setTimestamp(Date date) throws DatatypeConfigurationException {
		this.timestamp = XMLGregorianCalendarConversionUtil.asXMLGregorianCalendar(date);
	}

	/**
	 * Gets the value of the login property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Sets the value of the login property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLogin(String value) {
		this.login = value;
	}

	/**
	 * Gets the value of the password property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPassword(String value) {
		this.password = value;
	}

	/**
	 * Gets the value of the sharedCredentials property.
	 * 
	 */
	public boolean getSharedCredentials() {
		return sharedCredentials;
	}

	/**
	 * Sets the value of the sharedCredentials property.
	 * 
	 */
	public void setSharedCredentials(boolean value) {
		this.sharedCredentials = value;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link Status }
	 * 
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 *            allowed object is {@link Status }
	 * 
	 */
	public void setStatus(Status value) {
		this.status = value;
	}

	/**
	 * Gets the value of the url property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Sets the value of the url property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUrl(String value) {
		this.url = value;
	}

	/**
	 * Gets the value of the periodStartTime property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPeriodStartTime() {
		return periodStartTime;
	}

	/**
	 * Sets the value of the periodStartTime property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPeriodStartTime(XMLGregorianCalendar value) {
		this.periodStartTime = value;
	}

	/**
	 * Gets the value of the clusterLayer property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the clusterLayer property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getClusterLayer().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ClusterLayer }
	 * 
	 * 
	 */
	public List<ClusterLayer> getClusterLayer() {
		if (clusterLayer == null) {
			clusterLayer = new ArrayList<ClusterLayer>();
		}
		return this.clusterLayer;
	}

	/**
	 * Gets the value of the hostLayer property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the hostLayer property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getHostLayer().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link HostLayer }
	 * 
	 * 
	 */
	public List<HostLayer> getHostLayer() {
		if (hostLayer == null) {
			hostLayer = new ArrayList<HostLayer>();
		}
		return this.hostLayer;
	}

	/**
	 * Gets the value of the comment property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets the value of the comment property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComment(String value) {
		this.comment = value;
	}


	public static synchronized BigInteger sha256HashCode(CapacityReport instance) throws NoSuchAlgorithmException, CloneNotSupportedException {
		MessageDigest md = (MessageDigest) MessageDigest.getInstance("SHA256").clone();

		if (instance.id != null) {
			md.update(instance.id.toString().getBytes());
		}
		if (instance.virtualTechnology != null) {
			md.update(instance.virtualTechnology.getBytes());
		}
		if (instance.login != null) {
			md.update(instance.login.getBytes());
		}
		if (instance.status != null) {
			md.update(instance.status.value().getBytes());
		}
		if (instance.url != null) {
			md.update(instance.url.getBytes());
		}
		if (instance.comment != null) {
			md.update(instance.comment.getBytes());
		}
		BigInteger sum = new BigInteger("0");
		if (instance.clusterLayer != null) {
			for (ClusterLayer obj : instance.clusterLayer) {
				sum = sum.add(obj.sha256HashCode());
			}
			md.update(sum.toString().getBytes());
		}

		sum = new BigInteger("0");
		if (instance.hostLayer != null) {
			for (HostLayer obj : instance.hostLayer) {
				sum = sum.add(obj.sha256HashCode());
			}
			md.update(sum.toString().getBytes());
		}

		return new BigInteger(md.digest());
	}

}
