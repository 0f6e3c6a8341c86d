// Stand-in of the Facebook SDK.
package com.facebook;

public class GraphResponse {

	private final FacebookException error;

	GraphResponse(FacebookException error) {
		this.error = error;
	}

	public FacebookException getError() {
		return error;
	}
}
