/*
 * Handles the JDBC national character column types itself and hands every other type to the
 * parent's handleColumn. LONGNVARCHAR, NCHAR and NVARCHAR are read whole with getNString into a
 * PVal named after the column. An NCLOB, being a Clob, goes through the parent's handle_CLOB, so
 * it is kept in memory or written to disk by the same charDataToDisk setting as CLOB data.
 */
package com.midadex.soleng.itl.jdbc;

import com.midadex.edf.adapter.PVal;

import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Logger;

public class AdvancedJDBCColumnHandler2 extends AdvancedJDBCColumnHandler {

	private Logger log = Logger.getLogger(this.getClass().getName());

	@Override
	public PVal handleColumn(ResultSet resultSet, int columnNumber)
			throws SQLException
	{
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnType = metaData.getColumnType(columnNumber);
		/* 
			The JDBC 4 national character types are handled here; all other
			types are passed on to the parent handler.
		 */
		switch (columnType) {
		case Types.LONGNVARCHAR:
			log.fine("Handling type Types.LONGNVARCHAR for column " + metaData.getColumnName(columnNumber));
			return makePVal(metaData.getColumnName(columnNumber), resultSet.getNString(columnNumber));

		case Types.NCHAR:
			log.fine("Handling type Types.NCHAR for column " + metaData.getColumnName(columnNumber));
			return makePVal(metaData.getColumnName(columnNumber), resultSet.getNString(columnNumber));

		case Types.NVARCHAR:
			log.fine("Handling type Types.NVARCHAR for column " + metaData.getColumnName(columnNumber));
			return makePVal(metaData.getColumnName(columnNumber), resultSet.getNString(columnNumber));
			
		case Types.NCLOB:
			log.fine("Handling type Types.NCLOB for column " + metaData.getColumnName(columnNumber));
			final NClob nclob = resultSet.getNClob(columnNumber);
			// wasNull is checked only after getNClob, since it reports on the last value read; a
			// SQL NULL yields a PVal holding a null value.
			if (nclob != null && !resultSet.wasNull()) {
				return handle_CLOB(nclob, metaData, columnNumber);
			}
			return makePVal(metaData.getColumnName(columnNumber), null);
			
		default:
			return super.handleColumn(resultSet, columnNumber);
		}
	}
	
	/**
	 * Returns null when the column name is null; a null value still yields a PVal.
	 */
	protected static PVal makePVal(final String name, final String value) {
		PVal pVal = null;
		if (name != null) {
			pVal = new PVal(name, value);
		}
		return pVal;
	}

}
