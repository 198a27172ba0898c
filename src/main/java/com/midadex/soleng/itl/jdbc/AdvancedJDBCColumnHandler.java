package com.midadex.soleng.itl.jdbc;

import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.plugins.DefaultJdbcColumnHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Add enhanced handling of LOB objects with in-line and off-disk options for
 * handling larger values. The following basic functionality is added by this
 * column handler:
 *
 * <ul>
 * <li>The SQL LONGVARCHAR type is read through a java.io.Reader object.</li>
 * <li>The SQL CLOB type is read through a java.io.Reader object and will be
 * treated the same as SQL LONGVARCHAR.</li>
 * <li>The SQL LONGVARBINARY, VARBINARY, and BINARY type objects are written
 * to temporary files; the PVal holds the file name.</li>
 * <li>The SQL BLOB type objects are written to temporary files; the PVal
 * holds the file name.</li>
 * <li>The SQL ARRAY, DISTINCT, JAVA_OBJECT, OTHER, REF and STRUCT types are
 * explicitly not supported. You will receive errors if you try to use these
 * types.</li>
 * </ul>
 *
 * The following configuration properties are defined to control
 * CLOB/BLOB/LONGVARCHAR configurations.
 *
 * <ul>
 * <li><b>binaryDataChunkSize</b> - The block size (in bytes) for reading binary
 * data from their respective input streams. </li>
 * <li><b>charDataChunkSize</b> - The block size (in characters) for reading
 * character data from their respective readers. </li>
 * <li><b>outputDataDir</b> - The directory to which data files will be
 * written if data is to be written to disk.</li>
 * <li><b>charDataOutputEnc</b> - The character encoding with which CLOB/TEXT
 * data should be written if data is to be written to disk.</li>
 * <li><b>charDataToDisk</b> - a (Boolean) flag to determine where character
 * data should be written; true to write to disk, false to write to memory.</li>
 * </ul>
 */
public class AdvancedJDBCColumnHandler extends DefaultJdbcColumnHandler {
    /**
     * Stays empty when the properties file is absent, so every getProperty call below falls back
     * to its default.
     */
    Properties configProps = new Properties();
    /** The default chunk size for binary and character data - 1024 */
    private static final int DEFAULT_CHUNK_SIZE = 1024;
    /** the read chunk size (in bytes) for binary data */
    private int binaryDataChunkSize = -1;
    /** the read chunk size (in characters) for character data */
    private int charDataChunkSize = -1;
    /** the outputDataDir. */
    private File outputDataDir;
    /** the logger for this handler. */
    private Logger log = Logger.getLogger(this.getClass().getName());
    /** A character buffer for reading character data in each handle() method. */
    private StringBuilder charBuffer;
    /** A flag to determine to write character data to disk. */
    private boolean charDataToDisk;
    /** the configured character encoding for output in CLOB/TEXT fields */
    private Charset charset;

