// Stand-in of the Facebook SDK.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent {

	// The share screen's Intent extras: title, description, url.
	public final Bundle extras;

	private ShareLinkContent(Bundle extras) {
		this.extras = extras;
	}

	public static final class Builder {

		private final Bundle extras = new Bundle();

		public Builder setContentTitle(String contentTitle) {
			extras.putString("title", contentTitle);
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			extras.putString("description", contentDescription);
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			// Null becomes the text "null" here; the SDK keeps the Uri as given.
			extras.putString("url", String.valueOf(contentUrl));
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(extras);
		}
	}
}
