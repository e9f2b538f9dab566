/*
 * Converts a CapacityReport to and from XML with JAXB. Marshalling writes indented XML to the
 * caller's stream. Unmarshalling reads the stream through a namespace-aware SAX reader with
 * external entities and external DTD loading switched off, can stop at the first validation event,
 * and casts the root to CapacityReport. The class holds no state, so each call builds its own
 * JAXBContext.
 */
package com.ibm.ilmt.core.datacollector.dto.resource;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.core.datacollector.dto.model.CapacityReport;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Parser {

    static final String COPYRIGHT = Copyright.COPYRIGHT;

    public Parser() {
    }

    public void marshallCapacityReport(CapacityReport capacityReport,
            OutputStream outputStream) throws JAXBException {
        // A new context is built on each call; none is cached between calls.
        JAXBContext context = JAXBContext.newInstance(CapacityReport.class);
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        m.marshal(capacityReport, outputStream);
    }

    public CapacityReport unmarshallCapacityReport(InputStream inputStream,
            boolean validateWithSchema) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(CapacityReport.class);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // When true, the handler returns false, which makes unmarshal stop at the first validation
        // event and throw. When false, the unmarshaller's default event handling applies.
        if (validateWithSchema) {
            unmarshaller.setEventHandler(new ValidationEventHandler() {
                @Override
                public boolean handleEvent(ValidationEvent event) {
                    // abort unmarshalling on the first validation event
                    return false;
                }
            });
        }
        // parse through a reader that does not resolve external entities
        SAXSource source;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness lets JAXB match namespaced elements and attributes to the mapped
            // classes.
            spf.setNamespaceAware(true);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            source = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(inputStream));
        } catch (ParserConfigurationException e) {
            throw new JAXBException(e);
        } catch (SAXException e) {
            throw new JAXBException(e);
        }
        // The cast throws ClassCastException if the document's root maps to a class other than
        // CapacityReport.
        CapacityReport capacityReport = (CapacityReport)unmarshaller
                .unmarshal(source);
        return capacityReport;
    }

}
