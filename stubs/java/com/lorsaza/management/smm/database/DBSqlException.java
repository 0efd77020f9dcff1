// Stand-in for the management host's framework: a failure of the host's database.
package com.lorsaza.management.smm.database;

public class DBSqlException extends Exception {
	public DBSqlException(String msg) {
		super(msg);
	}
}
