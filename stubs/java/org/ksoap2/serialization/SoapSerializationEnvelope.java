/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by any registry here):
 * holds the outgoing operation and the parsed reply body for HttpTransportSE.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;

    /** With dotNet set the parameters are written in the operation's namespace. */
    public boolean dotNet;
    /** The request operation, as set by setOutputSoapObject. */
    public Object bodyOut;
    /** The first element of the reply body, filled in by the transport. */
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The single child of the reply's response element: null when it has none, a Vector of all
     * children when it has several.
     */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all.isEmpty() ? null : all;
    }

    /** Writes the request envelope: the operation element with one child per property. */
    public String writeRequest() {
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<v:Header /><v:Body>");
        xml.append('<').append(op.name).append(" xmlns=\"").append(escape(op.namespace)).append("\">");
        for (PropertyInfo info : op.properties) {
            xml.append('<').append(info.name).append(dotNet ? "" : " xmlns=\"\"");
            if (info.value == null) {
                xml.append(" i:null=\"true\" />");
            } else {
                String type = info.value instanceof Integer ? "int" : info.value instanceof Long ? "long" : "string";
                xml.append(" i:type=\"d:").append(type).append("\">").append(escape(info.value.toString()))
                        .append("</").append(info.name).append('>');
            }
        }
        return xml.append("</").append(op.name).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
