// Stand-in for the Google Mobile Ads SDK class com.google.ads.mediation.admob.AdMobAdapter: only the members this project calls.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
