package com.obvato.dto.plistparser;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Runs plist XML through the platform's SAX parser into the handler that is set.
 */
public class PListXMLParser {
    private DefaultHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    /** Parses the stream and closes it; malformed XML or a missing handler is an IllegalStateException. */
    public void parse(InputStream in) throws IllegalStateException, IOException {
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } finally {
            in.close();
        }
    }
}
