// Stand-in for the maker's billing response handler (com.wisesharksoftware.billing): no observers
// are kept, since no store answers here.
package com.wisesharksoftware.billing;

public class ResponseHandler {

	public static void unregister(SimplePurchaseObserver observer) {
	}
}
