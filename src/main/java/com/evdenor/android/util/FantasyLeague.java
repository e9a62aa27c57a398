/*
 * Maps the integer league-type codes declared here to display names for each league host. The
 * codes are plain int constants, so callers pass them around as ints and call getTypeAsString only
 * when they need a label.
 */
package com.evdenor.android.util;

public class FantasyLeague {

	/**
	 * The codes run from 1 to 23 with no gaps or repeats, which lets them serve as switch labels
	 * below.
	 */
	public static final int ESPN_LEAGUE = 1;
	public static final int YAHOO_LEAGUE = 2;
	public static final int CBS_LEAGUE = 3;
	public static final int ROTOWIRE_LEAGUE = 4;
	public static final int NFLDOTCOM_LEAGUE = 5;
	public static final int YAHOO_PLUS_LEAGUE = 6;
	public static final int MY_FANTASY_LEAGUE = 7;
	public static final int MLBDOTCOM_LEAGUE = 8;
	public static final int ARMCHAIR_LEAGUE = 9;
	public static final int YAHOO_OAUTH_LEAGUE = 10;
	public static final int RT_SPORTS_LEAGUE = 11;
	public static final int ATHLON_LEAGUE = 12;
	public static final int FFPC_LEAGUE = 13;
	public static final int FANTASY_POSTSEASON_LEAGUE = 14;
	public static final int ONROTO_LEAGUE = 15;
	public static final int PASPN_LEAGUE = 16;
	public static final int FLEAFLICKER_LEAGUE = 17;
	public static final int FANDUEL_LEAGUE = 18;
	public static final int YAHOO_MOCK_LEAGUE = 19;
	public static final int ESPN_MOCK_LEAGUE = 20;
	public static final int FOX_LEAGUE = 21;
	public static final int FANTRAX_LEAGUE = 22;
	public static final int NFFC_LEAGUE = 23;
	
	
	/**
	 * The result starts as "Unknown" and is overwritten only by a matching case, so any code
	 * without a label, such as 0 or 24, returns "Unknown". The plain and OAuth Yahoo codes share
	 * the label "Yahoo".
	 */
	public static String getTypeAsString(int type) {
		String rslt = "Unknown";
		switch(type) {
		case ESPN_LEAGUE: rslt = "ESPN"; break;
		case ESPN_MOCK_LEAGUE: rslt = "ESPN (Mocks)"; break;
		case YAHOO_LEAGUE: case YAHOO_OAUTH_LEAGUE: rslt = "Yahoo"; break;
		case YAHOO_PLUS_LEAGUE: rslt = "Yahoo Plus"; break;
		case YAHOO_MOCK_LEAGUE: rslt = "Yahoo (Mocks)"; break;
		case CBS_LEAGUE: rslt = "CBS"; break;
		case ROTOWIRE_LEAGUE: rslt = "Rotowire"; break;
		case NFLDOTCOM_LEAGUE: rslt = "NFL.com"; break;
		case MY_FANTASY_LEAGUE: rslt = "MyFantasyLeague"; break;
		case MLBDOTCOM_LEAGUE: break;
		case ARMCHAIR_LEAGUE: rslt = "Armchair"; break;
		case RT_SPORTS_LEAGUE: rslt = "RTSports"; break;
		case ATHLON_LEAGUE: rslt = "Athlon"; break;
		case FFPC_LEAGUE: rslt = "FFPC"; break;
		case FANTASY_POSTSEASON_LEAGUE: rslt = "FantasyPostseason"; break;
		case ONROTO_LEAGUE: rslt = "OnRoto"; break;
		case PASPN_LEAGUE: rslt = "PASPN"; break;
		case FLEAFLICKER_LEAGUE: rslt = "FleaFlicker"; break;
		case FANDUEL_LEAGUE: rslt = "FanDuel"; break;
		}
		return rslt;
	}
}
