/*
 * Walks each configured WebDAV root URL breadth-first and hands one Record per resource to the
 * AdapterHandler. execute first calls configure, which stores the root URLs and loads any
 * CREDENTIALS entries into m_keyRing before installing that ring on HttpClient. For each dequeued
 * resource, emitRecord picks the generic or the collection record builder. Both builders run
 * getProps, which collects PROPFIND results into a PropMap, copy them into the record with
 * addProps, and append a PROPFIND status value. Collection records also list their children's
 * names, and the children themselves are queued for the same treatment.
 */
package com.midadex.edf.adapter.plugins;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;
import com.midadex.edf.util.MultiHashMap;
import com.midadex.edf.util.MultiMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.KeyRing;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.methods.XMLResponseMethodBase;
import org.apache.webdav.lib.properties.ResourceTypeProperty;

public class WebDAVPlugin implements Adapter
{
    /**
     * Describes errors that occur while collecting data using WebDAV.
     */
    protected class WebDAVException extends Exception
    {
        private static final long serialVersionUID = 7514818689597417258L;

        WebDAVException(String s)
        {
            super(s);
        }

        WebDAVException(String s, Throwable cause)
        {
            super(s, cause);
        }

        WebDAVException(Throwable cause)
        {
            super(cause);
        }

    }

    public WebDAVPlugin()
    {
    }

    /**
     * configure runs on every call, so the URL list is re-read each time and credentials are added
     * again to the same ring; each root is walked with its own queue.
     */
    public void execute(AdapterConfig config, AdapterHandler handler)
        throws AdapterException
    {
        configure(config);
        // m_rootURLs holds at least one URL here because configure throws when none is given.
        int nRootURLs = m_rootURLs.length;

        try
        {
            for (int n = 0; n < nRootURLs; n++)
            {
                // Resources are taken from the head and children appended at the tail, giving
                // breadth-first order: the root, then all its children, then their children.
                LinkedList<WebdavResource> resourceQ = new LinkedList<WebdavResource>();
                log.info("Opening WebDAV root URL '" + m_rootURLs[n] + "'");
                WebdavResource resource = new WebdavResource(m_rootURLs[n]);
                // A root that does not exist only logs a warning, and the loop moves on to the
                // next root instead of failing the run.
                if (!resource.exists())
                {
                    log.warning("WebDAV root URL '" + m_rootURLs[n]
                                + "' does not exist");
                    continue;
                }

                log.info("Opened root URL '" + m_rootURLs[n] + "'");
                resourceQ.addLast(resource);
                while (resourceQ.size() > 0)
                {
                    resource = resourceQ.removeFirst();
                    log.fine("Got WebDAV Resource '" + resource.getDisplayName()
                             + "'");
                    ResourceTypeProperty resourceType = resource
                        .getResourceType();
                    // The record is emitted before the collection's children are queued, so a
                    // parent's record always precedes its children's records.
                    emitRecord(resourceType, resource, handler);
                    if (resourceType.isCollection())
                    {
                        // An HttpException while listing one collection only drops that
                        // collection's children; resources already in the queue are still
                        // processed.
                        try
                        {
                            Enumeration<WebdavResource> children = resource
                                .getChildResources().getResources();
                            while (children.hasMoreElements())
                                resourceQ.addLast(children.nextElement());
                        }
                        catch (HttpException e)
                        {
                            log.warning("Unable to open collection '"
                                        + resource.getDisplayName() + "': " + e);
                        }
                    }
                }
            }
        }
        catch (HttpException e)
        {
            throw new AdapterException(e);
        }
        catch (IOException e)
        {
            throw new AdapterException(e);
        }
    }

