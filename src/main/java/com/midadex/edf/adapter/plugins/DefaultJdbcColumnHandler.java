/*
 * Converts one column of the current ResultSet row into a PVal whose name is the column name and
 * whose value is a string. handleColumn reads the column's JDBC type code from the metadata,
 * fetches the value with the getter that matches that type, and checks for SQL NULL. A non-null
 * value goes to the matching handle_ method, while a NULL goes straight to makePVal with a null
 * value. The numeric, boolean, character, temporal and DATALINK handlers turn the value into text
 * and pass it, with the column name, to makePVal. The result set must already be positioned on a
 * row, because every getter reads from the current row.
 */
package com.midadex.edf.adapter.plugins;

import com.midadex.edf.adapter.AdapterError;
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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The default ColumnHandler implementation for handling JDBC column types.
 * <P>
 * If the JDBC API type of a column is VARCHAR or CHAR, then the handleColumn(ResultSet, int) call will
 * result in the column name being used as property name, and the column value interpreted as the
 * property value.<br/>
 * 
 */
public class DefaultJdbcColumnHandler implements JdbcColumnTypeHandler {

    /**
     * {@inheritDoc}
     * <P>
     * If the column value is {@code null} or {@link ResultSet#wasNull()} is true, then a PVal with a
     * {@code null} value is returned ({@code null} if the column has no name). If the JDBC type of the
     * column value is none of the supported JDBC types, then an
     * {@link com.midadex.edf.adapter.AdapterError} is thrown.
     * 
     * @throws SQLException propagated from JDBC interaction
     * @throws AdapterError if the JDBC type of the column is not handled
     * @see com.midadex.edf.adapter.plugins.JdbcColumnHandler#handleColumn(ResultSet, int)
     */
    @Override
    public PVal handleColumn(ResultSet resultSet, int columnNumber) throws SQLException {
        // The metadata is fetched once and handed to whichever handler is chosen, so that handler
        // can look up the column name without asking the result set again.
        ResultSetMetaData rsMeta = resultSet.getMetaData();
        // The code is one of the java.sql.Types constants. It alone picks the case below, and a
        // code that has no case ends in the default branch.
        int columnType = rsMeta.getColumnType(columnNumber);
        switch (columnType) {
            case Types.BIT: {
                // Primitive getters give false or 0 for SQL NULL, so wasNull has to be checked,
                // and checked after the getter, because it reports on the last column read. For
                // example, a NULL BIT is read as false, wasNull is true, and the result is a PVal
                // holding null rather than "false".
                boolean value = resultSet.getBoolean(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_BIT(value, rsMeta, columnNumber);
                } else {
                    // For a NULL column this is the result: a PVal with a null value, or null
                    // itself when the driver reports no column name.
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.BOOLEAN: {
                // BOOLEAN is read and checked for NULL exactly as BIT is, and it reaches a
                // separate handler so that either type can be overridden on its own.
                boolean value = resultSet.getBoolean(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_BOOLEAN(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.TINYINT: {
                // TINYINT is read as a Java byte, and SQL NULL comes back as 0, which only wasNull
                // tells apart from a stored zero.
                byte value = resultSet.getByte(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_TINYINT(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.SMALLINT: {
                // SMALLINT is read as a short. As with the other primitive getters, a NULL reads
                // as 0 until wasNull is consulted.
                short value = resultSet.getShort(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_SMALLINT(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.INTEGER: {
                // INTEGER is read as an int. For example, a stored 42 passes wasNull and becomes
                // the property value "42" in handle_INTEGER.
                int value = resultSet.getInt(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_INTEGER(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.BIGINT: {
                // BIGINT is read as a long, so its full 64-bit range reaches handle_BIGINT without
                // truncation.
                long value = resultSet.getLong(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_BIGINT(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.FLOAT: {
                // FLOAT is read with getDouble, not getFloat, and handle_FLOAT takes a double, so
                // the value keeps double precision on its way to text.
                double value = resultSet.getDouble(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_FLOAT(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.REAL: {
                // REAL alone among the floating types is read as a float, and handle_REAL prints
                // it with float precision.
                float value = resultSet.getFloat(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_REAL(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.DOUBLE: {
                // DOUBLE is read and handled the same way as FLOAT, only through its own handler.
                double value = resultSet.getDouble(columnNumber);
                if (!resultSet.wasNull()) {
                    return handle_DOUBLE(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.NUMERIC: {
                // Object getters return null for SQL NULL, so this case tests both the null
                // reference and wasNull. Either test routes the column to the null-valued PVal,
                // and handle_NUMERIC never receives null.
                BigDecimal value = resultSet.getBigDecimal(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_NUMERIC(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.DECIMAL: {
                // DECIMAL follows the same path as NUMERIC, with both a null check and a wasNull
                // check before its handler runs.
                BigDecimal value = resultSet.getBigDecimal(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_DECIMAL(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.CHAR: {
                // CHAR is read as a String and later passed through unchanged, together with any
                // padding the driver returns.
                String value = resultSet.getString(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_CHAR(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.VARCHAR: {
                // VARCHAR is read with getString, and a non-null value becomes the property value
                // exactly as returned.
                String value = resultSet.getString(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_VARCHAR(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.LONGVARCHAR: {
                // LONGVARCHAR is fetched as a character stream rather than a String, and the
                // Reader itself is handed to the handler.
                Reader value = resultSet.getCharacterStream(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_LONGVARCHAR(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.DATE: {
                // DATE is read as java.sql.Date, and the handler renders it with toString in
                // yyyy-mm-dd form.
                Date value = resultSet.getDate(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_DATE(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.TIME: {
                // TIME is read as java.sql.Time, and the handler renders it with toString in
                // hh:mm:ss form.
                Time value = resultSet.getTime(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_TIME(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.TIMESTAMP: {
                // TIMESTAMP is read as java.sql.Timestamp, which carries fractional seconds down
                // to nanoseconds.
                Timestamp value = resultSet.getTimestamp(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_TIMESTAMP(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.BINARY: {
                // BINARY is read whole as a byte array before it is dispatched.
                byte[] value = resultSet.getBytes(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_BINARY(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.VARBINARY: {
                // VARBINARY is fetched the same way as BINARY but goes to its own handler.
                byte[] value = resultSet.getBytes(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_VARBINARY(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.LONGVARBINARY: {
                // LONGVARBINARY is fetched as an InputStream, so the bytes are not read here.
                InputStream value = resultSet.getBinaryStream(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_LONGVARBINARY(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.DATALINK: {
                // JDBC's getURL throws SQLException when the stored value is not a well-formed
                // URL. That exception propagates out of handleColumn, as the throws clause allows.
                URL value = resultSet.getURL(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_DATALINK(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.JAVA_OBJECT: {
                // JAVA_OBJECT, OTHER, DISTINCT and STRUCT are all fetched with the generic
                // getObject, so the runtime class of the value depends on the driver.
                Object value = resultSet.getObject(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_JAVA_OBJECT(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.OTHER: {
                // OTHER is a driver-specific type, fetched with getObject the same way as
                // JAVA_OBJECT.
                Object value = resultSet.getObject(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_OTHER(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.DISTINCT: {
                // DISTINCT is a user-defined type, also fetched with getObject.
                Object value = resultSet.getObject(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_DISTINCT(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.STRUCT: {
                // STRUCT is fetched with getObject rather than as a java.sql.Struct, which is why
                // handle_STRUCT takes an Object.
                Object value = resultSet.getObject(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_STRUCT(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.ARRAY: {
                // ARRAY is fetched as a java.sql.Array handle, and the handler receives that
                // handle rather than the element values.
                Array value = resultSet.getArray(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_ARRAY(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.BLOB: {
                // BLOB is fetched as a java.sql.Blob handle before it is dispatched.
                Blob value = resultSet.getBlob(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_BLOB(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.CLOB: {
                // CLOB is fetched as a java.sql.Clob handle before it is dispatched.
                Clob value = resultSet.getClob(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_CLOB(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            case Types.REF: {
                // REF is fetched as a java.sql.Ref before it is dispatched.
                Ref value = resultSet.getRef(columnNumber);
                if ((value != null) && !resultSet.wasNull()) {
                    return handle_REF(value, rsMeta, columnNumber);
                } else {
                    return makePVal(rsMeta.getColumnName(columnNumber), null);
                }
            }

            default: {
                // Any type code without a case ends here, for example NCHAR, NVARCHAR, NCLOB,
                // SQLXML or ROWID. AdapterError is not in the throws clause, so it must be
                // unchecked, and it passes through callers that catch only SQLException.
                throw new AdapterError("DefaultJdbcColumnHandler encountered and unhandled JDBC Type: "
                    + columnType + ".");
            }
        }
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_ARRAY(java.sql.Array,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_ARRAY(Array value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_BINARY(byte[],
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_BINARY(byte[] value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_BLOB(java.sql.Blob,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_BLOB(Blob value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_CLOB(java.sql.Clob,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_CLOB(Clob value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_DISTINCT(java.lang.Object,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_DISTINCT(Object value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_JAVA_OBJECT(java.lang.Object,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_JAVA_OBJECT(Object value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_LONGVARBINARY(java.io.InputStream,java.sql.ResultSetMetaData,
     *      int)
     */
    @Override
    public PVal handle_LONGVARBINARY(InputStream value, ResultSetMetaData rsMeta, int columnNumber)
        throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_LONGVARCHAR(java.io.Reader,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_LONGVARCHAR(Reader value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_OTHER(java.lang.Object,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_OTHER(Object value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_REF(java.sql.Ref,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_REF(Ref value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_STRUCT(java.lang.Object,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_STRUCT(Object value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_VARBINARY(byte[],
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_VARBINARY(byte[] value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        return null;
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_BIGINT(long,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_BIGINT(long value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // The long is printed in plain decimal, so even Long.MIN_VALUE becomes
        // "-9223372036854775808" without loss.
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_BIT(boolean,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_BIT(boolean value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // String.valueOf(boolean) gives exactly "true" or "false", so a BIT column never yields
        // "1" or "0" here.
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_BOOLEAN(
     *      boolean, java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_BOOLEAN(boolean value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // BOOLEAN is rendered the same way as BIT, giving "true" or "false".
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_CHAR(java.lang.String,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_CHAR(String value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // The string is used as it is, with no trimming, so any padding the driver keeps on a
        // fixed-width CHAR stays in the property value.
        return makePVal(rsMeta.getColumnName(columnNumber), value);
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_DATE(java.sql.Date,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_DATE(Date value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // Date.toString always gives the yyyy-mm-dd form, with zero-padded month and day.
        return makePVal(rsMeta.getColumnName(columnNumber), value.toString());
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_DATALINK(java.net.URL,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_DATALINK(URL value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // The URL is stored as its full external form, as given by URL.toString.
        return makePVal(rsMeta.getColumnName(columnNumber), value.toString());
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_DECIMAL(java.math.BigDecimal,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_DECIMAL(BigDecimal value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // BigDecimal.toString can use exponent notation. For example, unscaled value 1 with scale
        // -3 prints as "1E+3" and not "1000", so consumers must accept both forms.
        return makePVal(rsMeta.getColumnName(columnNumber), value.toString());
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_DOUBLE(double,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_DOUBLE(double value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // Double.toString switches to exponent form outside roughly 0.001 to 10 million. For
        // example, 10000000.0 becomes "1.0E7", and a whole number such as 3 becomes "3.0".
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_FLOAT(double,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_FLOAT(double value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // The FLOAT value arrives as a double, so it is printed with double rules. For example,
        // 0.5 gives "0.5" and 1e8 gives "1.0E8".
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_INTEGER(int,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_INTEGER(int value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // The int is printed in plain decimal with a leading minus sign for negative values.
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_NUMERIC(java.math.BigDecimal,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_NUMERIC(BigDecimal value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // NUMERIC is rendered the same way as DECIMAL, so exponent forms such as "1E+3" can appear
        // here too.
        return makePVal(rsMeta.getColumnName(columnNumber), value.toString());
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_REAL(float,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_REAL(float value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // Float.toString prints the shortest digits that identify the float. For example, 0.1f
        // gives "0.1" rather than the longer decimal expansion of its double value.
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_SMALLINT(short,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_SMALLINT(short value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // The short is printed in plain decimal, within -32768 to 32767.
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_TIME(java.sql.Time,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_TIME(Time value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // Time.toString gives hh:mm:ss with no fractional seconds, so any sub-second part the
        // driver kept is dropped from the text.
        return makePVal(rsMeta.getColumnName(columnNumber), value.toString());
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_TIMESTAMP(java.sql.Timestamp,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_TIMESTAMP(Timestamp value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // Timestamp.toString appends the fractional seconds with trailing zeros removed but keeps
        // at least one digit, so a whole second ends in ".0".
        return makePVal(rsMeta.getColumnName(columnNumber), value.toString());
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_TINYINT(byte,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_TINYINT(byte value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // The byte is printed as a signed value from -128 to 127, so a driver that maps unsigned
        // TINYINT values above 127 onto a byte shows them as negative here.
        return makePVal(rsMeta.getColumnName(columnNumber), String.valueOf(value));
    }

    /**
     * @see com.midadex.edf.adapter.plugins.JdbcColumnTypeHandler#handle_VARCHAR(java.lang.String,
     *      java.sql.ResultSetMetaData, int)
     */
    @Override
    public PVal handle_VARCHAR(String value, ResultSetMetaData rsMeta, int columnNumber) throws SQLException {
        // VARCHAR values pass through unchanged, which matches the class comment: the column name
        // becomes the property name and the text becomes the property value.
        return makePVal(rsMeta.getColumnName(columnNumber), value);
    }

    /**
     * Produces a PVal using the given property name and value.
     * 
     * @param propName the property name
     * @param propValue the property value
     * @return a PVal using the given property name and value, or {@code null} if {@code propName} is
     *         {@code null}
     */
    private static PVal makePVal(String propName, String propValue) {
        // The result starts as null and stays null when the column has no name. Every caller in
        // this class returns it directly, so handleColumn returns null in that case instead of a
        // PVal.
        PVal pval = null;
        if (propName != null) {
            // Only the name is checked here; propValue may be null, which is how SQL NULL columns
            // are represented.
            pval = new PVal(propName, propValue);
        }
        return pval;
    }

}
