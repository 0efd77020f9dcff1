// Stand-in for the management host's framework: gives the host's data repository.
package com.lorsaza.management.smm.database;

public class DBFactory {
	private static DataRepository repository;

	public static synchronized DataRepository getDataRepository() {
		if (repository == null)
			repository = new DataRepository();
		return repository;
	}
}
