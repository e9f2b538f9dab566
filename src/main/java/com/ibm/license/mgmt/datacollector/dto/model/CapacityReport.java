package com.ibm.license.mgmt.datacollector.dto.model;

import com.ibm.license.mgmt.datacollector.dto.converter.XMLGregorianCalendarConversionUtil;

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

/**
 * <p>
 * Java class for capacity_report complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="capacity_report">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="virtual_technology" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="source" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="protocol_version" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="report_type" type="{}report_type"/>
 *         &lt;element name="timestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
 *         &lt;element name="login" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="password" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="shared_credentials" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="status" type="{}status"/>
 *         &lt;element name="url" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="period_start_time" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="cluster_layer" type="{}cluster_layer" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="host_layer" type="{}host_layer" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="cloud_layer" type="{}cloud_layer" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="comment" type="{}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "capacity_report", propOrder = { "id", "virtualTechnology", "source", "protocolVersion", "reportType", "timestamp", "login", "password", "sharedCredentials", "status", "url",
		"periodStartTime", "clusterLayer", "hostLayer", "cloudLayer", "comment" })
@XmlRootElement(name = "capacity_report")
public class CapacityReport {

	// With XmlAccessType.FIELD, JAXB reads and writes these fields directly and never calls the
	// getters, setters or the Date overload of setTimestamp.
	@XmlElement(required = true)
	protected Long id;

	@XmlElement(name = "virtual_technology", required = true)
	protected String virtualTechnology;

	@XmlElement(required = true)
	protected Source source;

	// A primitive with no required flag, so a missing element leaves 0.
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

	// Boxed so unmarshalling can leave it null, even though the schema marks it required.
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

	@XmlElement(name = "cloud_layer")
	protected List<CloudLayer> cloudLayer;

	// Without @XmlElement the element name defaults to the field name, "comment", and the element
	// is optional.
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
	 * @return possible object is {@link Integer }
	 * 
	 */
	public int getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Sets the value of the protocolVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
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
	 * Returns the timestamp property date
	 * @return The date as java.util.Date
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
	 * Sets the date to the timestamp property.
	 * @param date date to be set.
	 * @throws DatatypeConfigurationException 
	 * 
	 */
	public void setTimestamp(Date date) throws DatatypeConfigurationException {
		// The overload taking a Date fails with DatatypeConfigurationException if the conversion
		// utility cannot build an XMLGregorianCalendar.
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
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean getSharedCredentials() {
		// The field is a Boolean unboxed to boolean, so this throws NullPointerException while
		// sharedCredentials is still null, for example on a new object or after unmarshalling XML
		// without the element.
		return sharedCredentials;
	}

	/**
	 * Sets the value of the sharedCredentials property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setSharedCredentials(boolean value) {
		// Autoboxed, so after this call the getter cannot fail.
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
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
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
	 * Objects of the following type(s) are allowed in the list {@link ClusterLayer }
	 * 
	 * 
	 */
	public List<ClusterLayer> getClusterLayer() {
		// Creating the list on first read means this getter never returns null. Calling it also
		// changes what sha256HashCode sees for this list, from skipped to "0" when empty.
		if (clusterLayer == null) {
			clusterLayer = new ArrayList<ClusterLayer>();
		}
		return this.clusterLayer;
	}

	/**
	 * Gets the value of the hostLayer property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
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
	 * Objects of the following type(s) are allowed in the list {@link HostLayer }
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
	 * Gets the value of the cloudLayer property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the cloudLayer property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCloudLayer().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link CloudLayer }
	 * 
	 * 
	 */
	public List<CloudLayer> getCloudLayer() {
		if (cloudLayer == null) {
			cloudLayer = new ArrayList<CloudLayer>();
		}
		return this.cloudLayer;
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
	
	// Static and synchronized, so all calls share one lock on the class and run one at a time. The
	// result covers only id, virtualTechnology, login, status, url, comment and the cluster and
	// host layers. Timestamp, password, source, reportType, protocolVersion, sharedCredentials,
	// periodStartTime and cloudLayer never change it.
	public static synchronized BigInteger sha256HashCode(CapacityReport cr)
			throws NoSuchAlgorithmException, CloneNotSupportedException {
		// clone() can throw CloneNotSupportedException for a provider whose digest does not
		// support cloning, which is why the method declares it.
		MessageDigest messageDigest = (MessageDigest) MessageDigest.getInstance("SHA-256").clone();
		// Values are fed one after another with no separator, so the digest sees only their
		// concatenated bytes. getBytes() uses the platform default charset, so non-ASCII text
		// depends on the JVM default.
		if (cr.id != null) {
			messageDigest.update(cr.id.toString().getBytes());
		}
		if (cr.virtualTechnology != null) {
			messageDigest.update(cr.virtualTechnology.getBytes());
		}
		if (cr.login != null) {
			messageDigest.update(cr.login.getBytes());
		}
		if (cr.status != null) {
			// The enum's value() string is hashed rather than its constant name.
			messageDigest.update(cr.status.value().getBytes());
		}
		if (cr.url != null) {
			messageDigest.update(cr.url.getBytes());
		}
		if (cr.comment != null) {
			messageDigest.update(cr.comment.getBytes());
		}
		BigInteger tmpHC = new BigInteger("0");
		// A null list adds nothing to the digest, but an empty list adds the text "0". A report
		// whose list was never touched therefore hashes differently from one whose getter has been
		// called.
		if (cr.clusterLayer != null) {
			// Layer hashes are summed, so the order of the layers does not affect the result.
			// BigInteger addition cannot overflow. Two layers hashing to 5 and -3 contribute the
			// text "2".
			for (ClusterLayer c : cr.clusterLayer) {
				tmpHC = tmpHC.add(c.sha256HashCode());
			}
			messageDigest.update(tmpHC.toString().getBytes());
		}
		// Reset so the host total does not carry the cluster total forward.
		tmpHC = new BigInteger("0");
		if (cr.hostLayer != null) {
			for (HostLayer h : cr.hostLayer) {
				tmpHC = tmpHC.add(h.sha256HashCode());
			}
			messageDigest.update(tmpHC.toString().getBytes());
		}

		byte digest[] = messageDigest.digest();
		// The digest bytes are read as a signed two's-complement number, so the result ranges from
		// -2^255 to 2^255-1. It is negative whenever the first digest byte is 0x80 or higher.
		BigInteger HC = new BigInteger(digest);
		return HC;
	}
}
