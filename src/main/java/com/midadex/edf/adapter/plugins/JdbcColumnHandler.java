package com.midadex.edf.adapter.plugins;

import com.midadex.edf.adapter.PVal;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An interface for handling JDBC column values inside a JDBC result set.
 * 
 */
public interface JdbcColumnHandler {

    /**
     * Receives a result set column of any data type that must be processed.
     * 
     * @param resultSet the result set positioned on the current row
     * @param columnNumber the number of the column to process
     * @return the PVal resulting from processing the column.
     * @throws SQLException propagated from JDBC interaction
     */
    PVal handleColumn(ResultSet resultSet, int columnNumber) throws SQLException;

}
