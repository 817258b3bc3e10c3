/* Stand-in for the AdMob mediation adapter (ad service, not rebuilt): only its class names the extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
