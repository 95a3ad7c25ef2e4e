// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.RequestConfiguration: only the members this project calls.
package com.google.android.gms.ads;

public class RequestConfiguration {
  private final int tagForUnderAgeOfConsent;

  private RequestConfiguration(int tagForUnderAgeOfConsent) {
    this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
  }

  public int getTagForUnderAgeOfConsent() {
    return tagForUnderAgeOfConsent;
  }

  public Builder toBuilder() {
    return new Builder().setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent);
  }

  public static class Builder {
    private int tagForUnderAgeOfConsent = -1;

    /**
     * Stores any int, unlike Google Mobile Ads, whose builder ignores values other than -1, 0 and
     * 1.
     */
    public Builder setTagForUnderAgeOfConsent(int tag) {
      tagForUnderAgeOfConsent = tag;
      return this;
    }

    public RequestConfiguration build() {
      return new RequestConfiguration(tagForUnderAgeOfConsent);
    }
  }
}
