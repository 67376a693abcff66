// Stand-in for the maker's purchase observer type (com.wisesharksoftware.billing).
package com.wisesharksoftware.billing;

public class SimplePurchaseObserver {
}
