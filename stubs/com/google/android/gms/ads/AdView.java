// Stand-in for Google's ads SDK (com.google.android.gms.ads): the banner view's type only.
package com.google.android.gms.ads;

/**
 * Not a View here, unlike the real AdView, which is a ViewGroup placed in layouts.
 */
public class AdView {
}
