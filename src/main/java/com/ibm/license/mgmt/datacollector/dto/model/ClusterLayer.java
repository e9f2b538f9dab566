package com.ibm.license.mgmt.datacollector.dto.model;

import com.ibm.license.mgmt.util.CompareUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for cluster_layer complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="cluster_layer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="host_layer" type="{}host_layer" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cluster_layer", propOrder = { "id", "name", "hostLayer" })
public class ClusterLayer implements Comparable<ClusterLayer> {

	@XmlElement(required = true)
	protected String id;
	protected String name;
	@XmlElement(name = "host_layer")
	protected List<HostLayer> hostLayer;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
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
	 * SHA256 hash code Method
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public BigInteger sha256HashCode() throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
		if (id != null) {
			messageDigest.update(id.toString().getBytes());
		}
		if (name != null) {
			messageDigest.update(name.toString().getBytes());
		}
		BigInteger tmpHC = new BigInteger("0");
		if (hostLayer != null) {
			for (HostLayer h : hostLayer) {
				tmpHC = tmpHC.add(h.sha256HashCode());
			}
			messageDigest.update(tmpHC.toString().getBytes());
		}
		byte digest[] = messageDigest.digest();
		BigInteger HC = new BigInteger(digest);
		return HC;
	}
	
	@Override
	public int compareTo(ClusterLayer cl) {
		if (!this.getClass().equals(cl.getClass())) {
			throw new IllegalArgumentException("Can't compare managed objects of different type");
		}
		int ret = CompareUtil.compare(this.getId(), cl.getId());
		if (ret != 0) {
			return ret;
		}
		return CompareUtil.compare(this.getName(), cl.getName());
		}
		
}
