/*
 * Pulls selected private properties out of a cluster resource's SOAP XML as the SAX parser streams
 * it, building on the envelope handling it extends. Starting the properties element inside the
 * class tag switches on capture. Text of each child element is then collected into a buffer, and
 * the buffer is reset whenever a new child starts. When a child ends, its text is stored in props
 * only if its name is one kept for the resource type given to the constructor.
 */
package com.ibm.license.mgmt.vmmanager.hyperv.parser.handlers;

import com.ibm.license.mgmt.copyright.Copyright;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.MSCluster_Resource;
import com.ibm.license.mgmt.vmmanager.hyperv.cim.ObjectType;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClusterResourceHandler extends SOAPEnvelopeHandler
{
    static final String COPYRIGHT = Copyright.COPYRIGHT;
    /**
     * True from the start of the properties element until it closes, and only when that element
     * opened inside the class tag.
     */
    private boolean isPrivateProperty;
    private String clusterResourceType;
    /**
     * Text of the current private property child, replaced at each child start.
     */
    private StringBuffer propertyValue = new StringBuffer();


    public ClusterResourceHandler(ObjectType objType, String clusterResourceType)
    {
        super(objType);
        this.clusterResourceType = clusterResourceType;
    }    
    

    public void characters(char ch[], int start, int length) throws SAXException
    {
        // While capturing, text goes only to this buffer, so the superclass never sees it.
        if(isPrivateProperty)
        {
                propertyValue.append(ch, start, length);            
        }
        else super.characters(ch, start, length);
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        if(insideClassTag == false) {
            return;
        }
        else if (localName.equals(MSCluster_Resource.CL_RES_PROPERTIES.toString()))
        {
            // Checked before the capture branch, so the container's own end tag is not stored as a
            // property.
            isPrivateProperty = false;
        }
        else if(isPrivateProperty)
        { 
                    // only selected private properties are kept, depending on the resource type
                    if(clusterResourceType.equals("Network Name"))
                    {
                            if (localName.equals("Name") || localName.equals("ObjectGUID"))
                            {
                                    props.setProperty(localName, propertyValue.toString());
                            }
                    }
                    else if(clusterResourceType.equals("Virtual Machine"))
                    {
                            if(localName.equals("VmID"))
                            {
                                    props.setProperty(localName, propertyValue.toString());                                       
                            }
                    }
        }
    }    
        


    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
        if (insideClassTag == true
                && localName.equals(MSCluster_Resource.CL_RES_PROPERTIES.toString()))
        { 
            isPrivateProperty = true;
        }
        else if(isPrivateProperty)
        {
            // A fresh buffer per child keeps each stored value to that child's own text.
            propertyValue = new StringBuffer();
            
        }
    }
    
}
