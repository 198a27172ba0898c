package com.midadex.edf.adapter.plugins;

import com.midadex.edf.adapter.PVal;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 *
 * Interface for handling the column types returned by JDBC records.
 *
 */
public interface JdbcColumnTypeHandler extends JdbcColumnHandler
{
      /**
     * Process bigint data.
     * 
     * @param val bigint data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_BIGINT(long val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process binary data.
     * 
     * @param val binary data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_BINARY(byte[] val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process bit data.
     * 
     * @param val bit data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_BIT(boolean val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process char (character, probably) data.
     * 
     * @param val char data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_CHAR(String val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process date data.
     * 
     * @param val date data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_DATE(Date val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process decimal (with decimal point, I guess?) data.
     * 
     * @param val decimal data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_DECIMAL(BigDecimal val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process double data.
     * 
     * @param val double data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_DOUBLE(double val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process float data.
     * 
     * @param val float data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_FLOAT(double val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process integer data.
     * 
     * @param val integer data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_INTEGER(int val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process numeric data.
     * 
     * @param val numeric data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_NUMERIC(BigDecimal val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process real data.
     * 
     * @param val real data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_REAL(float val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process small integer data.
     * 
     * @param val small integer data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_SMALLINT(short val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process time data.
     * 
     * @param val time data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_TIME(Time val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process timestamp data.
     * 
     * @param val timestamp data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_TIMESTAMP(Timestamp val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process tiny integer data.
     * 
     * @param val tiny integer data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_TINYINT(byte val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process varchar data.
     * 
     * @param val varchar data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_VARCHAR(String val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process longvarchar data.
     * 
     * @param val longvarchar data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_LONGVARCHAR(Reader val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process datalink data.
     * 
     * @param val datalink data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_DATALINK(URL val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process boolean data.
     * 
     * @param val boolean data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_BOOLEAN(boolean val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process array data.
     * 
     * @param val array data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_ARRAY(Array val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process BLOB data.
     * 
     * @param val BLOB data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_BLOB(Blob val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process CLOB data.
     * 
     * @param val CLOB data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_CLOB(Clob val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process object data.
     * 
     * @param val object data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_DISTINCT(Object val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process java data.
     * 
     * @param val java object data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_JAVA_OBJECT(Object val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process longvarbinary data.
     * 
     * @param val longvarbinary data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_LONGVARBINARY(InputStream val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process OTHER data.
     * 
     * @param val OTHER data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_OTHER(Object val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process reference data.
     * 
     * @param val reference data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_REF(Ref val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process structure data.
     * 
     * @param val structure data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_STRUCT(Object val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

    /**
     * Process varbinary data.
     * 
     * @param val varbinary data
     * @param meta recordset meta data
     * @param columnNum current column number
     * @throws SQLException not sure when...
     */
    PVal handle_VARBINARY(byte[] val, ResultSetMetaData meta, int columnNum)
        throws SQLException;

}
