// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive (ksoap2-android is not served by any
// registry). A simple result value: toString() gives the element's text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
