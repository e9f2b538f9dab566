package com.ibm.ilmt.core.datacollector.dto.model;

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

	public BigInteger sha256HashCode() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA256");
		if (id != null) {
			md.update(id.toString().getBytes());
		}
		if (name != null) {
			md.update(name.toString().getBytes());
		}

		BigInteger sum = new BigInteger("0");
		if (hostLayer != null) {
			for (HostLayer obj : hostLayer) {
				sum = sum.add(obj.sha256HashCode());
			}
			md.update(sum.toString().getBytes());
		}

		return new BigInteger(md.digest());
	}

	@Override
	public int compareTo(ClusterLayer ref) {
		if (!getClass().equals(ref.getClass())) {
			throw new IllegalArgumentException("Can't compare managed objects of different type");
		}

		String thisid = getId();
		String refid = ref.getId();

		int ret = CompareUtil.compare(thisid, refid);
		if (ret != 0) {
			return ret;
		}


		String thisname = getName();
		String refname = ref.getName();

		ret = CompareUtil.compare(thisname, refname);
		if (ret != 0) {
			return ret;
		}



		return 0;
	}
}
