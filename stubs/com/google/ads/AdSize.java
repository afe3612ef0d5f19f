// Stand-in for the banner size of the old AdMob SDK (com.google.ads), which no registry serves.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
