// Stand-in for Google Mobile Ads' com.google.ads.mediation.MediationAdRequest: the request handed
// to a custom event. The code only names the type.
package com.google.ads.mediation;

public class MediationAdRequest {
}
