// Stand-in for the Audience Network SDK interface com.facebook.ads.Ad: only the members this project calls.
package com.facebook.ads;

public interface Ad {}
