// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (the house ad never fails).
package com.facebook.ads;

public class AdError {
}
