package com.ibm.license.mgmt.datacollector.dto.model;

import com.ibm.license.mgmt.util.CompareUtil;
import com.ibm.license.mgmt.util.vmmanager.model.Guest;
import com.ibm.license.mgmt.util.vmmanager.model.VirtualizationType;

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
 * Java class for guest_layer complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="guest_layer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="uuid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="vp_count" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="state" type="{}state" minOccurs="0"/>
 *         &lt;element name="virtual_technology" type="{}virtual_technology" minOccurs="0"/>
 *         &lt;element name="group_layer" type="{}group_layer" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="guest_layer" type="{}guest_layer" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="hostname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "guest_layer", propOrder = { "uuid", "vpCount", "state", "virtualTechnology", "groupLayer", "guestLayer", "hostname" })
public class GuestLayer implements Comparable<GuestLayer> {

	@XmlElement(required = true)
	protected String uuid;
	@XmlElement(name = "vp_count")
	protected int vpCount;
	protected Guest.State state;
	@XmlElement(name = "virtual_technology")
	protected VirtualizationType virtualTechnology;
	@XmlElement(name = "group_layer")
	protected List<GroupLayer> groupLayer;
	@XmlElement(name = "guest_layer")
	protected List<GuestLayer> guestLayer;
	@XmlElement(name = "hostname")
	protected String hostname;

	/**
	 * Gets the value of the hostname property.
	 * 
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * Sets the value of the hostname property.
	 *  
	 */
	public void setHostname(String value) {
		this.hostname = value;
	}
	
	/**
	 * Gets the value of the uuid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Sets the value of the uuid property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUuid(String value) {
		this.uuid = value;
	}

	/**
	 * Gets the value of the vpCount property.
	 * 
	 */
	public int getVpCount() {
		return vpCount;
	}

	/**
	 * Sets the value of the vpCount property.
	 * 
	 */
	public void setVpCount(int value) {
		this.vpCount = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is {@link Guest.State }
	 * 
	 */
	public Guest.State getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *            allowed object is {@link Guest.State }
	 * 
	 */
	public void setState(Guest.State value) {
		this.state = value;
	}

	/**
	 * Gets the value of the virtualTechnology property.
	 * 
	 * @return possible object is {@link VirtualizationType }
	 * 
	 */
	public VirtualizationType getVirtualTechnology() {
		return virtualTechnology;
	}

	/**
	 * Sets the value of the virtualTechnology property.
	 * 
	 * @param value
	 *            allowed object is {@link VirtualizationType }
	 * 
	 */
	public void setVirtualTechnology(VirtualizationType value) {
		this.virtualTechnology = value;
	}

	/**
	 * Gets the value of the groupLayer property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the groupLayer property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getGroupLayer().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link GroupLayer }
	 * 
	 * 
	 */
	public List<GroupLayer> getGroupLayer() {
		if (groupLayer == null) {
			groupLayer = new ArrayList<GroupLayer>();
		}
		return this.groupLayer;
	}

	/**
	 * Gets the value of the guestLayer property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the guestLayer property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getGuestLayer().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link GuestLayer }
	 * 
	 * 
	 */
	public List<GuestLayer> getGuestLayer() {
		if (guestLayer == null) {
			guestLayer = new ArrayList<GuestLayer>();
		}
		return this.guestLayer;
	}

	/**
	 * SHA256 hash code Method
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public BigInteger sha256HashCode() throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
		if (uuid != null) {
			messageDigest.update(uuid.toString().getBytes());
		}
			messageDigest.update(new Integer(vpCount).toString().getBytes());	
		if (state != null) {
			messageDigest.update(new Integer(state.getCode()).toString().getBytes());
		}
		if (virtualTechnology != null) {
			messageDigest.update(virtualTechnology.getText().toString().getBytes());
		}
		if (hostname != null) {
			messageDigest.update(hostname.toString().getBytes());
		}
		BigInteger normalizedValue = new BigInteger(messageDigest.digest());
		return normalizedValue;
	}

	@Override
	public int compareTo(GuestLayer gl) {
		if (!this.getClass().equals(gl.getClass())) {
			throw new IllegalArgumentException("Can't compare managed objects of different type");
		}
		int ret = CompareUtil.compare(this.getVirtualTechnology(), gl.getVirtualTechnology());
		if (ret != 0) {
			return ret;
		}
		return CompareUtil.compare(this.getUuid(), gl.getUuid());
	}

}
