/*
 * Checks how the default handler and the two advanced column handlers turn one row of an in-memory
 * H2 table into PVals. Each test builds its row with row(). reporting() wraps a result set in
 * proxies so that every column reports a chosen JDBC type in place of the driver's own. The
 * advanced handler is expected to write binary columns as files under target/lob-out, which open()
 * creates before each test.
 */
package com.midadex.edf.adapter.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.dom4j.io.XMLWriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.midadex.edf.adapter.AdapterError;
import com.midadex.edf.adapter.PVal;
import com.midadex.soleng.itl.jdbc.AdvancedJDBCColumnHandler;
import com.midadex.soleng.itl.jdbc.AdvancedJDBCColumnHandler2;

public class JdbcColumnHandlerTest {
	/**
	 * Opened in open() and closed in close() around each test.
	 */
	Connection connection;

	@Before
	public void open() throws Exception {
		// Binary column contents are expected in this directory, so it has to exist before any
		// handler runs.
		new File("target/lob-out").mkdirs();
		connection = DriverManager.getConnection("jdbc:h2:mem:");
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	/** One row of a new table T with the given columns, filled with the given values. */
	ResultSet row(String columns, Object... values) throws SQLException {
		// Dropping the table first lets one test call row() several times on the same connection.
		connection.createStatement().execute("DROP TABLE IF EXISTS T");
		connection.createStatement().execute("CREATE TABLE T (" + columns + ")");
		PreparedStatement insert = connection.prepareStatement(
				"INSERT INTO T VALUES (" + "?,".repeat(values.length - 1) + "?)");
		for (int i = 0; i < values.length; i++) {
			insert.setObject(i + 1, values[i]);
		}
		insert.executeUpdate();
		ResultSet resultSet = connection.createStatement().executeQuery("SELECT * FROM T");
		// Leaves the cursor on the single row, ready for handleColumn.
		resultSet.next();
		return resultSet;
	}

	/** The result set reporting the given JDBC type for every column, as a driver with that type would. */
	static ResultSet reporting(ResultSet resultSet, int type) throws SQLException {
		ResultSetMetaData meta = resultSet.getMetaData();
		// Only getColumnType is replaced; every other metadata call, such as the column name, goes
		// to the real metadata.
		Object metaProxy = Proxy.newProxyInstance(JdbcColumnHandlerTest.class.getClassLoader(),
				new Class<?>[] { ResultSetMetaData.class }, (p, method, args) -> method.getName().equals("getColumnType")
						? (Object) type : invoke(method, meta, args));
		// getMetaData returns the metadata proxy, while every value read goes to the real row.
		return (ResultSet) Proxy.newProxyInstance(JdbcColumnHandlerTest.class.getClassLoader(),
				new Class<?>[] { ResultSet.class }, (p, method, args) -> method.getName().equals("getMetaData")
						? metaProxy : invoke(method, resultSet, args));
	}

	/**
	 * Unwraps InvocationTargetException so a proxy throws what the real object threw, such as
	 * SQLException, rather than a wrapped or undeclared exception.
	 */
	static Object invoke(java.lang.reflect.Method method, Object target, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	static String text(PVal pval) {
		return pval.getName() + "=" + pval.getValue();
	}

	@Test
	public void defaultHandlerTypesNullsAndUnhandled() throws Exception {
		// Sixteen columns: the first fourteen have text forms, column 15 is a BLOB and column 16
		// is a timestamp with time zone.
		ResultSet rs = row("B BOOLEAN, TI TINYINT, SI SMALLINT, I INTEGER, BI BIGINT, R REAL, D DOUBLE PRECISION, "
				+ "DE DECIMAL(5,2), C CHAR(3), V VARCHAR(10), DA DATE, TM TIME, TS TIMESTAMP, N INTEGER, "
				+ "BL BLOB, TZ TIMESTAMP WITH TIME ZONE",
				true, 7, 300, -5, 1L << 40, 0.1f, 2.5, new java.math.BigDecimal("12.50"), "ab", "x",
				java.sql.Date.valueOf("2024-02-29"), java.sql.Time.valueOf("13:14:15"),
				java.sql.Timestamp.valueOf("2024-02-29 13:14:15"), null, new byte[] { 1 },
				java.time.OffsetDateTime.parse("2024-02-29T13:14:15Z"));
		// CHAR(3) pads "ab" with a space, a SQL null becomes the text "null", and the timestamp
		// gains a trailing ".0".
		String[] expected = { "B=true", "TI=7", "SI=300", "I=-5", "BI=1099511627776", "R=0.1", "D=2.5", "DE=12.50",
				"C=ab ", "V=x", "DA=2024-02-29", "TM=13:14:15", "TS=2024-02-29 13:14:15.0", "N=null" };
		DefaultJdbcColumnHandler handler = new DefaultJdbcColumnHandler();
		for (int column = 1; column <= expected.length; column++) {
			assertEquals(expected[column - 1], text(handler.handleColumn(rs, column)));
		}
		// The default handler returns no PVal for a BLOB.
		assertNull(handler.handleColumn(rs, 15));
		// A timestamp with time zone is refused with AdapterError.
		assertThrows(AdapterError.class, () -> handler.handleColumn(rs, 16));
	}

	@Test
	public void advancedHandlerLobsToFilesAndText() throws Exception {
		ResultSet rs = row("BL BLOB, VB VARBINARY(4), CL CLOB, A INTEGER ARRAY",
				new byte[] { 1, 2, 3 }, new byte[] { 9, 8 }, "long text", new Integer[] { 1, 2 });
		AdvancedJDBCColumnHandler handler = new AdvancedJDBCColumnHandler();
		// The blob's value is the path of a file in target/lob-out that holds its bytes.
		PVal blob = handler.handleColumn(rs, 1);
		assertEquals(new File("target/lob-out").getAbsoluteFile(), new File(blob.getValue()).getAbsoluteFile().getParentFile());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(blob.getValue()).toPath()));
		assertArrayEquals(new byte[] { 9, 8 }, Files.readAllBytes(new File(handler.handleColumn(rs, 2).getValue()).toPath()));
		assertEquals("CL=long text", text(handler.handleColumn(rs, 3)));
		// An ARRAY column is not turned into a value and throws SQLException.
		assertThrows(SQLException.class, () -> handler.handleColumn(rs, 4));
		ResultSet longVarchar = row("CL CLOB", "a longer text");
		// A CLOB that reports itself as LONGVARCHAR is still read as text.
		assertEquals("CL=a longer text", text(handler.handleColumn(reporting(longVarchar, Types.LONGVARCHAR), 1)));
		File settings = Files.createTempDirectory("settings").toFile();
		// A settings file whose chunk size is not a number.
		Files.writeString(new File(settings, "columnHandler.properties").toPath(), "binaryDataChunkSize=many\n");
		// The platform loader is the parent, so the handler class is loaded again from its jar and
		// finds this settings directory, which comes first on the path.
		URLClassLoader loader = new URLClassLoader(new URL[] { settings.toURI().toURL(),
				AdvancedJDBCColumnHandler.class.getProtectionDomain().getCodeSource().getLocation(),
				XMLWriter.class.getProtectionDomain().getCodeSource().getLocation() }, ClassLoader.getPlatformClassLoader());
		// Reflection is needed because this copy of the class is not the one the test was compiled
		// against.
		Object badSetting = loader.loadClass(AdvancedJDBCColumnHandler.class.getName()).getConstructor().newInstance();
		// The bad setting must not stop a text column from being read.
		assertEquals("CL=a longer text", badSetting.getClass().getMethod("handleColumn", ResultSet.class, int.class)
				.invoke(badSetting, row("CL CLOB", "a longer text"), 1).toString());
	}

	@Test
	public void nationalCharacterTypes() throws Exception {
		AdvancedJDBCColumnHandler2 handler = new AdvancedJDBCColumnHandler2();
		// The NVARCHAR and NCLOB proxies are put over VARCHAR and CLOB columns to reach the
		// national-type branches.
		ResultSet rs = row("V VARCHAR(10), N VARCHAR(10), CL CLOB, I INTEGER", "gr\u00fc\u00df", null, "clob text", 5);
		assertEquals("V=gr\u00fc\u00df", text(handler.handleColumn(reporting(rs, Types.NVARCHAR), 1)));
		// A null national string reads as the text "null".
		assertEquals("N=null", text(handler.handleColumn(reporting(rs, Types.NVARCHAR), 2)));
		assertEquals("CL=clob text", text(handler.handleColumn(reporting(rs, Types.NCLOB), 3)));
		// Without a proxy, the integer column is handled by the type it really reports.
		assertEquals("I=5", text(handler.handleColumn(rs, 4)));
	}
}
