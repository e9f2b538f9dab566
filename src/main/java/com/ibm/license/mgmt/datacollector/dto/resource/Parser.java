/*
 * Converts CapacityReport objects to and from XML with JAXB. Marshalling writes indented XML to
 * the caller's stream. Unmarshalling reads through a StAX reader with external entities and DTDs
 * turned off, and it can stop at the first validation event. Each call builds its own JAXBContext,
 * so calls share no state, and the streams are neither opened nor closed here.
 */
package com.ibm.license.mgmt.datacollector.dto.resource;

import com.ibm.license.mgmt.datacollector.dto.model.CapacityReport;
import com.ibm.license.mgmt.copyright.Copyright;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Parser {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	public void marshallCapacityReport(CapacityReport capacityReport, OutputStream outputStream)
			throws JAXBException {

		JAXBContext context = JAXBContext.newInstance(CapacityReport.class);

		Marshaller m = context.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

		m.marshal(capacityReport, outputStream);
	}

	public CapacityReport unmarshallCapacityReport(InputStream inputStream, boolean validateWithSchema)
			throws JAXBException {

		JAXBContext context = JAXBContext.newInstance(CapacityReport.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		if(validateWithSchema)
			unmarshaller.setEventHandler(new ValidationEventHandler() {
				public boolean handleEvent(ValidationEvent event) {
					// Returning false makes unmarshal abort on any validation event, warnings
					// included, and throw. Without this handler, the default one carries on past
					// warnings and recoverable errors.
					return false;
				}
			});

		// external entities and DTDs are not resolved in incoming reports
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		XMLStreamReader reader;
		try {
			reader = inputFactory.createXMLStreamReader(inputStream);
		} catch (XMLStreamException e) {
			// Wrapping means callers handle only JAXBException from this method.
			throw new JAXBException(e);
		}
		// The cast throws ClassCastException if the root element maps to some other bound type.
		CapacityReport capacityReport = (CapacityReport) unmarshaller.unmarshal(reader);

		return capacityReport;
	}

}
