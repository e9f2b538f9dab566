/*
 * SAX handler that turns a hardware scan XML document into an HwResultInfo. level tracks depth: 0
 * outside, 1 inside Hardware, 2 inside a group, 3 inside an attribute element. A known group is
 * pushed as its typed object, and a supported attribute is pushed as a SimpleElement that gathers
 * text. When an attribute element ends, its SimpleElement is popped and its value stored into the
 * group below it. When a group ends, the group is popped and handed to hwResult. Unknown groups
 * and attributes are remembered by name and never pushed, so pushes and pops stay paired. Use one
 * instance per document: construct it, call init, then call getHwResult.
 */
package com.ibm.ilmt.core.etl.core.actions.hwscan.utils.parser;

import com.ibm.ilmt.common.util.copyright.Copyright;
import com.ibm.ilmt.common.util.logging.LT;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HwScanSaxParser extends AbstractSaxParser {

	static final String COPYRIGHT = Copyright.COPYRIGHT;

	/**
	 * Created once in the constructor, so parsing a second document with the same instance would
	 * add to the same result.
	 */
	private HwResultInfo hwResult = null; 
	private Stack <HwScanXmlElement> stack;
	/**
	 * True only from the start tag of a supported attribute until the next start or end event, so
	 * text between elements is never captured.
	 */
	private boolean isStackReadyForText;

	private String unsupportedGroupStarted = null;
	private String unsupportedAttributeStarted = null;
	private short level = 0;

	public HwScanSaxParser() {
		super();

		hwResult = new HwResultInfo();
		stack    = new Stack<HwScanXmlElement>();

	}

	public HwResultInfo getHwResult() {
		return hwResult;
	}

	@Override
	public void startElement(String uri, String localName, String qname,
			Attributes attributes) throws SAXException {
		isStackReadyForText = false;

		// Elements outside Hardware leave the level unchanged and are ignored.
		if (level == 0 && localName.equals("Hardware")) {
			LT.debug("HwScanSaxParser", "startElement", "Parsing Hardware...");
			++level;
		} else if (level == 1) { // another group
			if (localName.equals("ComponentID")) {
				LT.debug("HwScanSaxParser", "startElement", "Parsing ComponentID group...");
				stack.push(new ComponentID());
			} else if (localName.equals("PhysicalProcessor")) {
				LT.debug("HwScanSaxParser", "startElement", "Parsing PhysicalProcessor group...");
				stack.push(new PhysicalProcessor());
			} else if (localName.equals("Lpar")) {
				LT.debug("HwScanSaxParser", "startElement", "Parsing Lpar group...");
				stack.push(new Lpar());
			} else if (localName.equals("OperatingSystem")) {
				LT.debug("HwScanSaxParser", "startElement", "Parsing OperatingSystem group...");
				stack.push(new OperatingSystem());
			} else if (localName.equals("VirtualMachine")) {	
				LT.debug("HwScanSaxParser", "startElement", "Parsing VirtualMachine group...");
				stack.push(new VirtualMachine());
			} else if (localName.equals("VirtualLayer")) {
				LT.debug("HwScanSaxParser", "startElement", "Parsing VirtualLayer group...");
				stack.push(new VirtualLayer());
			} else if (localName.equals("VirtualMachineGuest")) {
				LT.debug("HwScanSaxParser", "startElement", "Parsing VirtualMachineGuest group...");
				stack.push(new VirtualMachineGuest());
			} else if (localName.equals("LogicalDomains")) {
				LT.debug("HwScanSaxParser", "startElement", "Parsing LogicalDomains group...");
				stack.push(new LogicalDomain());
			}  else {
				// The level is still raised for an unknown group, so its end tag is found at level
				// 2 and clears this name.
				unsupportedGroupStarted = localName;
			}

			++level;
		} else if (level == 2) {
			// An attribute element is pushed only inside a known group that reports the name as
			// supported; otherwise its name is recorded so the matching end tag can clear it.
			if (unsupportedGroupStarted == null                             // verify we're not in an unsupported group
					&& !stack.isEmpty()                                     // verify we're not reach outside of stack bounds
					&& stack.peek().isAttributeSupported(localName))        // verify element is supported    
			{
				stack.push(new SimpleElement(localName));
				isStackReadyForText = true;
			} else {
				unsupportedAttributeStarted = localName;
			}

			++level;
		} // level == 2	

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
	throws SAXException {
		isStackReadyForText = false;
		HwScanXmlElement element = null;
		// A pop happens only when the closing tag belongs to something pushed: a known group at
		// level 2 or a supported attribute at level 3.
		if (level > 1                              // if level is 0/1 no elements to stack
				&& unsupportedGroupStarted == null         // level 2 in no supported group so no stack elements
				&& unsupportedAttributeStarted == null) {  // if attribute is not supported we do not put it on the stack
			element = stack.pop();
		}

		// Closing Hardware returns to level 0 with nothing to store.
		if (level == 1 && localName.equals("Hardware")) {
			--level;
			return;
		}

		if (level == 2) {
			// The popped element is the group object pushed by the matching start tag, so each
			// cast agrees with the element name.
			if (localName.equals("ComponentID")) {
				hwResult.setComponentID((ComponentID) element);
			} else if (localName.equals("PhysicalProcessor")) {
				hwResult.addPhysicalProcessor((PhysicalProcessor) element);
			} else if (localName.equals("Lpar")) {
				hwResult.setLpar((Lpar) element);
			} else if (localName.equals("OperatingSystem")) {
				hwResult.setOperatingSystem((OperatingSystem) element);
			} else if (localName.equals("VirtualMachine")) {
				hwResult.addVirtualMachine((VirtualMachine) element);
			} else if (localName.equals("VirtualLayer")) {
				hwResult.addVirtualLayer((VirtualLayer) element);	
			} else if (localName.equals("VirtualMachineGuest")) {
				hwResult.setVirtualMachineGuest((VirtualMachineGuest) element);	
			} else if (localName.equals("LogicalDomains")) {
				// Note that a LogicalDomains element holds a single LogicalDomain object.
				if (hwResult.addLogicalDomain((LogicalDomain) element) == false) { 
					LT.debug("endElement", String.format("LDOM: %s (%s)is inactive, rejecting",((LogicalDomain) element).getName(),((LogicalDomain) element).getHostId()));
				}	
			} else if (   localName.equals(unsupportedGroupStarted)) {
				unsupportedGroupStarted = null;
			}
			--level;
			return;
		} 

		if (level == 3) {
			if (unsupportedGroupStarted == null              // verify we're not in an unsupported group
					&& !stack.isEmpty()                          // verify we're not reach outside of stack bounds
					&& stack.peek().isAttributeSupported(localName)) // verify element is supported
			{
				// The popped SimpleElement holds the text, and its group is now on top of the
				// stack. For example, <Model>9117</Model> stores Model=9117, and an empty <Model/>
				// stores "".
				SimpleElement simpleElement = (SimpleElement) element;

				stack.peek().putAttribute(simpleElement.getName(), (simpleElement.getValue() != null) ? simpleElement.getValue() : ""); 
			} else if(localName.equals(unsupportedAttributeStarted)) {
				unsupportedAttributeStarted = null;
			}

			--level;
			return;
		}
	}

	@Override
	public void characters(char[] data, int start, int length) throws SAXException {

		// Text outside a supported attribute element, such as indentation whitespace, is dropped.
		if (isStackReadyForText) {
			SimpleElement element = (SimpleElement) stack.peek();

			StringBuffer buffer = new StringBuffer();
			// need to append in case value returned in chunks (multiple characters())
			if (element.getValue() != null) {
				buffer.append(element.getValue());
			}
			buffer.append(data, start, length);
			element.setValue(buffer.toString());
		}

	}

}
