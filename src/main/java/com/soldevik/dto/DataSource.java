package com.soldevik.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection settings of a database, and its MD5 columns.
 */
public class DataSource {

	private String driver;
	private String url;
	private String user;
	private String password;
	private List<MD5Column> md5RecordColumns;
	private List<MD5Column> md5ExcludeColumns;

	/**
	 * @return the JDBC driver class name.
	 */
	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Columns that store the MD5 hash of their record. Created lazily; callers
	 * may add to the returned list directly.
	 */
	public List<MD5Column> getMD5RecordColumns() {
		if (md5RecordColumns == null) {
			md5RecordColumns = new ArrayList<MD5Column>();
		}
		return md5RecordColumns;
	}

	/**
	 * Columns left out of the MD5 hash. Created lazily; callers may add to the
	 * returned list directly.
	 */
	public List<MD5Column> getMD5ExcludeColumns() {
		if (md5ExcludeColumns == null) {
			md5ExcludeColumns = new ArrayList<MD5Column>();
		}
		return md5ExcludeColumns;
	}

}
