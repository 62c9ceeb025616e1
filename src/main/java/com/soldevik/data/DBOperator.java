package com.soldevik.data;

import com.soldevik.dto.DataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Holds one connection opened from a {@link DataSource}.
 */
public class DBOperator {

	private DataSource dataSource;
	private Connection connection;

	/**
	 * Load the driver class and open the connection.
	 * 
	 * @param dataSource
	 *            the data source
	 * @throws SQLException
	 *             if the driver is not found or the connection fails.
	 */
	public DBOperator(DataSource dataSource) throws SQLException {
		this.dataSource = dataSource;
		try {
			Class.forName(dataSource.getDriver());
		} catch (ClassNotFoundException e) {
			throw new SQLException("Driver not found: " + dataSource.getDriver(), e);
		}
		this.connection = DriverManager.getConnection(dataSource.getUrl(), dataSource.getUser(), dataSource.getPassword());
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

}
