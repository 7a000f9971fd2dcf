/*
 * Carries the HTTP status code and full body text of a Renrevex request; toString gives, for
 * example, "[401] body".
 */
package com.pridanix.client.ranking;

public class Response {
	public static final int SUCCCESS = 200;
	public static final int ERROR_SESSION = 401;
	public static final int ERROR_API = 403;
	public static final int ERROR_VALIDATION = 406;
	
	public final int status;
	public final String response;

	public Response(int status, String response) {
		this.status = status;
		this.response = response;
	}
	
	@Override
	public String toString() {
		return "[" + status + "] " + response;
	}
}
