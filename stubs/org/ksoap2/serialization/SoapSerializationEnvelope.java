// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes bodyOut (a SoapObject) as a SOAP
// 1.1 envelope and reads the answer's body element back into bodyIn as a SoapObject.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** .NET services: the method element sets the default namespace, which its children share. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The answer's value: its only property, a list of them, or null when it has none. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		List<Object> values = ((SoapObject) bodyIn).values;
		if (values.isEmpty()) {
			return null;
		}
		// When there are several properties, an ArrayList comes back here, where ksoap2 gives a
		// Vector.
		return values.size() == 1 ? values.get(0) : new ArrayList<Object>(values);
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The version field is ignored and the SOAP 1.1 namespace is always written, where ksoap2
		// chooses the namespace by version.
		sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:v=\"").append(ENV).append("\">")
				.append("<v:Header /><v:Body>");
		SoapObject body = (SoapObject) bodyOut;
		String tag = dotNet ? body.name : "n0:" + body.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(body.namespace)).append("\">");
		writeProperties(sb, body);
		sb.append("</").append(tag).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.names.size(); i++) {
			String name = object.names.get(i);
			Object value = object.values.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\" />");
				continue;
			}
			sb.append('<').append(name).append('>');
			if (value instanceof SoapObject) {
				writeProperties(sb, (SoapObject) value);
			} else {
				sb.append(escape(value.toString()));
			}
			sb.append("</").append(name).append('>');
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads an answer envelope into bodyIn; a SOAP fault becomes an IOException. */
	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("not a SOAP envelope: " + e.getMessage(), e);
		}
		NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
		Element answer = bodies.getLength() == 0 ? null : firstElement(bodies.item(0));
		if (answer == null) {
			throw new IOException("SOAP envelope without a body");
		}
		// ksoap2 instead keeps the fault in bodyIn and throws it as a SoapFault from getResponse.
		if ("Fault".equals(answer.getLocalName())) {
			NodeList text = answer.getElementsByTagName("faultstring");
			throw new IOException("SOAP fault: " + (text.getLength() > 0 ? text.item(0).getTextContent() : ""));
		}
		bodyIn = read(answer);
	}

	private static SoapObject read(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element) n;
				// Text values stay plain Strings, where ksoap2 gives SoapPrimitive objects.
				object.addProperty(child.getLocalName(), firstElement(child) != null ? read(child) : child.getTextContent());
			}
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
