// Stand-in for ksoap2's SoapObject (no registry here serves ksoap2): an element with a namespace,
// a name and named properties in their order, each a text value or a nested SoapObject.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public String getNamespace() { return namespace; }

    public String getName() { return name; }

    public int getPropertyCount() { return propertyValues.size(); }

    public String getPropertyName(int index) { return propertyNames.get(index); }

    public Object getProperty(int index) { return propertyValues.get(index); }

    /** The first property of that name, or null. */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        return index < 0 ? null : propertyValues.get(index);
    }
}
