/* Stand-in for the ksoap2 SoapObject (repackaged, member names as the app calls them): a named XML element
 * in a namespace with an ordered list of named properties; nested SoapObjects stand for child elements. */
package org.repackage.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property (a child element) with this name and value. */
    public SoapObject b(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** The value of the index-th property: its text (a String), a SoapObject, or null for a nil element. */
    public Object getProperty(int index) {
        return values.get(index);
    }
}
