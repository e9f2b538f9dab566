package com.ibm.ilmt.core.datacollector.dto.model;

import com.ibm.license.mgmt.util.CompareUtil;
import com.ibm.ilmt.core.util.vmmanager.model.Guest;
import com.ibm.ilmt.core.util.vmmanager.model.VirtualizationType;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "guest_layer", propOrder = { "uuid", "vpCount", "state", "virtualTechnology", "guestLayer", "hostname", "alternateUUID" })
public class GuestLayer implements Comparable<GuestLayer> {

	@XmlElement(required = true)
	protected String uuid;
	@XmlElement(name = "vp_count")
	protected int vpCount;
	protected Guest.State state;
	@XmlElement(name = "virtual_technology")
	protected VirtualizationType virtualTechnology;
	@XmlElement(name = "guest_layer")
	protected List<GuestLayer> guestLayer;
	@XmlElement(name = "hostname")
	protected String hostname;
	@XmlElement(name = "alternateUUID")
	protected String alternateUUID;

	/**
	 * @return Hostname
	 */
	public String getHostname() {
		return hostname;
	}

	public void setHostname(final String hostname) {
		this.hostname = hostname;
	}

	/**
	 * @return Alternate UUID for the guest
	 */
	public String getAlternateUuid() {
		return alternateUUID;
	}

	/**
	 * @param alternateUUID
	 *            Alternate UUID for the guest
	 */
	@XmlTransient
	public void setAlternateUUID(final String alternateUUID) {
		this.alternateUUID = alternateUUID;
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
	 * Gets the value of the guestLayer property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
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
	 * Objects of the following type(s) are allowed in the list
	 * {@link GuestLayer }
	 *
	 *
	 */
	public List<GuestLayer> getGuestLayer() {
		if (guestLayer == null) {
			guestLayer = new ArrayList<GuestLayer>();
		}
		return this.guestLayer;
	}

	public BigInteger sha256HashCode() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA256");

		if (uuid != null) {
			md.update(uuid.toString().getBytes());
		}
		md.update(new Integer(vpCount).toString().getBytes());

		if (state != null) {
			md.update(new Integer(state.getCode()).toString().getBytes());
		}
		if (virtualTechnology != null) {
			md.update(virtualTechnology.getText().toString().getBytes());
		}
		if (hostname != null) {
			md.update(hostname.toString().getBytes());
		}
		if (alternateUUID != null) {
			md.update(alternateUUID.toString().getBytes());
		}

		return new BigInteger(md.digest());
	}

	@Override
	public int compareTo(GuestLayer ref) {
		if (!getClass().equals(ref.getClass())) {
			throw new IllegalArgumentException("Can't compare managed objects of different type");
		}

		VirtualizationType thisverticalCaption = getVirtualTechnology();
		VirtualizationType refverticalCaption = ref.getVirtualTechnology();

		int ret = CompareUtil.compare(thisverticalCaption, refverticalCaption);
		if (ret != 0) {
			return ret;
		}

		String thisuuid = getUuid();
		String refuuid = ref.getUuid();

		ret = CompareUtil.compare(thisuuid, refuuid);
		if (ret != 0) {
			return ret;
		}
		
		

		return 0;
	}
}
