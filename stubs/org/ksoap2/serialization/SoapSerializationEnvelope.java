// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android is not
// served by any registry). It writes the SOAP 1.1 request envelope from the output SoapObject and reads the
// reply envelope: getResponse() gives the text of the response element's first child (<Method>Result in a
// .NET asmx reply) as a SoapPrimitive; a SOAP Fault in the reply throws.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    // true: parameters are written as elements in the method's namespace, as .NET (asmx) services expect
    public boolean dotNet;
    // 110 = SOAP 1.1, the only version written
    public final int version;

    private SoapObject bodyOut;
    private SoapPrimitive bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    // The result read by the last parseResponse, or null when the reply carried none.
    public Object getResponse() {
        return bodyIn;
    }

    // The request document, e.g. for GetActiveMode with dotNet:
    // <soap:Envelope ...><soap:Body><GetActiveMode xmlns="ns"><ProdCode>1006</ProdCode>...</GetActiveMode></soap:Body></soap:Envelope>
    public String toRequestXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(ENV).append("\">");
        xml.append("<soap:Body>");
        String method = bodyOut.getName();
        if (dotNet) {
            xml.append('<').append(method).append(" xmlns=\"").append(escape(bodyOut.getNamespace())).append("\">");
        } else {
            method = "n0:" + method;
            xml.append('<').append(method).append(" xmlns:n0=\"").append(escape(bodyOut.getNamespace())).append("\">");
        }
        for (PropertyInfo property : bodyOut.getProperties()) {
            // with dotNet the parameters inherit the default namespace; otherwise they are unqualified
            Object value = property.getValue();
            if (value == null) {
                xml.append('<').append(property.getName()).append(" xsi:nil=\"true\" />");
            } else {
                xml.append('<').append(property.getName()).append('>').append(escape(value.toString()))
                        .append("</").append(property.getName()).append('>');
            }
        }
        xml.append("</").append(method).append('>');
        xml.append("</soap:Body>");
        xml.append("</soap:Envelope>");
        return xml.toString();
    }

    // Reads a reply envelope. Throws IOException on a SOAP Fault or a document that is not a SOAP envelope.
    public void parseResponse(InputStream in) throws IOException {
        bodyIn = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            // find <Body>
            int event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT
                    && !(event == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && ENV.equals(parser.getNamespace()))) {
                event = parser.next();
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Not a SOAP 1.1 envelope");
            }
            // the first element in the body: the method's response or a Fault
            if (nextChild(parser)) {
                if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                    throw readFault(parser);
                }
                // its first child holds the result, e.g. <GetActiveModeResult>
                if (nextChild(parser)) {
                    String text = "true".equals(parser.getAttributeValue(XSI, "nil")) ? null : parser.nextText();
                    bodyIn = new SoapPrimitive(text);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
        }
    }

    // Moves to the next child element of the current element; false when the current element ends first.
    private static boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return false;
            }
            event = parser.next();
        }
        return false;
    }

    // Reads <faultcode> and <faultstring> of a Fault element into the exception's message.
    private static IOException readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        String code = "";
        String message = "";
        while (nextChild(parser)) {
            if ("faultcode".equals(parser.getName())) {
                code = parser.nextText();
            } else if ("faultstring".equals(parser.getName())) {
                message = parser.nextText();
            } else {
                skip(parser);
            }
        }
        return new IOException("SOAP Fault " + code + ": " + message);
    }

    // Skips the current element with everything inside it.
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            event = parser.next();
        }
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
