// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (ksoap2-android is not served by any
// registry). The request of one web method: its namespace, its name and its parameters in call order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public List<PropertyInfo> getProperties() {
        return properties;
    }
}
