// Stand-in of the Facebook SDK.
package com.facebook.share;

public interface Sharer {

	final class Result {
	}
}
