/*
 * Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served by any registry here): a reply element
 * that holds text; toString() is that text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        // namespace and name are dropped here, while ksoap2's SoapPrimitive keeps them for
        // getNamespace and getName.
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