    /**
     * Default Constructor, load the configuration settings.
     */
    public AdvancedJDBCColumnHandler() {
        super();
        InputStream propsStream = null;
        try {
            // Looked up at the classpath root through this class's loader; getResource returns
            // null when the file is absent, which leads to the warning branch.
            URL propsURL = this.getClass().getClassLoader()
                .getResource("columnHandler.properties");
            if (propsURL != null) {
                propsStream = propsURL.openStream();
                configProps.load(propsStream);
            }
            else {
                log.warning("Could not find properties file " +
                        "in classpath; following defaults will be used: " +
                        "binaryDataChunkSize = " + DEFAULT_CHUNK_SIZE +
                        ", charDataChunkSize = " + DEFAULT_CHUNK_SIZE +
                        ", outputDataDir = " +
                        "..\\incoming" + ", " + "charDataOutputEnc = UTF-8, " +
                        "charDataToDisk = false");
            }
            // binaryDataChunkSize keeps its -1 marker until this parse succeeds, which is how the
            // NumberFormatException handler tells which setting was bad. For example,
            // binaryDataChunkSize=abc gives 1024.
            binaryDataChunkSize =
                Integer.parseInt(configProps.getProperty("binaryDataChunkSize",
                                         String.valueOf(DEFAULT_CHUNK_SIZE)));
            charDataChunkSize =
                Integer.parseInt(configProps.getProperty("charDataChunkSize",
                                         String.valueOf(DEFAULT_CHUNK_SIZE)));
            // Charset.forName throws IllegalCharsetNameException for a malformed name and
            // UnsupportedCharsetException for a well-formed name this JVM lacks. Both handlers
            // below fall back to UTF-8.
            charset = Charset.forName(
                    configProps.getProperty("charDataOutputEnc", "UTF-8"));

        }
        catch (NumberFormatException nfe) {
            //check for specific offenders
            if (binaryDataChunkSize == -1) {
                log.warning("binaryDataChunkSize setting was not a valid" +
                        " integer, defaulting to " + DEFAULT_CHUNK_SIZE +
                        " bytes");
                binaryDataChunkSize = DEFAULT_CHUNK_SIZE;
            }
            else if (charDataChunkSize == -1) {
                log.warning("charDataChunkSize setting was not a valid" +
                        " integer, defaulting to " + DEFAULT_CHUNK_SIZE +
                        " bytes");
                charDataChunkSize = DEFAULT_CHUNK_SIZE;
            }
        }
        catch (IllegalCharsetNameException ice) {
            log.warning("the specified charDataOutputEnc setting was "
                    + "not a valid charset name, defaulting to UTF-8");
            charset = Charset.forName("UTF-8");
        }
        catch (UnsupportedCharsetException uce) {
            log.warning("the specified charDataOutputEnc setting is not "
                    + "supported by this JVM, defaulting to UTF-8");
            charset = Charset.forName("UTF-8");
        }
        catch (IOException ioe) {
            log.warning("Could not find properties file " +
                    "in classpath; following defaults will be used: " +
                    "binaryDataChunkSize = " + DEFAULT_CHUNK_SIZE +
                    ", charDataChunkSize = " + DEFAULT_CHUNK_SIZE +
                    ", outputDataDir = " +
                    "..\\incoming" + ", " + "charDataOutputEnc = UTF-8, " +
                    "charDataToDisk = false" + ioe.getMessage());
            binaryDataChunkSize = DEFAULT_CHUNK_SIZE;
        }
        finally {
            // Runs on every path, including when no properties file was found; closeQuietly
            // accepts null.
            closeQuietly(propsStream);
        }
        // A bad chunk size or an unreadable file stops the reads above early; the settings after
        // it are read here, and a bad one takes its default.
        if (charDataChunkSize == -1) {
            try {
                charDataChunkSize = Integer.parseInt(configProps.getProperty(
                        "charDataChunkSize", String.valueOf(DEFAULT_CHUNK_SIZE)));
            }
            catch (NumberFormatException nfe) {
                log.warning("charDataChunkSize setting was not a valid" +
                        " integer, defaulting to " + DEFAULT_CHUNK_SIZE +
                        " bytes");
                charDataChunkSize = DEFAULT_CHUNK_SIZE;
            }
        }
        if (charset == null) {
            try {
                charset = Charset.forName(
                        configProps.getProperty("charDataOutputEnc", "UTF-8"));
            }
            catch (IllegalArgumentException iae) {
                log.warning("the specified charDataOutputEnc setting is not "
                        + "usable, defaulting to UTF-8");
                charset = Charset.forName("UTF-8");
            }
        }
        // Resolved against the process working directory. The default is "..\incoming" where the
        // separator is a backslash, and "../incoming" where it is a slash.
        outputDataDir = new File(configProps.getProperty(
                "outputDataDir", ".." + File.separator + "incoming"));
        // Only a warning. A missing or read-only directory shows up later as an IOException from
        // File.createTempFile each time a column is written to disk.
        if (!outputDataDir.canWrite()) {
            log.warning("outputDataDir " + outputDataDir + " not writable");
        }
        // One builder is reused by every in-memory character read on this instance, so one
        // instance must not process two character columns at the same time.
        charBuffer = new StringBuilder();
        // Boolean.parseBoolean is true only for "true", ignoring case. Any other text, or a
        // missing key, means in-memory strings.
        charDataToDisk = Boolean.parseBoolean(
                configProps.getProperty("charDataToDisk", "false"));
    }

    /**
     * Handler for long character data delivered as an InputStream. Converts
     * the InputStream to a Reader and passes it to
     * {@link #handleCharacterColumn(Reader, ResultSetMetaData, int)}.
     *
     * @param inputStream the InputStream from which character data can be read.
     * @param resultSetMetaData the ResultSetMetaData for this query.
     * @param columnNumber the column number to be processed.
     * @throws SQLException if there is an error with the underlying jdbc call.
     * @return the PVal for the long character data. */
    public PVal handle_LONGVARCHAR(InputStream inputStream,
        ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        // InputStreamReader without a charset decodes with the platform default charset, not with
        // charDataOutputEnc.
        Reader reader =
            new BufferedReader(new InputStreamReader(inputStream));
        return handleCharacterColumn(reader, resultSetMetaData, columnNumber);
    }

