/*
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served by any registry here): POSTs the
 * envelope's request with its SOAPAction to the service URL and parses the reply body into
 * SoapObject / SoapPrimitive values. A SOAP fault or an HTTP error throws an IOException.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // A null soapAction is sent as it is, while ksoap2 sends an empty quoted action in its
            // place.
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            Element body = null;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
                body = firstChild(firstChild(root, "Body"), null);
            } catch (Exception e) {
                // not a SOAP reply; the status below reports the failure
            }
            if (body != null && body.getLocalName().equals("Fault")) {
                Element fault = firstChild(body, "faultstring");
                // This is a plain IOException, while in ksoap2 a fault reply arrives as a
                // SoapFault, an IOException subclass that carries faultcode and faultstring.
                throw new IOException("SoapFault - " + (fault == null ? "" : fault.getTextContent()));
            }
            if (status != HttpURLConnection.HTTP_OK || body == null) {
                // This is a plain IOException, while ksoap2 throws HttpResponseException, which
                // also exposes the status code.
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = read(body);
        } finally {
            connection.disconnect();
        }
    }

    /** First child element, or the first one with this local name when a name is given. */
    private static Element firstChild(Element parent, String name) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** An element with children becomes a SoapObject, one with text a SoapPrimitive, an empty one an empty SoapObject. */
    private static Object read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                PropertyInfo info = new PropertyInfo();
                info.setName(n.getLocalName());
                info.setValue(read((Element) n));
                object.addProperty(info);
            }
        }
        String text = element.getTextContent();
        if (object.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text);
        }
        return object;
    }
}
