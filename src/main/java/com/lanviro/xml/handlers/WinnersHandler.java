package com.lanviro.xml.handlers;

import com.lanviro.xml.models.WinnersModel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds winner records into the static list data, which callers read after
 * parsing.
 */
public class WinnersHandler extends DefaultHandler {

	public static ArrayList<WinnersModel> data = null;
	
	String elementValue = null;
	/**
	 * Set on each start tag and cleared on each end tag, so only the text inside an element is
	 * gathered in elementValue.
	 */
	Boolean elementOn = false;

	WinnersModel currentModel = null;
	
	@Override
	public void startElement(String uri, String localName,
        String qName, Attributes attributes) throws SAXException {

		elementOn = true;
		elementValue = "";
		
		// The error model is created but never added to data, so an error document leaves data
		// empty.
		if (localName.equals("error")) {
			data = new ArrayList<WinnersModel>();
			currentModel = new WinnersModel();
			currentModel.setInstrumentFullName("There's been an error");
		}
		
		if (localName.equals("data")) {
            // Each data element replaces the whole list, so earlier records are dropped.
            data = new ArrayList<WinnersModel>();
        } else if (localName.equals("record")) {
            currentModel = new WinnersModel();
        }
        
	}
	
	@Override
	public void endElement(String uri, String localName,
        String qName) throws SAXException {
		
		elementOn = false;
		
		// Tag names match case-insensitively; a field outside a record hits a null currentModel.
		if (localName.equalsIgnoreCase("Ticker"))
			currentModel.setTicker(elementValue);
        else if (localName.equalsIgnoreCase("InstrumentFullName"))
        	currentModel.setInstrumentFullName(elementValue);
        else if (localName.equalsIgnoreCase("Price"))
        	currentModel.setPrice(elementValue);
        else if (localName.equalsIgnoreCase("PctMovement"))
        	currentModel.setPctMovement(elementValue);
        else if (localName.equalsIgnoreCase("Movement"))
        	currentModel.setMovement(elementValue);
		else if (localName.equalsIgnoreCase("record")) { 
        	/** Add record to list*/
			data.add(currentModel);
			currentModel = null;
		}
    }
	
	@Override
	public void characters(char[] ch, int start, int length)
        throws SAXException {

        // The chunks are joined, so text the parser splits across several calls is kept whole.
        if (elementOn) {
            elementValue += new String(ch, start, length);
        }

    }

}