    /**
     * Handler for long character data delivered as a Reader. Handle the
     * conversion of all long character data to a simple Java String object
     * or a temporary file.
     * @param reader the Java Reader object from which the data can be read.
     * @param resultSetMetaData the SQL Meta data for this query.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the long character property.
     */
    @Override
    public PVal handle_LONGVARCHAR(Reader reader,
        ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        return handleCharacterColumn(reader, resultSetMetaData, columnNumber);
    }

    /**
     * Handler for a JDBCClob object. Handle the conversion of all
     * long character data to a simple Java String object or a temporary file.
     * @param clob the jdbcClob object from which the data can be read.
     * @param resultSetMetaData the SQL Meta data for this query.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the long character property.
     */
    @Override
    public PVal handle_CLOB(Clob clob,
            ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        // handleCharacterColumn closes this reader, and with it the CLOB's character stream.
        Reader reader = new BufferedReader(clob.getCharacterStream());
        return handleCharacterColumn(reader, resultSetMetaData, columnNumber);
    }



    /**
     * Handler for Blob data, with on-disk capability.
     * @param blob the Blob object from which the data can be read.
     * @param resultSetMetaData the SQL Meta data for this query.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the long binary property.
        */
    @Override
    public PVal handle_BLOB(Blob blob,
        ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        // A non-null stream with a null array selects the streaming branch of handleBinaryColumn.
        return handleBinaryColumn(blob.getBinaryStream(), null,
                resultSetMetaData, columnNumber);
    }


    /**
     * Handler for binary data, with on-disk capability.
     * @param dataStream the InputStream from which the data can be read.
     * @param resultSetMetaData the SQL Meta data for this query.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the long binary property.
     */
    @Override
    public PVal handle_LONGVARBINARY(InputStream dataStream,
        ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        return handleBinaryColumn(dataStream, null,
                resultSetMetaData, columnNumber);
    }


    /**
     * Handler for binary data, with on-disk capability.
     * @param data the array containing the byte data.
     * @param resultSetMetaData the SQL Meta data for this query.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the long binary property.
     */
    @Override
    public PVal handle_BINARY(byte[] data,
        ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        // A null stream makes handleBinaryColumn write the byte array instead.
        return handleBinaryColumn(null, data,
                resultSetMetaData, columnNumber);
    }

    /**
     * Handler for binary data, with on-disk capability. This method will
     * attempt to write the data to disk and record the filename of the output
     * in the PVal. In the case that the writing of data fails, null is
     * returned.
     * @param data the array containing the byte data.
     * @param resultSetMetaData the SQL Meta data for this query.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the long binary property.
     */
    @Override
    public PVal handle_VARBINARY(byte[] data,
        ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        return handleBinaryColumn(null, data, resultSetMetaData, columnNumber);
    }

    /**
     * <p>Handle the necessary business logic common to the processing of
     * character objects of any type. </p>
     * @param reader the Reader from which the characters can be read.
     * @param resultSetMetaData the metadata for this result set.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the character object.
     */
    protected PVal handleCharacterColumn(Reader reader,
            ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        // Stays null when an IOException occurs, so the caller gets null rather than an exception.
        // SQLException from the metadata calls still propagates, including from the calls inside
        // the catch blocks.
        PVal pVal = null;
        //if writing to disk:
        if (charDataToDisk) {
            try {
                File tempCharFile = streamCharacterDataToDisk(reader);
                // In this mode the value is the temporary file's path, not the column text.
                pVal = new PVal(resultSetMetaData.getColumnName(columnNumber),
                        tempCharFile.toString());
            }
            catch (IOException ioe) {
                String errmsg = "IOException while dumping " +
                        resultSetMetaData.getColumnTypeName(columnNumber) +
                        " column \"" +
                        resultSetMetaData.getColumnName(columnNumber) +
                        "\" to file";
                if (ioe.getMessage() != null) {
                    errmsg += " (" + ioe.getMessage() + ")";
                }
                log.warning(errmsg);
            }

        }
        else {
            try {
                pVal = new PVal(resultSetMetaData.getColumnName(columnNumber),
                        readCharacterData(reader));
            }
            catch (IOException ioe) {
                log.warning("Could not read data from " +
                        resultSetMetaData.getColumnTypeName(columnNumber) +
                        " column \"" +
                        resultSetMetaData.getColumnName(columnNumber) +
                        "\": " + ioe.getMessage());
                log.log(Level.FINE, ioe.getMessage(), ioe);
            }
        }
        return pVal;
    }

