package com.ibm.license.mgmt.datacollector.dto.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for cloud_layer complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="cloud_layer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="cloud_name" type="{}cloud_name"/>
 *         &lt;element name="could_vm_layer" type="{}could_vm_layer" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cloud_layer", propOrder = { "id", "cloudName", "couldVmLayer" })
public class CloudLayer {

	@XmlElement(required = true)
	protected String id;

	@XmlElement(name = "cloud_name", required = true)
	protected CloudName cloudName;

	@XmlElement(name = "could_vm_layer")
	protected List<CouldVmLayer> couldVmLayer;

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
	 * Gets the value of the cloudName property.
	 * 
	 * @return possible object is {@link CloudName }
	 * 
	 */
	public CloudName getCloudName() {
		return cloudName;
	}

	/**
	 * Sets the value of the cloudName property.
	 * 
	 * @param value
	 *            allowed object is {@link CloudName }
	 * 
	 */
	public void setCloudName(CloudName value) {
		this.cloudName = value;
	}

	/**
	 * Gets the value of the couldVmLayer property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the couldVmLayer property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCouldVmLayer().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link CouldVmLayer }
	 * 
	 * 
	 */
	public List<CouldVmLayer> getCouldVmLayer() {
		if (couldVmLayer == null) {
			couldVmLayer = new ArrayList<CouldVmLayer>();
		}
		return this.couldVmLayer;
	}

}
