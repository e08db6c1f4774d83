// Stand-in for the ads SDK's AdMob adapter, which is not served here: it names the network whose
// extras an AdRequest carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
