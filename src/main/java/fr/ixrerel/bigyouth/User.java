package fr.ixrerel.bigyouth;

/**
 * Profile reply of the auth server, filled by Gson.
 */
public class User {
	/**
	 * The name must match the JSON key. The field stays 0 when the reply has no id.
	 */
	private long id;

	public long getId() {
		return id;
	}
}
