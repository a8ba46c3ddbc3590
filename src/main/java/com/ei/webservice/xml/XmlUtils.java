package com.ei.webservice.xml;

import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.XmlParserException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlUtils {

    /**
     * Parse an InputSource of a WS response with the given parser and notify the listener in case of
     * errors AND for the eventual default errors. Success of the web service depends on the parsing
     * success AND on the return code of the response.
     * @param parser            the parser to use
     * @param inputSource       the InputSource to parse
     */
    public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(EIXmlParser parser, final InputSource inputSource, WebServiceListener ws_listener, WebService webService) {
        try {
            parseInputSource(parser, inputSource);
        } catch (final Exception e) {
            webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
            return false;
        }

        final int returnCode = parser.getReturnCode();
        if (webService.isReturnCodeSuccess(returnCode)) {
            return true;
        }

        if ((webService.getExpireReturnCode() != null && webService.getExpireReturnCode().equals(returnCode))
                || webService.isReturnCodeRequestingNewSession(returnCode)) {
            webService.notifyErrorToListener(new SessionException(parser.getReturnMessage(), null), webService);
        } else {
            webService.notifyErrorToListener(new ServiceException(returnCode, parser.getReturnMessage(), null), webService);
        }
        return false;
    }

    /**
     * parse the input source with the given SAX parser
     */
    public static void parseInputSource(EIXmlParser parser, InputSource inputSource) throws ParserConfigurationException, SAXException, IOException {
        final long start = System.currentTimeMillis();
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final SAXParser saxParser = factory.newSAXParser();
        final XMLReader reader = saxParser.getXMLReader();
        reader.setContentHandler(parser);
        reader.setErrorHandler(parser);
        reader.parse(inputSource);
        Log.d("parse response in " + (System.currentTimeMillis() - start));
    }
}
