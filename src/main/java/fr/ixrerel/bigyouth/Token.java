package fr.ixrerel.bigyouth;

/**
 * OAuth token reply, filled by Gson.
 */
public class Token {
	/**
	 * The name must match the JSON key, because Gson maps keys to fields by name.
	 */
	private String access_token;

	public String getAccess_token() {
		return access_token;
	}
}
