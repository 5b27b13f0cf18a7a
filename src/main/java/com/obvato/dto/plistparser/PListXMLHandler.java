/*
 * Builds a tree of PDict, PArray and PString from SAX callbacks. A start tag pushes a new dict or
 * array, and text is gathered until the matching end tag. At the end tag a finished container or
 * string is attached to whatever container is now on top, or becomes the root if none is open.
 * Keys wait on their own stack until a value arrives for a dict. getPlist is non-null only once
 * endDocument has run.
 */
package com.obvato.dto.plistparser;

import com.obvato.dto.plistparser.domain.PArray;
import com.obvato.dto.plistparser.domain.PDict;
import com.obvato.dto.plistparser.domain.PList;
import com.obvato.dto.plistparser.domain.PListObject;
import com.obvato.dto.plistparser.domain.PString;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SAX handler that builds a PList from plist XML (dict, array, key and string elements; other
 * value types are not read).
 */
public class PListXMLHandler extends DefaultHandler {
    /** Open dicts and arrays, innermost first. */
    private final Deque<PListObject> containers = new ArrayDeque<PListObject>();
    /** Keys waiting for their value; nested dicts consume them innermost first. */
    private final Deque<String> keys = new ArrayDeque<String>();
    /**
     * SAX may split one element's text across several characters() calls, so the pieces are
     * gathered here and read at the end tag.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * This holds the outermost dict or array, or a top-level string. The plist element itself
     * matches no branch and is never stored.
     */
    private PListObject root;
    private PList plist;

    /**
     * Resetting here lets one handler parse several documents one after another.
     */
    @Override
    public void startDocument() {
        containers.clear();
        keys.clear();
        root = null;
        plist = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A parser that is not namespace-aware can pass an empty localName, so the qName is used
        // instead.
        String name = localName.isEmpty() ? qName : localName;
        // Clearing at every start tag means a key or string holds only its own characters, not the
        // whitespace between earlier tags.
        text.setLength(0);
        if (name.equals("dict")) {
            containers.push(new PDict());
        } else if (name.equals("array")) {
            containers.push(new PArray());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.isEmpty() ? qName : localName;
        // The container is popped before attach so that peek finds its parent. For example, in
        // <dict><key>a</key><array/></dict>, closing the array pops it and peek returns the dict,
        // which stores the array under "a".
        if (name.equals("dict") || name.equals("array")) {
            attach(containers.pop());
        } else if (name.equals("key")) {
            keys.push(text.toString());
        } else if (name.equals("string")) {
            attach(new PString(text.toString()));
        }
    }

    @Override
    public void endDocument() {
        // If no dict, array or string was found, the PList holds a null root.
        plist = new PList(root);
    }

    /**
     * A dict takes the most recently pushed key, so each value pairs with the key just before it.
     */
    private void attach(PListObject value) {
        PListObject parent = containers.peek();
        if (parent == null) {
            root = value;
        } else if (parent instanceof PDict) {
            ((PDict) parent).put(keys.pop(), value);
        } else {
            ((PArray) parent).add(value);
        }
    }

    /** The list of the last parsed document. */
    public PList getPlist() {
        // This stays null until a parse has finished.
        return plist;
    }
}
