// Stand-in for the Google Mobile Ads SDK's AdMob adapter: it only names the network that request
// extras are meant for.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
