/*
 * Host stand-in: android.util.Xml.parse under Robolectric, whose native expat parser does not load
 * there. It hands on to the JDK's namespace-aware SAX parser.
 */
package stubs;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
			throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