    /**
     * Requires at least one URL entry. CREDENTIALS is optional, and each entry is parsed
     * independently into m_keyRing, which belongs to this instance and is never cleared.
     */
    public void configure(AdapterConfig config)
        throws AdapterException
    {
        m_rootURLs = config.get("URL");
        if (m_rootURLs.length == 0)
            throw new AdapterException("You must specify at least one URL");

        String[] creds = config.get("CREDENTIALS");
        if (creds != null)
        {
            int nCreds = creds.length;
            try
            {
                String decodedCreds;
                for (int n = 0; n < nCreds; n++)
                {
                    // Each entry is base64 of "user:password[:host[:realm]]"
                    // followed by two trailing characters that are dropped.
                    decodedCreds = new String(Base64.decode(creds[n]
                        .getBytes("ASCII")), "ASCII");
                    // Example: a decoded string of "u:p:h:a:bXY" loses "XY" and becomes
                    // "u:p:h:a:b", giving user u, password p, host h and realm "a:b".
                    decodedCreds = decodedCreds.substring(0, decodedCreds
                        .length() - 2);
                    StringTokenizer tokenizer = new StringTokenizer(
                        decodedCreds, ":");
                    // StringTokenizer skips empty tokens, so a string made only of colons also
                    // counts as empty, and "u::p" yields password "p".
                    if (!tokenizer.hasMoreTokens())
                        throw new AdapterException("Empty CREDENTIALS specified");
                    String user = tokenizer.nextToken();
                    if (!tokenizer.hasMoreTokens())
                        throw new AdapterException("Invalid CREDENTIALS; username specified without password");
                    String password = tokenizer.nextToken();
                    Credentials credentials = new Credentials(user, password);

                    // With only a user and a password, the credentials are stored without a host
                    // or realm.
                    if (!tokenizer.hasMoreTokens())
                        m_keyRing.setCredentials(credentials);
                    else
                    {
                        String host = tokenizer.nextToken();
                        String realm;
                        try
                        {
                            // An empty delimiter set returns the rest of the string from the colon
                            // after the host, which is dropped, so the realm may itself contain
                            // colons. With nothing left, this throws and the credentials are
                            // stored for the host alone.
                            realm = tokenizer.nextToken("").substring(1);
                        }
                        catch (NoSuchElementException e)
                        {
                            m_keyRing.setCredentials(host, credentials);
                            continue;
                        }
                        m_keyRing.setCredentials(host, realm, credentials);
                    }
                }
                // The ring is installed through a static HttpClient call only after every entry
                // parses; an exception on a later entry skips this call, but entries already
                // parsed remain in m_keyRing.
                HttpClient.setKeyRing(m_keyRing);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new AdapterException(e);
            }
        }
    }

    /**
     * Holds PROPFIND results as a multi-valued map from property key to string values, so the same
     * key can collect several values.
     */
    protected static final class PropMap
    {
        private MultiMap m_props;

        public static final class Entry
        {
            private Map.Entry m_mapEntry;

            Entry(Map.Entry mapEntry)
            {
                m_mapEntry = mapEntry;
            }

            public String name()
            {
                return (String)m_mapEntry.getKey();
            }

            /**
             * The cast expects each MultiHashMap entry's value to be a collection of that key's
             * values.
             */
            public Collection values()
            {
                return (Collection)m_mapEntry.getValue();
            }
        }

        /**
         * Wraps the entry-set iterator so that callers receive Entry objects; remove acts on the
         * underlying map.
         */
        private class PropIterator implements Iterator
        {
            private Iterator m_propIt;

            public boolean hasNext()
            {
                return m_propIt.hasNext();
            }

            public Object next()
            {
                return new Entry((Map.Entry)m_propIt.next());
            }

            public void remove()
            {
                m_propIt.remove();
            }

            PropIterator(Iterator propIt)
            {
                m_propIt = propIt;
            }
        }

        public PropMap()
        {
            m_props = new MultiHashMap();
        }

        public boolean containsProp(String name)
        {
            return m_props.containsKey(name);
        }

        public Iterator values(String name)
        {
            return m_props.get(name);
        }

        public Iterator getProps()
        {
            return new PropIterator(m_props.entrySet().iterator());
        }

        public void put(String name, String value)
        {
            m_props.put(name, value);
        }
    }

    protected final PropMap getProps(WebdavResource resource)
        throws WebDAVException
    {
        PropMap props = new PropMap();
        Enumeration responses;
        try
        {
            // The PROPFIND uses the library's default depth, and the properties from every
            // response are merged into one PropMap.
            responses = resource.propfindMethod(WebdavResource
                .getDefaultDepth());
            log.fine("Got properties of WebDAV resource '"
                     + resource.getDisplayName() + "'");
            while (responses.hasMoreElements())
            {
                XMLResponseMethodBase.Response response = (XMLResponseMethodBase.Response)responses
                    .nextElement();
                int code = response.getStatusCode();
                // A multistatus response carrying 207 passes this check, while a 404 response
                // aborts the whole lookup with no partial result.
                if (code < 200 || code >= 300)
                    throw new WebDAVException("PROPFIND of resource '"
                                              + resource.getHttpURL()
                                              + "' returned status code: "
                                              + code
                                              + "; unable to get properties");
                Enumeration propsEnum = response.getProperties();
                while (propsEnum.hasMoreElements())
                {
                    Property p = (Property)propsEnum.nextElement();
                    String namespaceURI = p.getNamespaceURI();
                    // The key is the namespace URI joined directly to the local name with no
                    // separator, for example "DAV:" and "getcontentlength" give
                    // "DAV:getcontentlength"; a null namespace leaves just the name.
                    props.put(((namespaceURI == null) ? "" : namespaceURI)
                              + p.getName(), p.getPropertyAsString());
                }
            }
            return props;
        }
        catch (WebDAVException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WebDAVException("Couldn't get properties of WebDAV resource '"
                                      + resource.getDisplayName() + "': " + e,
                                      e);
        }
    }

