/*
 * Parses XML files into DOM documents with external entities and external DTD loading turned off,
 * and escapes text for writing it back out. parseElement links this to XmlElement by wrapping the
 * root element. IOException passes through unchanged, while every other parser failure becomes a
 * PlistException.
 */
package com.evdarix.lib.pdfreader.xml;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class XmlUtils {

    public static Document parse(final File file) throws IOException, PlistException {
        return parse(file, false, false);
    }

    /**
     * validated goes to setValidating. ignoreUtf8Bom is not read in this method.
     */
    public static Document parse(final File file, final boolean validated, final boolean ignoreUtf8Bom) throws IOException, PlistException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validated);
            try {
                // These features stop the parser from reading external entities or an external
                // DTD, so a file cannot make it load outside content.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
                // The platform parser does not support these features
            }
            return factory.newDocumentBuilder().parse(file);
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e) {
            throw new PlistException(e);
        }
    }

    /**
     * Replaces the five XML special characters and copies all others unchanged. For example, "a<b
     * & 'c'" becomes "a&lt;b &amp; &apos;c&apos;".
     */
    public static String escape(@NonNull final String source) {
        final int len = source.length();
        if (len == 0)
            return "";

        StringBuilder escaped = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            char ch = source.charAt(i);

            if (ch == '<')
                escaped.append("&lt;");
            else if (ch == '>')
                escaped.append("&gt;");
            else if (ch == '&')
                escaped.append("&amp;");
            else if (ch == '"')
                escaped.append("&quot;");
            else if (ch == '\'')
                escaped.append("&apos;");
            else
                escaped.append(ch);
        }

        return escaped.toString();
    }

    /**
     * Uses the non-validating parse, then builds the whole element tree from the document's root.
     */
    @NonNull
    public static XmlElement parseElement(final File file) throws PlistException, IOException {
        return new XmlElement(parse(file).getDocumentElement());
    }

}
