/*
 * Lowercase sport codes; mlb is the default sport.
 */
package com.evdenor.android.util;

public class FantasySport {
	public static final String MLB = "mlb", NFL = "nfl", NBA = "nba", NHL = "nhl";
	public static final String DEFAULT_SPORT = MLB;
}
