package com.solsarix.base.http;

/**
 * Selects the request doInBackground sends. A null value sends nothing.
 */
public enum HttpMethod {

	/** Use HTTP GET */
	GET,

	/** Use HTTP POST */
	POST

}