    /**
     * <p>Handle the necessary business logic common to handling binary data
     * of any type. Either uses the InputStream or the data byte array. </p>
     * @param inputStream the input stream.
     * @param data the data byte array.
     * @param resultSetMetaData the metadata for this result set.
     * @param columnNumber the column number.
     * @throws SQLException an exception on error
     * @return the PVal object for the binary object.
     */
    protected PVal handleBinaryColumn(InputStream inputStream, byte []
         data, ResultSetMetaData resultSetMetaData, int columnNumber)
        throws SQLException {
        PVal pVal = null;
        //writing to disk is our only option
        File tempBinaryFile = null;
        try {
            // When both arguments are non-null, the stream wins and the array is ignored.
            if (inputStream != null) {
                tempBinaryFile = streamBinaryDataToDisk(inputStream);
            }
            else {
                tempBinaryFile = streamBinaryDataToDisk(data);
            }
        }
        catch (IOException ioe) {
            String errmsg = "IOException while dumping " +
                    resultSetMetaData.getColumnTypeName(columnNumber) +
                    " column \"" +
                    resultSetMetaData.getColumnName(columnNumber) +
                    "\" to file";
            if (ioe.getMessage() != null) {
                errmsg += " (" + ioe.getMessage() + ")";
            }
            log.warning(errmsg);
            //a failure on a single column is logged and yields null
            return null;
        }
        if (tempBinaryFile != null) {
            pVal = new PVal(resultSetMetaData.getColumnName(columnNumber),
                    tempBinaryFile.toString());
        }
        return pVal;
    }

    /**
     * Read data from the specified InputStream into a temporary file in the
     * location specified by the outputDataDir member.
     *
     * @param data the JDBC InputStream object from which we read the data.
     * @throws IOException on IO errors.
     * @return the File reference for the temporary file created to hold this
     * data.
     *
     */
    protected File streamBinaryDataToDisk(InputStream data)
        throws IOException {
        File tempFile = null;
        FileOutputStream out = null;
        try {
        //Create output file and create output stream
        tempFile = File.createTempFile("blob_data", ".tmp", outputDataDir);
        // Data is copied chunk by chunk. A 2500-byte value with the default 1024 is read as 1024,
        // 1024 and 452 bytes, then -1.
        byte[] binaryDataBuffer = new byte[binaryDataChunkSize];
        out = new FileOutputStream(tempFile);
        //read the blob and write it to the temp file.
        data = new BufferedInputStream(data);
        int r = data.read(binaryDataBuffer);
        // read returns -1 at end of stream, which ends the copy.
        while (r > 0) {
            out.write(binaryDataBuffer, 0, r);
            r = data.read(binaryDataBuffer);
        }
        } finally {
            // Closes the output first, then the buffered wrapper, which also closes the JDBC
            // stream it wraps.
            closeQuietly(out);
            closeQuietly(data);
        }
        return tempFile;
    }

    /**
     * Write data from the specified byte array into a temporary file in the
     * location specified by the outputDataDir member.
     *
     * @param data the byte array holding the data.
     * @throws IOException on IO errors.
     * @return the File reference for the temporary file created to hold this
     * data.
     *
     */
    protected File streamBinaryDataToDisk(byte [] data)
        throws IOException {
        File tempFile = null;
        FileOutputStream out = null;
        try {
        //Create output file and create output stream
        tempFile = File.createTempFile("blob_data", ".tmp", outputDataDir);
        out = new FileOutputStream(tempFile);
        //write the data to the temp file.
        out.write(data);
        } finally {
            closeQuietly(out);
        }
        return tempFile;
    }

    /**
     * Read character data from the specified Reader and into memory.
     *
     * @param reader the JDBC Reader object from which we read the data.
     * @throws IOException on IO errors.
     * @return the character data as a String.
     */
    protected String readCharacterData(Reader reader)
        throws IOException {
        try {
        //clear the shared buffer
        charBuffer.delete(0, charBuffer.capacity());
        // For example, 3000 characters with a chunk size of 1024 are read as 1024, 1024 and 952,
        // then -1.
        char [] buffer = new char[charDataChunkSize];
        //read the reader and write it to the buffer
        int r = reader.read(buffer);
        while (r > 0) {
            charBuffer.append(buffer, 0, r);
            r = reader.read(buffer);
        }
        }
        finally {
            closeQuietly(reader);
        }
        // toString copies the contents, so later reuse of charBuffer does not change the returned
        // String.
        return charBuffer.toString();
    }


