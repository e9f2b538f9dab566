/*
 * Collects the text of XML elements whose local names are in the object type's attribute set, and
 * stores each as a name/value pair in the shared props object. Subclasses must create props before
 * a listed element closes, and must move finished objects into parsedAttributes.
 */
package com.ibm.license.mgmt.vmmanager.hyperv.parser.handlers;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.ObjectType;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttributeHandler extends DefaultHandler
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    protected Properties            props;
    /**
     * Only subclasses fill this list; this class writes into props but never adds props here.
     */
    protected List<Properties>      parsedAttributes      = new LinkedList<Properties>();

    private Set<String>             attributesToParse;
    private String                  currentAttribute;
    private StringBuffer            currentCharacters;

    public AttributeHandler(ObjectType objType)
    {
        attributesToParse = objType.getClassAttributes();
    }

    /**
     * SAX may split one text node across several calls, so the chunks are appended until the
     * element ends.
     */
    public void characters(char ch[], int start, int length) throws SAXException
    {
        if (currentAttribute != null) {
            currentCharacters.append(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // The first end tag after a match, whatever its name, stores the buffered text and clears
        // the capture.
        if (currentAttribute != null) {
            props.setProperty(currentAttribute, currentCharacters.toString());
            currentAttribute = null;
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (attributesToParse.contains(localName)) {
            currentAttribute = localName;
            currentCharacters = new StringBuffer();                
        }
    }

    public List<Properties> getParsedAttributes()
    {
        return parsedAttributes;
    }
}
