/*
 * Turns a parsed DOM element into a tree that is itself the list of its child elements, together
 * with its name, attributes and concatenated text. Lookups search only direct children, and toXml
 * writes the tree back out as escaped XML text.
 */
package com.evdarix.lib.pdfreader.xml;

import androidx.annotation.NonNull;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlElement extends LinkedList<XmlElement> {

    @NonNull
    private final XmlAttributes attributes;
    @NonNull
    private final String name;
    @NonNull
    private final String text;

    /**
     * Recurses into every child element in document order. Only TEXT_NODE values join the text, so
     * comments, processing instructions and CDATA sections are left out.
     */
    public XmlElement(@NonNull final Element element) {
        this.attributes = new XmlAttributes(element);
        NodeList nodeList = element.getChildNodes();

        this.name = element.getNodeName();
        final StringBuilder textContent = new StringBuilder();
        for (int i = 0; i < nodeList.getLength(); ++i) {
            Node child = nodeList.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE)
                add(new XmlElement((Element) child));
            if (child.getNodeType() == Node.TEXT_NODE)
                textContent.append(child.getNodeValue());
        }
        this.text = textContent.toString();
    }

    /**
     * Matches exact names among direct children only, in their stored order. No match gives an
     * empty list.
     */
    @NonNull
    public LinkedList<XmlElement> findAll(final String name) {
        LinkedList<XmlElement> elements = new LinkedList<XmlElement>();
        for (XmlElement element : this) {
            if (element.getName().equals(name))
                elements.add(element);
        }
        return elements;
    }

    public XmlElement getChild(final String name) throws PlistException {
        LinkedList<XmlElement> elements = findAll(name);
        // Zero matches throw as well as several, so callers can rely on exactly one result.
        if (elements.size() != 1)
            throw new PlistException("Unexpected number of elements of type " + name + " in element <" + getName() + ">");
        return elements.getFirst();
    }

    /**
     * An element named "key" with no children and empty text gives "<key/>". With text "a<b" it
     * gives "<key>a&lt;b</key>".
     */
    @NonNull
    public String toXml() {
        StringBuilder s = new StringBuilder();
        s.append("<").append(this.name);
        if (this.attributes.size() > 0)
            s.append(this.attributes.toXml());

        if (isEmpty() && this.text.length() == 0) {
            s.append("/>");

        } else {
            // All text is written before the child elements, so in mixed content the original
            // order of text and children is not kept.
            s.append('>').append(XmlUtils.escape(this.text));

            for (XmlElement element : this)
                s.append(element.toXml());
            s.append("</").append(this.name).append('>');
        }
        return s.toString();
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @NonNull
    public String getText() {
        return this.text;
    }

}
