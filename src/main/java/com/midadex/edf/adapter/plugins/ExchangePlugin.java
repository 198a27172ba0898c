package com.midadex.edf.adapter.plugins;

import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.webdav.lib.WebdavResource;

/**
 * A WebDAV plugin for Exchange e-mails.
 * <ul>
 * <li>{@code Midadex.Exchange.Attachment} - A property that is filled, if the email has
 * attachments, with the URIs of the attached files found in the email's HTML description.</li>
 * </ul>
 * 
 */
public final class ExchangePlugin extends WebDAVPlugin {
    /** This plugin's logger */
    static final Logger log = Logger.getLogger(WebDAVPlugin.log.getName() + ".Exchange Adapter");

    /** URI of the Exchange property indicating whether the email has attachments */
    private static final String EXCHANGE_PROP_NAME_HAS_ATTACHMENT = "urn:schemas:httpmail:e:hasattachment";
    /**
     * Value of property {@link #EXCHANGE_PROP_NAME_HAS_ATTACHMENT} if the email has attachments
     */
    private static final String EXCHANGE_PROP_VALUE_HAS_ATTACHMENT_TRUE = "1";
    /** URI of the property containing the HTML description of the email */
    private static final String EXCHANGE_PROP_NAME_HTML_DESCRIPTION = "urn:schemas:httpmail:e:htmldescription";
    /** Name of the Midadex property where to store an email attachment's URI */
    private static final String PROP_NAME_ATTACHMENT = "Midadex.Exchange.Attachment";

    /**
     * An HTML Parser Callback which traverses an e-mail's HTML description and collects URIs of
     * attached files.
     * 
     * @see HTMLEditorKit.ParserCallback
     */
    private static class HTMLParserCallback extends HTMLEditorKit.ParserCallback {
        /** This class's logger */
        static Logger log = Logger.getLogger(ExchangePlugin.log.getName() + ".HTML Parser");

        /**
         * Value of {@link HTML.Attribute#CLASS} indicating an attachment anchor (e.g.
         * {@code <A CLASS="Attachment"...>}).
         */
        private static final String HTML_ATTR_VAL_ANCHOR_CLASS_ATTACHMENT = "Attachment";

        /**
         * The list of URIs collected by this parser so far
         */
        private List<URI> attachmentURIs = new Vector<URI>();

        public HTMLParserCallback() {}

        /**
         * @see HTMLEditorKit.ParserCallback#handleStartTag(Tag, MutableAttributeSet, int)
         */
        @Override
        public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrs, int pos) {
            // Only anchor start tags whose CLASS equals "Attachment", ignoring case, are
            // collected. Every other tag returns early.
            if (tag != HTML.Tag.A) {
                return;
            }
            String tagClass = (String) attrs.getAttribute(HTML.Attribute.CLASS);
            if (tagClass == null) {
                return;
            }
            if (tagClass.compareToIgnoreCase(HTML_ATTR_VAL_ANCHOR_CLASS_ATTACHMENT) != 0) {
                return;
            }
            // The HREF is stored as written, usually relative. It is resolved against the message
            // URI in emitGenericResourceRecord.
            String relativeURI = (String) attrs.getAttribute(HTML.Attribute.HREF);
            if (relativeURI == null) {
                log.warning("Anchor (A) tag with no HREF attribute");
                return;
            }
            try {
                this.attachmentURIs.add(new URI(relativeURI));
            } catch (URISyntaxException e) {
                // A malformed HREF is logged and skipped, and later anchors are still collected.
                log.warning("Malformed URI: " + e.getMessage());
            }
        }

        /**
         * @see HTMLEditorKit.ParserCallback#handleError(String, int)
         */
        @Override
        public void handleError(String errorMsg, int pos) {
            // Parse errors do not stop the parser. They are only logged at FINE.
            log.fine("HTML parsing error: " + errorMsg);
        }

