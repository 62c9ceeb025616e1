package com.soldevik.data;

import com.soldevik.Util;
import com.soldevik.data.tableadapter.TableAdapter;
import com.soldevik.xml.jaxb.JAXBUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

/**
 * This class provides utility methods for data processing.
 */
public final class DataUtil {

	/**
	 * Get the XSD schema string.
	 * 
	 * @param dataSetName
	 *            the name of the {@code DataSet}
	 * @param tableName
	 *            the name of the {@code DataTable}
	 * @param columnNames
	 *            the name of the columns
	 * @param columnTypes
	 *            the JDBC type of the columns, see {@link java.sql.Types}
	 * @return the XSD schema string
	 */
	public static String getSchemaXML(String dataSetName, String tableName, String[] columnNames, int[] columnTypes) {
		StringBuffer sb = new StringBuffer();
		sb
				.append("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">");
		sb.append("<xs:element name=\"").append(dataSetName).append("\" msdata:IsDataSet=\"true\" msdata:MainDataTable=\"").append(tableName)
				.append("\" msdata:Locale=\"\">");
		sb.append("<xs:complexType>");
		sb.append("<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">");
		sb.append("<xs:element name=\"").append(tableName).append("\" msdata:Locale=\"\">");
		sb.append("<xs:complexType>");
		sb.append("<xs:sequence>");
		// columnTypes must be at least as long as columnNames.
		for (int i = 0; i < columnNames.length; i++) {
			String columnName = columnNames[i];
			int columnType = columnTypes[i];
			String type = parseXMLType(columnType);
			// This relies on parseXMLType returning "xs:anyType" for every type it does not list.
			if ("xs:anyType".equals(type)) {
				// Unknown types are written as a System.Object element.
				sb.append("<xs:element name=\"").append(columnName).append("\" msdata:DataType=\"System.Object, mscorlib, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089\" type=\"xs:anyType\" minOccurs=\"0\" />");
			} else {
				sb.append("<xs:element name=\"").append(columnName).append("\" type=\"").append(type).append("\" minOccurs=\"0\" />");
			}
		}
		sb.append("</xs:sequence>");
		sb.append("</xs:complexType>");
		sb.append("</xs:element>");
		sb.append("</xs:choice>");
		sb.append("</xs:complexType>");
		sb.append("</xs:element>");
		sb.append("</xs:schema>");
		return sb.toString();
	}

	/**
	 * Get the string representation of the column in the current row.
	 * 
	 * @param rs
	 *            the result set
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @return the string value.
	 * @throws java.sql.SQLException
	 *             hides connection exceptions, and exceptions that data value
	 *             is not found or cannot be converted.
	 */
	public static String getStringValue(ResultSet rs, int columnIndex) throws SQLException {
		return getStringValue(rs, columnIndex, rs.getMetaData().getColumnType(columnIndex));
	}

	/**
	 * Get the string representation of the column in the current row.
	 * 
	 * @param rs
	 *            the result set
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param columnType
	 *            see {@link java.sql.Types}.
	 * @return the string value.
	 * @throws java.sql.SQLException
	 *             hides connection exceptions, and exceptions that data value
	 *             is not found or cannot be converted.
	 */
	public static String getStringValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
		// Normalize the value of the columns.
		switch (columnType) {

		// Date. Returns null if the value is null.
		case Types.DATE:
			Date date = rs.getDate(columnIndex);
			if (date == null) {
				return null;
			}
			return new SimpleDateFormat("yyyy-MM-dd").format(date);

		// Time. Returns null if the value is null.
		case Types.TIME:
			Time time = rs.getTime(columnIndex);
			if (time == null) {
				return null;
			}
			return new SimpleDateFormat("HH:mm:ss.SSS").format(time);

		// Timestamp. Returns null if the value is null.
		case Types.TIMESTAMP:
			Timestamp timestamp = rs.getTimestamp(columnIndex);
			if (timestamp == null) {
				return null;
			}
			// The pattern keeps milliseconds only; finer timestamp digits are dropped.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(timestamp);

		// BLOB, as Base64. Returns null if the value is null.
		case Types.BLOB:
		case Types.LONGVARBINARY:
			InputStream in = rs.getBinaryStream(columnIndex);
			if (in == null) {
				return null;
			}
			return Util.toBASE64(Util.readAndClose(in));

		// CLOB. Returns null if the value is null.
		case Types.CLOB:
		case Types.LONGVARCHAR:
			Reader reader = rs.getCharacterStream(columnIndex);
			if (reader == null) {
				return null;
			}
			return Util.readAndClose(reader);

		// BINARY and VARBINARY, as Base64. Returns null if the value is null.
		case Types.BINARY:
		case Types.VARBINARY:
			byte[] buf = rs.getBytes(columnIndex);
			return (buf == null ? null : Util.toBASE64(buf));

		// For numeric and float point numbers ...
		case Types.NUMERIC:
		case Types.FLOAT:
		case Types.REAL:
			// getString is checked first because getFloat returns 0 for SQL NULL. Null or blank
			// text is returned as is rather than becoming "0".
			String svalue = rs.getString(columnIndex); // Check to see
														// if it is an
														// empty
														// string.
			if (svalue == null || svalue.trim().length() == 0)
				return svalue;

			// NUMERIC is read exactly, without trailing zeros (3.00 gives "3", 10.25 gives
			// "10.25"). FLOAT and REAL: whole values print without a fraction (3.0 gives "3"),
			// others as float (2.5 gives "2.5").
			if (columnType == Types.NUMERIC)
				return rs.getBigDecimal(columnIndex).stripTrailingZeros().toPlainString();
			float fv = rs.getFloat(columnIndex);
			if (Math.round(fv) - fv == 0)
				return String.valueOf((long) fv);
			else
				return String.valueOf(fv);

		// For double float point numbers ...
		case Types.DOUBLE:
			svalue = rs.getString(columnIndex); // Check to see if it is
												// an empty string.
			if (svalue == null || svalue.trim().length() == 0)
				return svalue;

			// Same rule with double precision: 4.0 gives "4", 4.25 gives "4.25".
			double dv = rs.getDouble(columnIndex);
			if (Math.round(dv) - dv == 0)
				return String.valueOf((long) dv);
			else
				return String.valueOf(dv);

		// For long ...
		case Types.BIGINT:
			// getString comes first so SQL NULL stays null instead of getLong's 0.
			svalue = rs.getString(columnIndex); // Check to see
												// if it is an
												// empty
												// string.
			if (svalue == null || svalue.trim().length() == 0)
				return svalue;

			return String.valueOf(rs.getLong(columnIndex));

		// XMLType. Returns null if the value is null.
		case OracleTypes.OPAQUE:
		case Types.SQLXML:
			// The cast requires the driver to return an OPAQUE for these types; any other object
			// throws ClassCastException.
			OPAQUE opaque = (OPAQUE) rs.getObject(columnIndex);
			if (opaque == null) {
				return null;
			}
			return XMLType.createXML(opaque).getStringVal();

		// Otherwise return the string value.
		case Types.OTHER:
		default:
			return rs.getString(columnIndex);

		}
	}

	/**
	 * Get the string representation of all the columns in the current row.
	 * 
	 * @param rs
	 *            the result set
	 * @return the string values of all the columns.
	 * @throws java.sql.SQLException
	 *             hides connection exceptions, and exceptions that data value
	 *             is not found or cannot be converted.
	 */
	public static String[] getStringValues(ResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		String[] values = new String[rsmd.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			// JDBC columns start at 1, hence i + 1.
			values[i] = getStringValue(rs, i + 1, rsmd.getColumnType(i + 1));
		}
		return values;
	}

	/**
	 * Get the value of the current row of the column.
	 * 
	 * @param rs
	 *            the result set
	 * @param columnIndex
	 *            the first column is 1, the second is 2, ...
	 * @param columnType
	 *            see {@link java.sql.Types}.
	 * @return the value.
	 * @throws java.sql.SQLException
	 *             hides connection exceptions, and exceptions that data value
	 *             is not found or cannot be converted.
	 */
	public static Object getValue(ResultSet rs, int columnIndex, int columnType) throws SQLException {
		// Normalize the value of the columns. Unlike getStringValue, dates and numbers come back as
		// the driver's objects; only BLOB, CLOB, OTHER and XML are turned into strings.
		switch (columnType) {

		// BLOB, as Base64. Returns null if the value is null.
		case Types.BLOB:
		case Types.LONGVARBINARY:
			InputStream in = rs.getBinaryStream(columnIndex);
			if (in == null) {
				return null;
			}
			return Util.toBASE64(Util.readAndClose(in));

		// CLOB. Returns null if the value is null.
		case Types.CLOB:
		case Types.LONGVARCHAR:
			Reader reader = rs.getCharacterStream(columnIndex);
			if (reader == null) {
				return null;
			}
			return Util.readAndClose(reader);

		// Other, as string.
		case Types.OTHER:
			return rs.getString(columnIndex);

		// XMLType. Returns null if the value is null.
		case OracleTypes.OPAQUE:
		case Types.SQLXML:
			OPAQUE opaque = (OPAQUE) rs.getObject(columnIndex);
			if (opaque == null) {
				return null;
			}
			return XMLType.createXML(opaque).getStringVal();

		// Otherwise return the object value.
		default:
			return rs.getObject(columnIndex);

		}
	}

	/**
	 * Parse to .NET type.
	 * 
	 * @param sqlType
	 *            see {@link java.sql.Types}.
	 * @return the .NET type.
	 */
	public static String parseDotNETType(int sqlType) {
		switch (sqlType) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "System.Decimal";

		case Types.BOOLEAN:
		case Types.BIT:
			return "System.Boolean";

		case Types.TINYINT:
			return "System.Byte";
		case Types.SMALLINT:
			return "System.Int16";
		case Types.INTEGER:
			return "System.Int32";
		case Types.BIGINT:
			return "System.Int64";

		case Types.FLOAT:
		case Types.REAL:
			return "System.Single";
		case Types.DOUBLE:
			return "System.Double";

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return "System.String";

		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return "System.DateTime";

		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "System.Byte[]";

		// Unlike parseXMLType, OTHER and the XML types fall through to System.Object here.
		default:
			return "System.Object";
		}
	}

