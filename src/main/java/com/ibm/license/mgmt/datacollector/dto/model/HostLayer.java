package com.ibm.license.mgmt.datacollector.dto.model;

import com.ibm.license.mgmt.util.CompareUtil;
import com.ibm.license.mgmt.util.vmmanager.model.Host;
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
 * JAXB binds the fields directly, and propOrder fixes the element order on output. Natural
 * ordering uses only virtualTechnology and then uuid, so two hosts that share both compare as 0
 * even if every other field differs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "host_layer", propOrder = {
    "uuid",
    "name",
    "serialNumber",
    "coresCount",
    "activeSocketsCount",
    "availableSocketsCount",
    "cpuModel",
    "hardwareVendor",
    "hardwareModel",
    "connectionState",
    "powerState",
    "virtualTechnology",
    "guestLayer",
    "groupLayer"
})
public class HostLayer
	    implements Comparable<HostLayer>
{

    // JaxbValidator reports a null uuid, name or cpuModel as an error, because these are marked
    // required.
    @XmlElement(required = true)
    protected String uuid;
    @XmlElement(required = true)
    protected String name;
    @XmlElement(name = "cores_count")
    protected int coresCount;
    @XmlElement(name = "active_sockets_count")
    protected int activeSocketsCount;
    @XmlElement(name = "available_sockets_count")
    protected int availableSocketsCount;
    @XmlElement(name = "cpu_model", required = true)
    protected String cpuModel;
    @XmlElement(name = "hardware_vendor")
    protected String hardwareVendor;
    @XmlElement(name = "hardware_model")
    protected String hardwareModel;
    @XmlElement(name = "connection_state")
    protected Host.ConnectionState connectionState;
    @XmlElement(name = "power_state")
    protected Host.PowerState powerState;
    @XmlElement(name = "virtual_technology")
    protected VirtualizationType virtualTechnology;
    @XmlElement(name = "guest_layer")
    protected List<GuestLayer> guestLayer;
    @XmlElement(name = "group_layer")
    protected List<GroupLayer> groupLayer;
    @XmlElement(name = "serial_number")
    protected String serialNumber;

    /**
     * @return host serial number
     */
    public String getSerialNumber() {
	return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
	this.serialNumber = serialNumber;
    }

    /**
     * Gets the value of the uuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets the value of the uuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUuid(String value) {
        this.uuid = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the coresCount property.
     * 
     */
    public int getCoresCount() {
        return coresCount;
    }

    /**
     * Sets the value of the coresCount property.
     * 
     */
    public void setCoresCount(int value) {
        this.coresCount = value;
    }

    /**
     * Gets the value of the activeSocketsCount property.
     * 
     */
    public int getActiveSocketsCount() {
        return activeSocketsCount;
    }

    /**
     * Sets the value of the activeSocketsCount property.
     * 
     */
    public void setActiveSocketsCount(int value) {
        this.activeSocketsCount = value;
    }

    /**
     * Gets the value of the availableSocketsCount property.
     * 
     */
    public int getAvailableSocketsCount() {
        return availableSocketsCount;
    }

    /**
     * Sets the value of the availableSocketsCount property.
     * 
     */
    public void setAvailableSocketsCount(int value) {
        this.availableSocketsCount = value;
    }

    /**
     * Gets the value of the cpuModel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCpuModel() {
        return cpuModel;
    }

    /**
     * Sets the value of the cpuModel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCpuModel(String value) {
        this.cpuModel = value;
    }

    /**
     * Gets the value of the hardwareVendor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHardwareVendor() {
        return hardwareVendor;
    }

    /**
     * Sets the value of the hardwareVendor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHardwareVendor(String value) {
        this.hardwareVendor = value;
    }

    /**
     * Gets the value of the hardwareModel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHardwareModel() {
        return hardwareModel;
    }

    /**
     * Sets the value of the hardwareModel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHardwareModel(String value) {
        this.hardwareModel = value;
    }

    /**
     * Gets the value of the connectionState property.
     * 
     * @return
     *     possible object is
     *     {@link Host.ConnectionState }
     *     
     */
    public Host.ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Sets the value of the connectionState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Host.ConnectionState }
     *     
     */
    public void setConnectionState(Host.ConnectionState value) {
        this.connectionState = value;
    }

    /**
     * Gets the value of the powerState property.
     * 
     * @return
     *     possible object is
     *     {@link Host.PowerState  }
     *     
     */
    public Host.PowerState  getPowerState() {
        return powerState;
    }

    /**
     * Sets the value of the powerState property.
     * 
     * @param value
     *     allowed object is
     *     {@link Host.PowerState }
     *     
     */
    public void setPowerState(Host.PowerState  value) {
        this.powerState = value;
    }

    /**
     * Gets the value of the virtualTechnology property.
     * 
     * @return
     *     possible object is
     *     {@link VirtualizationType }
     *     
     */
    public VirtualizationType getVirtualTechnology() {
        return virtualTechnology;
    }

    /**
     * Sets the value of the virtualTechnology property.
     * 
     * @param value
     *     allowed object is
     *     {@link VirtualizationType }
     *     
     */
    public void setVirtualTechnology(VirtualizationType value) {
        this.virtualTechnology = value;
    }

    /**
     * Gets the value of the guestLayer property.
     * 
     * &lt;p&gt;
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a &lt;CODE&gt;set&lt;/CODE&gt; method for the guestLayer property.
     * 
     * &lt;p&gt;
     * For example, to add a new item, do as follows:
     * &lt;pre&gt;
     *    getGuestLayer().add(newItem);
     * &lt;/pre&gt;
     * 
     * 
     * &lt;p&gt;
     * Objects of the following type(s) are allowed in the list
     * {@link GuestLayer }
     * 
     * 
     */
    public List<GuestLayer> getGuestLayer() {
        // Created lazily, so the getter never returns null. Calling it before sha256HashCode
        // changes the hash: a null list adds nothing, but an empty list adds the text "0".
        if (guestLayer == null) {
            guestLayer = new ArrayList<GuestLayer>();
        }
        return this.guestLayer;
    }

    /**
     * Gets the value of the groupLayer property.
     * 
     * &lt;p&gt;
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a &lt;CODE&gt;set&lt;/CODE&gt; method for the groupLayer property.
     * 
     * &lt;p&gt;
     * For example, to add a new item, do as follows:
     * &lt;pre&gt;
     *    getGroupLayer().add(newItem);
     * &lt;/pre&gt;
     * 
     * 
     * &lt;p&gt;
     * Objects of the following type(s) are allowed in the list
     * {@link GroupLayer }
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
     * Calculate hash code for the contents of the object according to SHA256
     * algorithm.
     * 
     * @return SHA256 hash code for the object
     * 
     * @throws NoSuchAlgorithmException
     */
    public BigInteger sha256HashCode() throws NoSuchAlgorithmException {

	// Only uuid, name, serialNumber, coresCount, activeSocketsCount, both states,
	// virtualTechnology, cpuModel and guest hashes feed the digest. Changes to
	// availableSocketsCount, hardwareVendor, hardwareModel or groupLayer leave the hash unchanged.
	MessageDigest algorithm = MessageDigest.getInstance("SHA-256"); //$NON-NLS-1$

	// Null fields are skipped rather than hashed as a marker. Each value is fed in the order
	// written, so reordering these updates changes every stored hash.
	if (uuid != null) {
	    algorithm.update(uuid.toString().getBytes());
	}
	if (name != null) {
	    algorithm.update(name.toString().getBytes());
	}
	if (serialNumber != null) {
	    algorithm.update(serialNumber.toString().getBytes());
	}
	// Counts are hashed as decimal text, e.g. 8 cores adds the bytes of "8". Zero is hashed as
	// "0", not skipped.
	algorithm.update(new Integer(coresCount).toString().getBytes());
	algorithm.update(new Integer(activeSocketsCount).toString().getBytes());
	if (connectionState != null) {
	    // States are hashed by their numeric code, not their name. Renumbering a code changes the
	    // hash of every host in that state.
	    algorithm.update(new Integer(connectionState.getCode()).toString().getBytes());
	}
	if (powerState != null) {
	    algorithm.update(new Integer(powerState.getCode()).toString().getBytes());
	}
	if (virtualTechnology != null) {
	    algorithm.update(virtualTechnology.getText().toString().getBytes());
	}

	if (cpuModel != null) {
	    algorithm.update(cpuModel.getBytes());
	}

	// Guest hashes are summed, so the result does not depend on the order of guests. For example,
	// hashes 5 and 7 give "12" either way. A guest whose hash is 0 leaves the sum unchanged.
	BigInteger b = new BigInteger("0"); //$NON-NLS-1$
	if (guestLayer != null) {
	    for (GuestLayer guest : guestLayer) {
		b = b.add(guest.sha256HashCode());
	    }
	    algorithm.update(b.toString().getBytes());
	}
	
	// BigInteger(byte[]) reads the 32-byte digest as signed two's complement, so the result is
	// negative whenever the first byte's top bit is set.
	return new BigInteger(algorithm.digest());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(HostLayer obj) {

	// A subclass instance on either side throws instead of comparing. A null argument throws
	// NullPointerException from obj.getClass().
	if (!this.getClass().equals(obj.getClass())) {
	    throw new IllegalArgumentException("Can't compare managed objects of different type"); //$NON-NLS-1$
	}

	int ret = CompareUtil.compare(this.getVirtualTechnology(), obj.getVirtualTechnology());
	if (ret != 0) {
	    return ret;
	}
	ret = CompareUtil.compare(this.getUuid(), obj.getUuid());
	if (ret != 0) {
	    return ret;
	}
	return 0;
    }

}
