/*
 * Parses a SOAP envelope into one Properties per enclosed object, and also tracks the
 * enumeration's paging state. An element named after the class, XmlFragment or IdentifyResponse
 * opens a fresh props object. Events inside that element go to the parent's attribute capture, and
 * its end tag appends props to parsedAttributes. Outside such an element, the text of
 * EnumerationContext is buffered, and an EndOfSequence tag marks the enumeration as ended.
 */
package com.ibm.license.mgmt.vmmanager.hyperv.parser.handlers;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.ObjectType;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SOAPEnvelopeHandler extends AttributeHandler
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;

    private static final String TAG_XML_FRAGMENT = "XmlFragment";
    private static final String TAG_IDENTIFY_RESPONSE = "IdentifyResponse";

    protected boolean           insideClassTag;
    private String              className;
    
    private static final String TAG_ENUMERATION_CONTEXT = "EnumerationContext";
    private static final String TAG_END_OF_SEQUENCE = "EndOfSequence";
    private boolean             insideEnumContext;
    private StringBuffer        enumerationContext;
    /**
     * Set once an EndOfSequence start tag is seen and never cleared, so it stays true for the rest
     * of this handler's lifetime.
     */
    private boolean             isEnded;

    public SOAPEnvelopeHandler(final ObjectType objType)
    {
        super(objType);
        this.className = objType.getClassName();
        isEnded = false;
    }
    
    public void characters(char ch[], int start, int length) throws SAXException
    {
        if(insideClassTag) {
            super.characters(ch, start, length);
        } else if (insideEnumContext) {
            enumerationContext.append(ch, start, length);
        }
    }
    

    
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (isClassNameEvent(localName)) {
            insideClassTag = false;
            // The object is appended even if none of its listed attributes appeared, giving an
            // empty Properties for that object.
            parsedAttributes.add(props);
            props = null;
        } else if (insideClassTag) {
            super.endElement(uri, localName, qName);
        } else if (localName.equalsIgnoreCase(TAG_ENUMERATION_CONTEXT)) {
            insideEnumContext = false;
        }
    }
    

    
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (isClassNameEvent(localName)) {
            insideClassTag = true;
            props = new Properties();
        } else if (insideClassTag) {
            super.startElement(uri, localName, qName, attributes);
        } else if (localName.equalsIgnoreCase(TAG_ENUMERATION_CONTEXT)) {
            insideEnumContext = true;
            enumerationContext = new StringBuffer();
        } else if (localName.equalsIgnoreCase(TAG_END_OF_SEQUENCE)) {
            isEnded = true;
        }
    }
    
    
    // tags that enclose one parsed object
    private boolean isClassNameEvent(String tagName) {
        // Matching ignores case, so for example xmlfragment or IDENTIFYRESPONSE also opens an
        // object.
        return (tagName.equalsIgnoreCase(this.className) || 
            tagName.equalsIgnoreCase(TAG_XML_FRAGMENT) || 
            (tagName.equalsIgnoreCase(TAG_IDENTIFY_RESPONSE)));

    }
    
    
    public String getEnumerationContext() {
        if (enumerationContext != null) {
            return enumerationContext.toString();
        }
        return null;
    }
    
    
    /**
     * After clearing, getEnumerationContext returns null until a later EnumerationContext start
     * tag creates a new buffer.
     */
    public void resetEnumerationContext() {
        enumerationContext = null;
    }
    
    
    public boolean isEnded() {
        return isEnded;
    }
    
}
