// Stand-in for the old AdMob SDK's banner sizes, which no registry serves: only the size the
// tests ask for.
package com.google.ads;

public enum AdSize {
	BANNER
}