	/**
	 * Parse to XML schema type.
	 * 
	 * @param sqlType
	 *            see {@link java.sql.Types}.
	 * @return the XML schema type.
	 */
	public static String parseXMLType(int sqlType) {
		switch (sqlType) {
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "xs:decimal";

		case Types.BOOLEAN:
		case Types.BIT:
			return "xs:boolean";

		case Types.TINYINT:
			// xs:byte is signed, -128 to 127, like Java byte.
			return "xs:byte";
		case Types.SMALLINT:
			return "xs:short";
		case Types.INTEGER:
			return "xs:int";
		case Types.BIGINT:
			return "xs:long";

		case Types.FLOAT:
		case Types.REAL:
			return "xs:float";
		case Types.DOUBLE:
			return "xs:double";

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
		case Types.OTHER:
		case OracleTypes.OPAQUE: // XMLType.
		case Types.SQLXML:
			return "xs:string";

		case Types.DATE:
			return "xs:date";
		case Types.TIME:
			return "xs:time";
		case Types.TIMESTAMP:
			return "xs:dateTime";

		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "xs:base64Binary";

		default:
			return "xs:anyType";
		}
	}

	/**
	 * Get list of the string values of rows from the result set. The result set
	 * is closed.
	 * 
	 * @param rs
	 *            The result set.
	 * @return The string values.
	 * @throws SQLException
	 *             If it occurs.
	 */
	public static List<String[]> readAndClose(ResultSet rs) throws SQLException {
		try {
			List<String[]> list = new ArrayList<String[]>();
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			int[] columnTypes = new int[columnCount];
			for (int i = 0; i < columnCount; i++) {
				columnTypes[i] = rsmd.getColumnType(i + 1);
			}
			// Column types are read once before the loop. An empty result gives an empty list, and
			// the result set is closed in finally even when reading fails.
			while (rs.next()) {
				String[] rec = new String[columnCount];
				for (int i = 0; i < columnCount; i++) {
					rec[i] = getStringValue(rs, i + 1, columnTypes[i]);
				}
				list.add(rec);
			}
			return list;
		} catch (SQLException e) {
			throw e;
		} finally {
			rs.close();
		}
	}

