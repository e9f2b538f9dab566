package com.ibm.license.mgmt.datacollector.dto.model;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the model package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _CapacityReport_QNAME = new QName("",
			"capacity_report");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.ibm.license.mgmt.datacollector.dto.model
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link HostLayer }
	 * 
	 */
	public HostLayer createHostLayer() {
		return new HostLayer();
	}

	/**
	 * Create an instance of {@link GroupLayer }
	 * 
	 */
	public GroupLayer createGroupLayer() {
		return new GroupLayer();
	}

	/**
	 * Create an instance of {@link GuestLayer }
	 * 
	 */
	public GuestLayer createGuestLayer() {
		return new GuestLayer();
	}

	/**
	 * Create an instance of {@link CapacityReport }
	 * 
	 */
	public CapacityReport createCapacityReport() {
		return new CapacityReport();
	}

	/**
	 * Create an instance of {@link CouldVmLayer }
	 * 
	 */
	public CouldVmLayer createCouldVmLayer() {
		return new CouldVmLayer();
	}

	/**
	 * Create an instance of {@link ClusterLayer }
	 * 
	 */
	public ClusterLayer createClusterLayer() {
		return new ClusterLayer();
	}

	/**
	 * Create an instance of {@link CloudLayer }
	 * 
	 */
	public CloudLayer createCloudLayer() {
		return new CloudLayer();
	}

	/**
	 * Create an instance of {@link Resource }
	 * 
	 */
	public Resource createResource() {
		return new Resource();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Object }
	 * {@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "capacity_report")
	public JAXBElement<Object> createCapacityReport(Object value) {
		return new JAXBElement<Object>(_CapacityReport_QNAME, Object.class,
				null, value);
	}

}
