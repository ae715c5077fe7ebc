/*
 * Collects one map per XML element, in document order, as a SAX parser reports start tags; end
 * tags and text are ignored, so the list is flat and nesting is lost.
 */
package com.weldania.android.nml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** 解析XML：每個元素一個 Map，"localName" 為元素名稱，其餘為元素的屬性 */
public class XMLProduct extends DefaultHandler {
	private ArrayList<Map<String, String>> array = new ArrayList<Map<String, String>>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		Map<String, String> map = new HashMap<String, String>();
		// Attributes are put after the name, so an attribute called localName would replace it.
		map.put("localName", localName);
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.getLocalName(i), attributes.getValue(i));
		}
		array.add(map);
	}

	public ArrayList<Map<String, String>> getArray() {
		return array;
	}
}
