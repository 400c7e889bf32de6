/** Stand-in for the Google Mobile Ads native ad loader. */
package com.google.android.gms.ads;

public class AdLoader {
}