	/**
	 * Get list of the value objects from the result set according to the
	 * specified table adapters. The result set is closed.
	 * 
	 * @param rs
	 *            The result set.
	 * @param adapters
	 *            The table adapters.
	 * @return The value objects. Be aware of the order of the table adapters.
	 * @throws SQLException
	 *             If it occurs.
	 */
	public static List<List<Object>> readAndClose(ResultSet rs, TableAdapter<?>[] adapters) throws SQLException {
		try {
			// (a) prepare way of getting table name, and its columns.
			List<String> schemaNames = new ArrayList<String>();
			List<String> tableNames = new ArrayList<String>();
			Class[] objClasses = new Class[adapters.length];
			Map<String, List<String>> map = new HashMap<String, List<String>>(); // Map<tableName,
																				// List<columnName>>.
			List<List<Object>> lists = new ArrayList<List<Object>>();

			HashMap<String, String> schemaTableMap = new HashMap<String, String>();
			List<Integer> runningColumnCounts = new ArrayList<Integer>();

			try {
				int columnNum = 0;
				for (int i = 0; i < adapters.length; i++) {
					TableAdapter<?> adapter = adapters[i];
					lists.add(new ArrayList<Object>());
					objClasses[i] = Util.getGenericClass(adapter.getClass());
					String schemaName = adapter.getSchemaName().toLowerCase();
					schemaNames.add(schemaName);

					String tableName = adapter.getTableName().toLowerCase();
					tableNames.add(tableName);
					// A copy is lowercased, so the adapter's names stay as declared. Result
					// column names are trimmed and lowercased below, so matching ignores case.
					String[] columnNames = adapter.getColumnNames().clone();
					for (int j = 0; j < columnNames.length; j++) {
						columnNames[j] = columnNames[j].toLowerCase();
					}
					// If two adapters share a table name, this map keeps the later column list,
					// while indexOf below finds the first adapter.
					map.put(tableName, Arrays.asList(columnNames));

					// Running column count, including one separator column per table.
					columnNum += columnNames.length + 1;
					runningColumnCounts.add(columnNum);

					// Keys join the adapter index and a suffix, e.g. "0schemaName" and
					// "1tableName".
					schemaTableMap.put(i + "schemaName", schemaName);
					schemaTableMap.put(i + "tableName", tableName);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			// (b) get the data
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();

			boolean markerSeen;
			int tabNum;
			int runningColumnCount;
			while (rs.next()) {
				// new record
				for (int i = 0; i < lists.size(); i++) {
					try {
						lists.get(i).add(objClasses[i].newInstance());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				// read data
				tabNum = -1;
				String schemaName = "";
				String tableName = "";
				markerSeen = false;
				for (int i = 0; i < columnCount; i++) {

					// A column named with "HTTAB" marks the start of the next table.
					if (rsmd.getColumnName(i + 1).indexOf("HTTAB") > -1 || tabNum == -1) {
						tabNum++;
						schemaName = schemaTableMap.get(tabNum + "schemaName");
						tableName = schemaTableMap.get(tabNum + "tableName");
					}

					if (rsmd.getColumnName(i + 1).indexOf("HTTAB") > -1) {
						// Once a marker is seen, switching by column count stops for the rest of
						// the row, and the marker column itself is never mapped.
						markerSeen = true;
					} else {
						if (!markerSeen) {
							// Without markers, switch tables by column counts.
							runningColumnCount = 0;
							if (runningColumnCounts != null && runningColumnCounts.size() > tabNum) {
								runningColumnCount = runningColumnCounts.get(tabNum);
							}

							// The subtraction turns the running total back into a count without
							// separator columns. For adapters with 3 and 2 columns runningColumnCounts
							// is [4, 7], so table 0 takes result columns 0 to 2 (i >= 4-0-1) and
							// table 1 takes 3 to 4 (i >= 7-1-1).
							if (i >= (runningColumnCount - tabNum - 1)) {
								tabNum++;
								if (schemaTableMap.containsKey(tabNum + "schemaName")) {
									schemaName = schemaTableMap.get(tabNum + "schemaName");
									tableName = schemaTableMap.get(tabNum + "tableName");
								}
							}
						}

						// recognize the table
						int schemaNameIndex = schemaNames.indexOf(schemaName.trim().toLowerCase());
						// The schema only has to belong to some adapter; the target list is chosen
						// by table name alone.
						if (schemaNameIndex >= 0) {
							int tableNameIndex = tableNames.indexOf(tableName.trim().toLowerCase());
							if (tableNameIndex >= 0) {
								// recognize the column
								String columnName = rsmd.getColumnName(i + 1);

								List<String> columnNames = map.get(tableNames.get(tableNameIndex));
								int columnNameIndex = columnNames.indexOf(columnName.trim().toLowerCase());
								if (columnNameIndex >= 0) {
									// store column
									List<Object> list = lists.get(tableNameIndex);
									Object obj = list.get(list.size() - 1);
									// The value is passed as a string and placed by its position
									// in the adapter's column names, not by its position in the
									// result set.
									JAXBUtil.setValue(obj, columnNameIndex,
											getStringValue(rs, i + 1, rsmd.getColumnType(i + 1)));
								}

							}
						}
					}
				}
			}
			return lists;
		} catch (SQLException e) {
			throw e;
		} finally {
			rs.close();
		}
	}

	// Create a temporary CLOB from a String
	private static CLOB getCLOB(Connection conn, String xmlData) throws SQLException {

		// Create a temporary CLOB
		CLOB tempClob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
		// LOB offsets start at 1. This method does not free the CLOB; with DURATION_SESSION it
		// lives until the session ends or it is freed.
		tempClob.putChars(1, xmlData.toCharArray());

		return tempClob;
	}

	/**
	 * Set the string value of the parameter.
	 * 
	 * @param stmt
	 *            the prepared statement
	 * @param parameterIndex
	 *            the first parameter is 1, the second is 2, ...
	 * @param sqlType
	 *            see {@link java.sql.Types}.
	 * @param value
	 *            The value.
	 * @throws java.sql.SQLException
	 *             hides connection exceptions, and exceptions that data value
	 *             is not found or cannot be converted.
	 * @see #getStringValue(ResultSet, int, int)
	 * @see #setValue(PreparedStatement, int, int, Object)
	 */
	public static void setStringValue(PreparedStatement stmt, int parameterIndex, int sqlType, String value) throws SQLException {
		// An empty string is written as SQL NULL, the same as null.
		if (value == null || value.length() == 0) {
			switch (sqlType) {
			// OTHER and the XML types get setString(null) instead of setNull.
			case Types.OTHER:
			case OracleTypes.OPAQUE:
			case Types.SQLXML:
				stmt.setString(parameterIndex, null);
				break;

			default:
				stmt.setNull(parameterIndex, sqlType);
				break;
			}
			return;
		}

		switch (sqlType) {

		// Date.
		case Types.DATE:
			Date date = new Date(Util.parseDate(value).getTime());
			stmt.setDate(parameterIndex, date);
			break;

		// Time.
		case Types.TIME:
			Time time = new Time(Util.parseDate(value).getTime());
			stmt.setTime(parameterIndex, time);
			break;

		// Timestamp.
		case Types.TIMESTAMP:
			Timestamp timestamp = new Timestamp(Util.parseDate(value).getTime());
			stmt.setTimestamp(parameterIndex, timestamp);
			break;

		// BLOB, from Base64.
		case Types.BLOB:
		case Types.LONGVARBINARY:
			try {
				// Bad Base64 surfaces as RuntimeException, not SQLException.
				byte[] buf = Util.fromBASE64(value);
				stmt.setBinaryStream(parameterIndex, new ByteArrayInputStream(buf), buf.length);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			break;

		// CLOB.
		case Types.CLOB:
		case Types.LONGVARCHAR:
			// The length is the number of chars in the string.
			stmt.setCharacterStream(parameterIndex, new StringReader(value), value.length());
			break;

		// BINARY and VARBINARY, from Base64.
		case Types.BINARY:
		case Types.VARBINARY:
			try {
				byte[] buf = Util.fromBASE64(value);
				stmt.setBytes(parameterIndex, buf);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			break;

		// For decimal numbers ...
		case Types.DECIMAL:
		case Types.NUMERIC:
			value = value.trim();
			stmt.setBigDecimal(parameterIndex, new BigDecimal(value));
			break;

		// For float point numbers ...
		case Types.FLOAT:
		case Types.REAL:
			value = value.trim();
			stmt.setFloat(parameterIndex, Float.parseFloat(value));
			break;

		// For double float point numbers ...
		case Types.DOUBLE:
			value = value.trim();
			stmt.setDouble(parameterIndex, Double.parseDouble(value));
			break;

		// For long ...
		case Types.BIGINT:
			value = value.trim();
			stmt.setLong(parameterIndex, Long.parseLong(value));
			break;

		// For int ...
		case Types.INTEGER:
			value = value.trim();
			stmt.setInt(parameterIndex, Integer.parseInt(value));
			break;

		// For short ...
		case Types.SMALLINT:
			// Unlike the larger numeric types, SMALLINT, BIT and TINYINT are not trimmed, so " 5"
			// fails with NumberFormatException.
			stmt.setShort(parameterIndex, Short.parseShort(value));
			break;

		// For bool ...
		case Types.BIT:
			// Any text other than "true", in any case, sets false.
			stmt.setBoolean(parameterIndex, Boolean.parseBoolean(value));
			break;

		// For byte ...
		case Types.TINYINT:
			stmt.setByte(parameterIndex, Byte.parseByte(value));
			break;

		// XMLType, passed as a temporary CLOB on the underlying Oracle statement.
		case OracleTypes.OPAQUE:
		case Types.SQLXML:
			// The Oracle cast below needs the driver's own statement, so known pool wrappers are
			// unwrapped by reading a private field. Class names must match exactly, only one layer
			// is removed, and a missing field ends in RuntimeException.
			if ("com.mchange.v2.c3p0.impl.NewProxyPreparedStatement".equals(stmt.getClass().getName())) {
				try {
					Field field = stmt.getClass().getDeclaredField("inner");
					field.setAccessible(true);
					stmt = (PreparedStatement) field.get(stmt);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if ("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement".equals(stmt.getClass().getName())) {
				try {
					Field field = stmt.getClass().getDeclaredField("pstmtImpl");
					field.setAccessible(true);
					stmt = (PreparedStatement) field.get(stmt);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if ("org.apache.tomcat.dbcp.dbcp.DelegatingPreparedStatement".equals(stmt.getClass().getName())) {
				try {
					Field field = stmt.getClass().getDeclaredField("_stmt");
					field.setAccessible(true);
					stmt = (PreparedStatement) field.get(stmt);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			((OraclePreparedStatement) stmt).setObject(parameterIndex, getCLOB(stmt.getConnection(), value));
			break;

		// Other. By default treat the data type as string.
		default:
			stmt.setString(parameterIndex, value);
			break;
		}
	}

	/**
	 * Set the object value of the parameter.
	 * 
	 * @param stmt
	 *            the prepared statement
	 * @param parameterIndex
	 *            the first parameter is 1, the second is 2, ...
	 * @param sqlType
	 *            see {@link java.sql.Types}.
	 * @param value
	 *            The value instance.
	 * @throws java.sql.SQLException
	 *             hides connection exceptions, and exceptions that data value
	 *             is not found or cannot be converted.
	 * 
	 * @see #setStringValue(PreparedStatement, int, int, String)
	 * @see #getValue(ResultSet, int, int)
	 */
	public static void setValue(PreparedStatement stmt, int parameterIndex, int sqlType, Object value) throws SQLException {
		// Only null becomes SQL NULL here; an empty string is passed on as a value, unlike
		// setStringValue.
		if (value == null) {
			switch (sqlType) {
			case Types.OTHER:
			case OracleTypes.OPAQUE:
			case Types.SQLXML:
				stmt.setString(parameterIndex, null);
				break;

			default:
				stmt.setNull(parameterIndex, sqlType);
				break;
			}
			return;
		}

		switch (sqlType) {

		// BLOB.
		case Types.BLOB:
		case Types.LONGVARBINARY:
			// BLOB values must be byte[] and CLOB values String; other types fail with
			// ClassCastException.
			byte[] buf = (byte[]) value;
			try {
				stmt.setBinaryStream(parameterIndex, new ByteArrayInputStream(buf), buf.length);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			break;

		// CLOB.
		case Types.CLOB:
		case Types.LONGVARCHAR:
			String str = (String) value;
			stmt.setCharacterStream(parameterIndex, new StringReader(str), str.length());
			break;

		// XMLType.
		case OracleTypes.OPAQUE:
		case Types.SQLXML:
			// Same unwrapping as in setStringValue; any other wrapper makes the cast below throw
			// ClassCastException.
			if ("com.mchange.v2.c3p0.impl.NewProxyPreparedStatement".equals(stmt.getClass().getName())) {
				try {
					Field field = stmt.getClass().getDeclaredField("inner");
					field.setAccessible(true);
					stmt = (PreparedStatement) field.get(stmt);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if ("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement".equals(stmt.getClass().getName())) {
				try {
					Field field = stmt.getClass().getDeclaredField("pstmtImpl");
					field.setAccessible(true);
					stmt = (PreparedStatement) field.get(stmt);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else if ("org.apache.tomcat.dbcp.dbcp.DelegatingPreparedStatement".equals(stmt.getClass().getName())) {
				try {
					Field field = stmt.getClass().getDeclaredField("_stmt");
					field.setAccessible(true);
					stmt = (PreparedStatement) field.get(stmt);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			// Here the value must be a String; it becomes an XMLType on the unwrapped statement's
			// connection.
			XMLType xml = XMLType.createXML(stmt.getConnection(), (String) value);
			((OraclePreparedStatement) stmt).setOPAQUE(parameterIndex, xml);
			break;

		// Other.
		default:
			stmt.setObject(parameterIndex, value);
			break;
		}
	}

	/**
	 * Convert to ADO.NET {@code DataSet}. All the columns are treated as string
	 * values.
	 * 
	 * @param rs
	 *            the result set
	 * @return ADO.NET {@code DataSet} XML.
	 * @throws java.sql.SQLException
	 *             hides connection exceptions, and exceptions that data value
	 *             is not found or cannot be converted.
	 * @see #getSchemaXML(String, String, String[], int[])
	 */
	public static String toDotNETDataSetXML(ResultSet rs) throws SQLException {
		StringBuffer sb = new StringBuffer();
		String dataSetName = "NewDataSet";
		sb.append("<").append(dataSetName).append(">");

		ResultSetMetaData rsmd = rs.getMetaData();
		// The table name comes from the first column only; if the driver reports none,
		// "DataTable1" is used.
		String tableName = rsmd.getTableName(1);
		if (tableName == null || tableName.length() == 0) {
			tableName = "DataTable1";
		}

		String[] columnNames = new String[rsmd.getColumnCount()];
		int[] columnTypes = new int[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i] = rsmd.getColumnName(i + 1);
			columnTypes[i] = rsmd.getColumnType(i + 1);
		}
		// The inline schema is written before the rows.
		String schemaXML = getSchemaXML(dataSetName, tableName, columnNames, columnTypes);
		sb.append(schemaXML);

		while (rs.next()) {
			sb.append("<").append(tableName).append(">");
			for (int i = 0; i < columnNames.length; i++) {
				// This overload looks up the column type from the metadata for every cell.
				String value = getStringValue(rs, i + 1);
				// Null and empty values are left out of the row, which the schema allows through
				// minOccurs="0".
				if (value != null && value.length() != 0) {
					String columnName = columnNames[i];
					sb.append("<").append(columnName).append(">");
					sb.append(Util.escapeInnerText(value));
					sb.append("</").append(columnName).append(">");
				}
			}
			sb.append("</").append(tableName).append(">");
		}

		sb.append("</").append(dataSetName).append(">");
		return sb.toString();
	}

}
