package com.ibm.license.mgmt.datacollector.dto.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for group_layer complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="group_layer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="vp_count" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="group_layer_type" type="{}group_layer_type" default="Generic"/>
 *         &lt;element name="guest_layer" type="{}guest_layer" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="group_layer" type="{}group_layer" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "group_layer", propOrder = { "id", "vpCount", "name", "groupLayerType", "guestLayer", "groupLayer" })
public class GroupLayer {

	@XmlElement(required = true)
	protected String id;
	@XmlElement(name = "vp_count")
	protected int vpCount;
	protected String name;
	@XmlElement(name = "group_layer_type", defaultValue = "Generic")
	protected GroupLayerType groupLayerType;
	@XmlElement(name = "guest_layer")
	protected List<GuestLayer> guestLayer;
	@XmlElement(name = "group_layer")
	protected List<GroupLayer> groupLayer;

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
	 * Gets the value of the groupLayerType property.
	 * 
	 * @return possible object is {@link GroupLayerType }
	 * 
	 */
	public GroupLayerType getGroupLayerType() {
		return groupLayerType;
	}

	/**
	 * Sets the value of the groupLayerType property.
	 * 
	 * @param value
	 *            allowed object is {@link GroupLayerType }
	 * 
	 */
	public void setGroupLayerType(GroupLayerType value) {
		this.groupLayerType = value;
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

}
