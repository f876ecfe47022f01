// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo (ksoap2-android is not served by any
// registry). One named request parameter: its name and its value.
package org.ksoap2.serialization;

public class PropertyInfo {
    private String name;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // The type (String.class, Integer.TYPE, ...) is not needed: a .NET service reads each
    // parameter as element text, so every value is written through toString().
    public void setType(Object type) {
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
