// Stand-in for the ad request of the old AdMob SDK (com.google.ads), which no registry serves.
package com.google.ads;

public class AdRequest {
}
