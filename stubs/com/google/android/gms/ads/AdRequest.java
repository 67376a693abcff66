// Stand-in for Google's ads SDK (com.google.android.gms.ads): there is no ad network here.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static class Builder {

		/**
		 * The id is ignored here, while the real builder asks for test ads on that device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
