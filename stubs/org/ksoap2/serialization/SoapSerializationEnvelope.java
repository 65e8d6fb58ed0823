// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, written for this
// project: writes the request as SOAP 1.1 text and reads the reply body with the JDK's DOM parser.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** When set, the parameters are written in the operation's namespace, as .NET expects. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply (the <OpResult> of .NET's <OpResponse>), or null. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	/** The request envelope as XML text. */
	public String toXml() {
		SoapObject op = (SoapObject) bodyOut;
		String p = dotNet ? "" : "n0:";
		// No Header element is written, unlike ksoap2, which always writes an empty one before the
		// Body.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
				.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV)
				.append("\"><soap:Body><").append(p).append(op.getName())
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(op.getNamespace())).append("\">");
		for (int i = 0; i < op.getPropertyCount(); i++) {
			PropertyInfo pi = op.getPropertyInfo(i);
			if (pi.value == null)
				sb.append('<').append(pi.name).append(" xsi:nil=\"true\" />");
			else
				sb.append('<').append(pi.name).append('>').append(escape(pi.value.toString()))
						.append("</").append(pi.name).append('>');
		}
		return sb.append("</").append(p).append(op.getName()).append("></soap:Body></soap:Envelope>").toString();
	}

	/** Reads a reply envelope into bodyIn: a SoapObject, or a SoapFault that is also thrown. */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler()); // throws on errors instead of printing them
			body = child(db.parse(in).getDocumentElement(), "Body");
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e, e);
		}
		Element first = body == null ? null : child(body, null);
		if (first == null)
			throw new IOException("SOAP reply without a body element");
		if ("Fault".equals(first.getLocalName())) {
			Element code = child(first, "faultcode"), text = child(first, "faultstring");
			SoapFault fault = new SoapFault(code == null ? null : code.getTextContent(),
					text == null ? null : text.getTextContent());
			bodyIn = fault;
			throw fault;
		}
		bodyIn = child(first, null) == null ? new SoapObject(first.getNamespaceURI(), first.getLocalName()) : read(first);
	}

	private static Object read(Element e) {
		if (child(e, null) == null)
			return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyInfo pi = new PropertyInfo();
				pi.setName(n.getLocalName());
				pi.setValue(read((Element) n));
				so.addProperty(pi);
			}
		}
		return so;
	}

	/** The first child element with the given local name (any name when null). */
	private static Element child(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
