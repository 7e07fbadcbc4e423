/*
 * Fills a configuration object's fields from an XML stream using a pull parser. parse walks the
 * events and remembers the name of the last start tag, so the next text node can be stored in the
 * matching field. The container elements PS, PX, MW and EM are handed to helper readers that share
 * the same parser. Each helper consumes events up to its own end tag and returns, and parse
 * resumes with the event after that tag. Read and XML errors stop parsing but keep the fields set
 * so far; an interrupted read is rethrown.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** Holds the values parsed from an XML configuration document. */
public class SessionConfig {
    private final static String logTag = DebugLog.tagFor(SessionConfig.class);

    /** Value of the "O" element. */
    long offsetTime = 0;

    /** Value of the "D" element. */
    long duration = 0;

    /** Value of the "w" element. */
    String url = "";

    /** Permission names read from the "P" entries of the "PS" element. */
    final ArrayList<String> permissions = new ArrayList<String>();

    /** Host names read from the "H" entries of the "MW" element. */
    HashSet<String> hosts = null;

    /** Value of the "cpath" element. */
    String configPath = "";

    /** Value of the "Q" element. */
    int quality = 0;

    /** Encoded form of the permissions listed in the "PX" element. */
    short[] permissionCodes = null;

    /** Name of the configuration, from the "N" element. */
    public String name = "";

    /** Serial number of the configuration, from the "SN" element. */
    String serialNumber = "";

    /** Signature of the configuration, from the "S" element. */
    String signature = "";

    /** Method names read from the "M" entries of the "EM" element. */
    final ArrayList<String> methodNames = new ArrayList<String>();

    /**
     * Instances start with empty defaults and are filled by parse.
     */
    SessionConfig() { }