    /**
     * Each value becomes its own PVal, so a key holding two values adds two PVals with the same
     * name.
     */
    protected final void addProps(Record record, PropMap props)
    {
        Iterator propIt = props.getProps();
        while (propIt.hasNext())
        {
            PropMap.Entry entry = (PropMap.Entry)propIt.next();
            String name = entry.name();
            Iterator valIt = entry.values().iterator();
            while (valIt.hasNext())
                record.add(new PVal(name, (String)valIt.next()));
        }
    }

    protected void emitRecord(ResourceTypeProperty resourceType,
                              WebdavResource resource, AdapterHandler handler)
        throws AdapterException
    {
        if (resourceType.isCollection())
            emitCollectionRecord(resource, handler);
        else
            emitGenericResourceRecord(resource, handler);
    }

    protected void emitGenericResourceRecord(WebdavResource resource,
                                             AdapterHandler handler)
        throws AdapterException
    {
        // The record is emitted even when PROPFIND fails; it then holds only the status value.
        Record record = new Record();
        boolean propfindSucceeded = true;
        try
        {
            addProps(record, getProps(resource));
        }
        catch (WebDAVException e)
        {
            log.warning("Error getting properties of resource '"
                        + resource.getDisplayName() + "': " + e.getMessage());
            propfindSucceeded = false;
        }
        // The status PVal is added after the properties, so it is always the last value in the
        // record.
        record.add(new PVal(PROP_NAME_PROPFIND_STATUS,
                            propfindSucceeded ? PROP_VALUE_PROPFIND_STATUS_SUCCEEDED
                                              : PROP_VALUE_PROPFIND_STATUS_FAILED));
        handler.emit(record);
    }

    protected void emitCollectionRecord(WebdavResource resource,
                                        AdapterHandler handler)
        throws AdapterException
    {
        Record record = new Record();
        boolean propfindSucceeded = true;
        try
        {
            addProps(record, getProps(resource));
        }
        catch (WebDAVException e)
        {
            log.warning("Error getting properties of resource '"
                        + resource.getDisplayName() + "': " + e.getMessage());
            propfindSucceeded = false;
        }
        record.add(new PVal(PROP_NAME_PROPFIND_STATUS,
                            propfindSucceeded ? PROP_VALUE_PROPFIND_STATUS_SUCCEEDED
                                              : PROP_VALUE_PROPFIND_STATUS_FAILED));
        // Each child name becomes a separate PVal under PROP_NAME_RESOURCE; a null listing adds
        // none, but the record is still emitted.
        String[] listings = resource.list();
        if (listings != null)
        {
            int nListings = listings.length;
            for (int n = 0; n < nListings; n++)
                record.add(new PVal(PROP_NAME_RESOURCE, listings[n]));
        }
        handler.emit(record);
    }

    /**
     * Set by configure and read by execute; execute needs configure to have run first, which it
     * arranges itself.
     */
    private String[] m_rootURLs;

    /**
     * Collects every credential parsed by configure; HttpClient receives this one ring.
     */
    private KeyRing m_keyRing = new KeyRing();

    protected static final String WEBDAV_PROP_NAME_HREF = "DAV:a:href";

    /**
     * Name of the PVal that carries each child name in a collection record.
     */
    protected static final String PROP_NAME_RESOURCE = "Midadex.WebDAV.Resource";

    /**
     * Name of the status PVal added to every emitted record, with the SUCCEEDED or FAILED value
     * below.
     */
    protected static final String PROP_NAME_PROPFIND_STATUS = "Midadex.WebDAV.PROPFIND.Status";

    protected static final String PROP_VALUE_PROPFIND_STATUS_SUCCEEDED = "SUCCEEDED";

    protected static final String PROP_VALUE_PROPFIND_STATUS_FAILED = "FAILED";

    /**
     * Shared by all instances; fine-level messages trace each resource, and warnings report
     * skipped roots, collections and properties.
     */
    protected static final Logger log = Logger.getLogger("WebDAV Adapter");
}