        /**
         * @return an {@link Iterator} over this HTML parser's collected attachment URIs.
         */
        public Iterator<URI> attachments() {
            return this.attachmentURIs.iterator();
        }
    }

    /**
     * @see WebDAVPlugin#emitGenericResourceRecord(WebdavResource, AdapterHandler)
     */
    @Override
    protected void emitGenericResourceRecord(WebdavResource resource, AdapterHandler resultHandler)
        throws AdapterException {

        // convert WebDAV resource to an Midadex record
        Record rec = new Record();
        // 'Midadex.WebDAV.PROPFIND.Status' is set to either "SUCCEEDED" or "FAILED", depending on whether
        // the resource's properties could be retrieved
        boolean getPropertiesSucceeded = true;

        try {
            PropMap props = getProps(resource);
            // add properties of current resource
            addProps(rec, props);

            // find resource base URI (needed for relative URI resolution)
            Iterator recordURIsIt = props.values(WEBDAV_PROP_NAME_HREF);
            URI recordURI = null;
            try {
                // The "/" makes relative attachments resolve below the message rather than beside
                // it. Base "/mail/m.EML/" with "a.txt" gives "/mail/m.EML/a.txt", while without
                // the slash it gives "/mail/a.txt".
                recordURI = new URI((String) recordURIsIt.next() + "/");
            } catch (URISyntaxException e) {
                log.warning("Malformed URI contained in resource property '" + WEBDAV_PROP_NAME_HREF + "': "
                    + e.getMessage());
            }
            // Only the first HREF serves as the base URI.
            if (recordURIsIt.hasNext()) {
                log.warning("Resource '" + resource.getDisplayName() + "' has more than 1 HREF "
                    + "(property name '" + WEBDAV_PROP_NAME_HREF + "'; taking the first value");
            }

            // find attachments
            Iterator attachmentIt = props.values(EXCHANGE_PROP_NAME_HAS_ATTACHMENT);
            if (attachmentIt.hasNext() && (recordURI == null)) {
                log.warning("The HREF for resource '" + resource.getDisplayName() + "' in unspecified, "
                    + "therfore relative attachment URIs (if" + " any) cannot be resolved");
            }
            while (attachmentIt.hasNext()) {
                String hasAttachment = (String) attachmentIt.next();
                // Only a flag value of exactly "1" counts, and any other value is skipped.
                if (!hasAttachment.equals(EXCHANGE_PROP_VALUE_HAS_ATTACHMENT_TRUE)) {
                    continue;
                }
                // find HTML descriptions
                Iterator htmlIt = props.values(EXCHANGE_PROP_NAME_HTML_DESCRIPTION);
                if (!htmlIt.hasNext()) {
                    log.warning("Expected an HTML description (property name '"
                        + EXCHANGE_PROP_NAME_HTML_DESCRIPTION + "') but " + "found none");
                    // This is break, not continue: the descriptions do not depend on the flag, so
                    // later flags would find none either.
                    break;
                }
                while (htmlIt.hasNext()) {
                    // create HTML parser and callback
                    ParserDelegator htmlParser = new ParserDelegator();
                    // A fresh callback per description keeps one description's URIs out of the
                    // next. On an IOException, URIs gathered before it are dropped along with the
                    // callback.
                    HTMLParserCallback parserCallback = new HTMLParserCallback();
                    // parse HTML description
                    try {
                        htmlParser.parse(new StringReader((String) htmlIt.next()), parserCallback, false);
                    } catch (IOException e) {
                        log.warning("Error parsing email description: " + e.getMessage());
                        continue;
                    }
                    // add all attachments found to resource record
                    Iterator<URI> attIt = parserCallback.attachments();
                    while (attIt.hasNext()) {
                        URI currentURI = attIt.next();
                        // resolve URIs relative to the current URI
                        if (recordURI != null) {
                            // resolve returns an absolute attachment URI unchanged.
                            currentURI = recordURI.resolve(currentURI);
                        }
                        // toASCIIString percent-encodes non-ASCII characters as UTF-8, e.g. "ä"
                        // becomes "%C3%A4".
                        rec.add(new PVal(PROP_NAME_ATTACHMENT, currentURI.toASCIIString()));
                    }
                }
            }
        } catch (WebDAVException e) {
            log.warning("Couldn't get properties of WebDAV resource '" + resource.getDisplayName() + "': "
                + e.getMessage());
            // Only WebDAVException is caught here. The record is still emitted, marked FAILED,
            // with whatever properties were added before the failure.
            getPropertiesSucceeded = false;
        }
        // add property stating whether the properties could be retrieved or not
        rec.add(new PVal(PROP_NAME_PROPFIND_STATUS, (getPropertiesSucceeded
            ? PROP_VALUE_PROPFIND_STATUS_SUCCEEDED : PROP_VALUE_PROPFIND_STATUS_FAILED)));

        // emit record
        resultHandler.emit(rec);
    }
}
