/*
 * Part of a small SOAP 1.1 client that replaces ksoap2 (not served by the registry): an element
 * with named properties (a String or a nested SoapObject each) and attributes.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();
    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** Adds the attribute only when it has a value. */
    public void addAttributeIfValue(String name, Object value) {
        if (value != null) {
            attributes.put(name, value);
        }
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** The first property of that name as text; a RuntimeException when there is none. */
    public String getPropertyAsString(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(propertyValues.get(i));
    }
}
