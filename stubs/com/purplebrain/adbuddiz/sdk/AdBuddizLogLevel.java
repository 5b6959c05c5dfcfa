// Stand-in for the AdBuddiz log levels.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizLogLevel {
	Info
}