    /**
     * Read character data from the specified Reader and write this data to a
     * file in the outputDataDir specified in the configuration.
     *
     * @param reader the JDBC Reader object from which we read the data.
     * @throws IOException on IO errors.
     * @return the File reference for the temporary file
     * .
     */
    protected File streamCharacterDataToDisk(Reader reader)
        throws IOException {
        File tempFile = null;
        Writer out = null;
        try {
        //Create output file and create output stream
        tempFile = File.createTempFile("clob_data", ".tmp", outputDataDir);
        char [] buffer = new char[charDataChunkSize];
        // Encodes with the configured charDataOutputEnc, regardless of how the reader decoded its
        // source.
        out  = new OutputStreamWriter(new FileOutputStream(tempFile), charset);
        //read the reader and write it to the temp file.
        int r = reader.read(buffer);
        while (r > 0) {
            out.write(buffer, 0, r);
            r = reader.read(buffer);
        }
        }
        finally {
            // Closing the writer flushes its encoder buffer, so the file holds all characters only
            // after this close. That is why it comes before closing the reader and before the path
            // is returned.
            closeQuietly(out);
            closeQuietly(reader);
        }
        return tempFile;
    }

    /**
     * This data type is not supported.
     *
     * @param array the jdbcArray object.
     * @throws SQLException always.
     * @return never returns normally.
     */
    @Override
    public PVal handle_ARRAY(Array array, ResultSetMetaData resultSetMetaData,
            int columnNumber) throws SQLException {
        // Throws instead of returning null, so a column of this type shows up as an error rather
        // than as a missing value.
        throw new SQLException("The Java SQL column type ARRAY is not "
                + "supported by the Advanced JDBC Column Handler package.");
    }

    /**
     * This data type is not supported.
     *
     * @param object the distinct object reference.
     * @throws SQLException always.
     * @return never returns normally.
     */
    @Override
    public PVal handle_DISTINCT(Object object,
            ResultSetMetaData resultSetMetaData, int columnNumber)
            throws SQLException {
        throw new SQLException("The Java SQL column type DISTINCT is not "
                + "supported by the Advanced JDBC Column Handler package.");
    }

    /**
     * This data type is not supported.
     * @param object the java object.
     * @throws SQLException always.
     * @return never returns normally.
     */
    @Override
    public PVal handle_JAVA_OBJECT(Object object,
            ResultSetMetaData resultSetMetaData, int columnNumber)
            throws SQLException {
        throw new SQLException("The Java SQL column type JAVA_OBJECT is not "
                + "supported by the Advanced JDBC Column Handler package.");
    }

    /**
     * This data type is not supported.
     * @param other the generic object.
     * @throws SQLException always.
     * @return never returns normally.
     */
    @Override
    public PVal handle_OTHER(Object other,
            ResultSetMetaData resultSetMetaData, int columnNumber)
            throws SQLException {
        throw new SQLException("The Java SQL column type OTHER is not "
                + "supported by the Advanced JDBC Column Handler package.");
    }

    /**
     * This data type is not supported.
     * @param ref the ref object reference.
     * @throws SQLException always.
     * @return never returns normally.
     */
    @Override
    public PVal handle_REF(Ref ref, ResultSetMetaData resultSetMetaData,
            int columnNumber) throws SQLException {
        throw new SQLException("The Java SQL column type REF is not "
                + "supported by the Advanced JDBC Column Handler package.");
    }

    /**
     * This data type is not supported.
     * @param struct the struct object.
     * @throws SQLException always.
     * @return never returns normally.
     */
    @Override
    public PVal handle_STRUCT(Object struct,
            ResultSetMetaData resultSetMetaData, int columnNumber)
            throws SQLException {
        throw new SQLException("The Java SQL column type STRUCT is not "
                + "supported by the Advanced JDBC Column Handler package.");
    }

    /**
     * Close a io resource quietly and catching any IOException.
     *
     * @param closable The resource to be closed
     */
    private void closeQuietly(Closeable closable) {
        if (closable != null) {
            try {
                // An IOException on close is swallowed, so it never replaces an exception already
                // propagating from the try block that called this.
                closable.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }
}
