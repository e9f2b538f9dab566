/*
 * Base for SAX content handlers that parse one XML stream. init creates a Xerces SAX reader by
 * class name, turns namespace processing on and DTD validation off, and registers the subclass
 * itself as DTD, error and content handler. It then parses synchronously, so every subclass
 * callback has run by the time init returns. Each failure is logged and rethrown to the caller.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.io.InputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Extending DefaultHandler means subclasses only override the callbacks they need; every other
 * event is ignored.
 */
public abstract class AbstractSaxParser extends DefaultHandler implements ContentHandler {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";

	protected static final String VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";

	protected static final String SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";

	protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";

	protected static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

	protected static final boolean DEFAULT_NAMESPACES = true;

	protected static final boolean DEFAULT_VALIDATION = false;

	/**
	 * Despite its name, init also runs the whole parse, so results are read from the subclass only
	 * after it returns. The stream is not closed here.
	 */
	public void init(InputStream toParse) throws Exception {
		XMLReader parser = null;

		boolean namespaces       = DEFAULT_NAMESPACES;
		boolean validation       = DEFAULT_VALIDATION;

		try {
			// The reader is requested by class name, so Xerces must be on the classpath or this
			// throws.
			parser = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
		} catch (Exception e) {
			LT.error("Unable to instantiate parser (" + DEFAULT_PARSER_NAME + ")");
			LT.error("AbstractSaxParser::init", e);
			throw e;
		}

		try {
			// With namespaces on, SAX fills the localName argument, which subclasses match element
			// names against.
			parser.setFeature(NAMESPACES_FEATURE_ID, namespaces);
		} catch (SAXException e) {
			LT.error("warning: Parser does not support feature (" + NAMESPACES_FEATURE_ID + ")");
			throw e;
		}

		try {
			parser.setFeature(VALIDATION_FEATURE_ID, validation);
		} catch (SAXException e) {
			LT.error("warning: Parser does not support feature (" + VALIDATION_FEATURE_ID + ")");
			throw e;
		}

		// do not resolve external entities or load external DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Registering this object before parse sends every event to the subclass overrides.
		parser.setDTDHandler(this);
		parser.setErrorHandler(this);
		parser.setContentHandler(this);

		try {
			LT.debug("Parsing: " + toParse);
			// A SAXParseException (malformed document) is rethrown unchanged by the first catch.
			parser.parse(new InputSource(toParse));
		} catch (SAXParseException e) {
			LT.warning("Parse error occurred - " + e.getMessage());
			LT.debug("AbstractSaxParser::parse", e);
			throw e;
		} catch (Exception e) {
			LT.warning("Parse error occurred - " + e.getMessage());
			// A SAXException that wraps another exception is unwrapped, so the caller receives the
			// underlying cause instead of the wrapper.
			if (e instanceof SAXException && ((SAXException) e).getException() != null) {
				e = ((SAXException) e).getException();
			} 
			LT.debug("Parse error occurred - " + e.getMessage());
			LT.debug("AbstractSaxParser", e);
			throw e;
		}
	}


}
