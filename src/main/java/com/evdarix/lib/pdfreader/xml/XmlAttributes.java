package com.evdarix.lib.pdfreader.xml;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The attributes of an {@link XmlElement}, by name, in document order.
 */
public class XmlAttributes extends LinkedHashMap<String, String> {

    public XmlAttributes(@NonNull final Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); ++i) {
            Node attribute = attributes.item(i);
            put(attribute.getNodeName(), attribute.getNodeValue());
        }
    }

    /**
     * The attributes as they are written in a start tag, each preceded by a space.
     */
    @NonNull
    public String toXml() {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> attribute : entrySet()) {
            s.append(' ').append(attribute.getKey()).append("=\"").append(XmlUtils.escape(attribute.getValue())).append('"');
        }
        return s.toString();
    }
}
