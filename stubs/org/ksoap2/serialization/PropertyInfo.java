// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo (ksoap2-android is not served by any
// registry). One named request parameter: its name, its value and its declared Java type.
package org.ksoap2.serialization;

public class PropertyInfo {
    private String name;
    private Object value;
    private Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // The type (String.class, Integer.TYPE, ...) is kept only for reference: a .NET service reads each
    // parameter as element text, so every value is written through toString().
    public void setType(Object type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Object getType() {
        return type;
    }
}
