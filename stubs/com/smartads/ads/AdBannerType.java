// Stand-in for the smartads ad plugin's banner positions, which no registry serves.
package com.smartads.ads;

public enum AdBannerType {
	CENTER_BOTTOM
}