    // reads the "P" entries of a "PS" element
    private void readPermissions(final XmlPullParser parser)
        throws XmlPullParserException, IOException {

        // Starts at the event after the PS start tag. Text inside a P child is appended, so
        // entries from several PS elements add up. On the PS end tag the method returns and parse
        // continues from there; if the document ends first, the loop just stops.
        int eventType = parser.next();

        String currentCdata = "";

        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                currentCdata = parser.getName();
                break;
            case XmlPullParser.TEXT:
                if (currentCdata != null && currentCdata.equals("P")) {
                    permissions.add(parser.getText());
                }
                break;
            case XmlPullParser.END_TAG:
                if (parser.getName().equals("PS")) {
                    return;
                }
                // Clearing the name after each child's end tag keeps whitespace between entries
                // from being stored as a permission.
                currentCdata = null;
                break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Follows the same pattern as readPermissions, stopping at the EM end tag. Here unexpected
     * event types are logged rather than silently skipped.
     */
    private void readMethodNames(final XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String curCdata = "";

        while (XmlPullParser.END_DOCUMENT != eventType) {

            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;

            case XmlPullParser.START_TAG:
                curCdata = parser.getName();
                break;

            case XmlPullParser.END_TAG:
                if (parser.getName().equals("EM")) {
                    return;
                }
                curCdata = null;
                break;

            case XmlPullParser.TEXT:
                if (curCdata != null && curCdata.equals("M")) {
                    methodNames.add(parser.getText());
                }
                break;

            default:
                DebugLog.log(logTag, "Found unexpected event type: " + eventType);
                break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Collects P entries into a local list. A name without a dot gets a prefix: "CAMERA" becomes
     * "android.permission.CAMERA", while "a.b" is kept as is.
     */
    private void readPermissionCodes(final XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String curCdata = "";
        List<String> lpermissions = new ArrayList<String>();

        while (XmlPullParser.END_DOCUMENT != eventType) {

            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                break;

            case XmlPullParser.START_TAG:
                curCdata = parser.getName();
                break;

            case XmlPullParser.END_TAG:
                if (parser.getName().equals("PX")) {
                    // On the PX end tag the collected names are encoded, replacing any codes from
                    // an earlier PX element.
                    permissionCodes = PermissionEncoder.getInstance().encode(lpermissions.toArray(new String[]{}));
                    return;
                }
                curCdata = null;
                break;

            case XmlPullParser.TEXT:
                if (curCdata != null && curCdata.equals("P")) {
                    final String perm = parser.getText();

                    // Convert the short form to the long form if necessary.
                    if (perm.indexOf('.') < 0) {
                        lpermissions.add("android.permission." + perm);
                    }
                    else {
                        lpermissions.add(perm);
                    }
                }
                break;

            default:
                DebugLog.log(logTag, "Found unexpected event type: " + eventType);
                break;
            }

            eventType = parser.next();
        }
        // Reached only when the document ends before the PX end tag; whatever was collected is
        // still encoded.
        permissionCodes = PermissionEncoder.getInstance().encode(lpermissions.toArray(new String[]{}));
    }


    private void readHosts(final XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String curCdata = "";
        // A new set is made for each MW element, so a later MW drops the hosts of an earlier one;
        // duplicate host names collapse.
        hosts = new HashSet<String>();

        while (XmlPullParser.END_DOCUMENT != eventType) {

            switch (eventType) {
            case XmlPullParser.START_TAG:
                curCdata = parser.getName();
                break;

            case XmlPullParser.END_TAG:
                if (parser.getName().equals("MW")) {
                    return;
                }
                curCdata = null;
                break;

            case XmlPullParser.TEXT:
                if (curCdata != null && curCdata.equals("H")) {
                    hosts.add(parser.getText());
                }
                break;
            }
            eventType = parser.next();
        }
    }

    final void parse(final InputStream stream) throws InterruptedIOException {
        // With a null stream the fields keep their defaults.
        if (stream == null) {
            return;
        }

        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = factory.newPullParser();

            // InputStreamReader without a charset uses the platform default encoding.
            parser.setInput(new InputStreamReader(stream));
            int eventType = parser.getEventType();

            String curCdata = null;

            while (XmlPullParser.END_DOCUMENT != eventType) {

                switch (eventType) {
                // handle new element
                case XmlPullParser.START_TAG:

                    if (parser.getName().equals("PS")) {
                        readPermissions(parser);
                    }
                    else if (parser.getName().equals("PX")) {
                        readPermissionCodes(parser);
                    }
                    else if (parser.getName().equals("MW")) {
                        readHosts(parser);
                    }
                    else if (parser.getName().equals("EM")) {
                        readMethodNames(parser);
                    }
                    else {
                        // Any other start tag only records its name for the text that follows.
                        curCdata = parser.getName();
                    }
                    break;

                case XmlPullParser.TEXT:
                    // Text is stored according to the most recent start tag; names not listed here
                    // are ignored.
                    if (curCdata != null) {
                        if (curCdata.equals("w")) {
                            url = parser.getText();
                        }
                        else if (curCdata.equals(("O"))) {
                            // Long.valueOf throws NumberFormatException on non-numeric text, which
                            // no catch below handles, so it leaves parse. The same holds for "D"
                            // and "Q".
                            offsetTime = Long.valueOf(parser.getText()).longValue();
                        }
                        else if (curCdata.equals("D")) {
                            duration = Long.valueOf(parser.getText()).longValue();
                        }
                        else if (curCdata.equals("cpath")) {
                            configPath = parser.getText();
                        }
                        else if (curCdata.equals("Q")) {
                            quality = Integer.valueOf(parser.getText()).intValue();
                        }
                        else if (curCdata.equals("N")) {
                            name = parser.getText();
                        }
                        else if (curCdata.equals("S")) {
                            signature = parser.getText();
                        }
                        else if (curCdata.equals("SN")) {
                            serialNumber = parser.getText();
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Clearing on every end tag keeps text between elements from overwriting the
                    // previous field.
                    curCdata = null;
                    break;

                default:
                    break;
                }
                eventType = parser.next();
            }
        }
        catch (InterruptedIOException ie) {
            // A new InterruptedIOException is thrown so callers still see the interruption; other
            // IOExceptions end parsing silently.
            throw new InterruptedIOException();
        }
        catch (IOException e) {
            // read errors are ignored
        }
        catch (XmlPullParserException e) {
            // XML syntax errors are logged, and the fields read before the error remain set.
            DebugLog.error(logTag, "XML Parse Error", e);
        }
    }
}
