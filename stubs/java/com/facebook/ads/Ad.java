// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: what an ad callback reports on.
package com.facebook.ads;

public interface Ad {
}
