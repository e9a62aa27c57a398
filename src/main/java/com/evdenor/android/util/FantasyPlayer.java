/*
 * Holds one player parsed from a JSON object, answers whether that player can fill a roster slot
 * in a given sport, and keeps per-year stat rows. The constructor reads the identity fields.
 * setStats fills one year's list, laid out by ZeileProjections indices, and getStatOrProjection
 * reads from those lists, deriving plate appearances and net saves on the fly. The eligibility
 * checks split the comma-separated eligibility and match slot aliases for each sport.
 */
package com.evdenor.android.util;

import com.evdenor.stats.ZeileProjections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FantasyPlayer implements Serializable {

	private static final long serialVersionUID = -6133522078877365259L;
	private int fpid;
	private String lastName;
	private String firstName;
	private String fullName;
	private int age = 0;
	private String realTeam;
	private String positions;
	private String batHand;
	private String throwHand;
	private String eligibility;
	private String image_url;
	private String sport;
	private static final Logger log = Logger.getLogger();
	
	/**
	 * There is one stat list per year key, indexed by ZeileProjections slot, and each stays null
	 * until setStats stores that year.
	 */
	private List<Double> stats2014;
	private List<Double> zeileProj15;
	private List<Double> statsAvg121314;
	
	/**
	 * Universe codes for isInUniverse; any other value means no league restriction.
	 */
	public final static int 
		AL_ONLY = 1,
		NL_ONLY = 2;

	
	/**
	 * Required keys are read in order. A missing one throws and is logged, leaving that field and
	 * every later one unset, so a partial player is still built. The age and hand keys are
	 * optional and read only when present.
	 */
	public FantasyPlayer(String mySport, JSONObject playerObject) {
		sport = mySport;
		
		try {
			fpid = playerObject.getInt("fpid");
			firstName = playerObject.getString("first_name");
			lastName = playerObject.getString("last_name");
			fullName = playerObject.getString("name");
			realTeam = playerObject.getString("team");
			positions = playerObject.getString("positions");
			eligibility = playerObject.getString("eligibility");
			image_url = playerObject.getString("image");
			if (playerObject.has("age")) {
				age = playerObject.getInt("age");
			}
			if (playerObject.has("bat_hand")) {
				batHand = playerObject.getString("bat_hand");
			}
			if (playerObject.has("throw_hand")) {
				throwHand = playerObject.getString("throw_hand");
			}
		} catch (JSONException e) {
			Logger.getLogger().severe(e.toString());
		}
	}

	public long getFpid() {
		return fpid;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getRealTeam() {
		return realTeam;
	}

	public String getBatHand() {
		// Missing hand data reads as an empty string rather than null.
		return (batHand != null) ? batHand : "";
	}
	
	public String getThrowHand() {
		return (throwHand != null) ? throwHand : "";
	}

	public String getPositions() {
		return positions;
	}
	
	
	public String getPlayer_image_url(){
		// An empty URL becomes null, so callers need only one check.
		return (image_url == null || image_url.isEmpty()) ? null : image_url;
	}

	/**
	 * eligibilityRule is not used. A "DEF" player always reads as "DST"; otherwise eligibility wins
	 * unless null or empty, then positions.
	 */
	public String getEligibility(int eligibilityRule) {
		return "DEF".equals(positions) ? "DST" : 
			(eligibility != null && !eligibility.isEmpty()) ? eligibility : positions;
	}

	
	public boolean isEligibleAt(String myLeagueSport, int eligibilityRule, String pos) {
		boolean rslt = true;
		String[] eligibilities = null;
		// Bench and all-player slots accept anyone, whatever the sport.
		if (pos.equals("BN") || pos.equalsIgnoreCase("Overall") || pos.equalsIgnoreCase("ALL")) {
			rslt = true;
		} else if ("nfl".equals(myLeagueSport)) {
			if (pos.equals("IDP") || pos.equals("D")) {
				// Defensive slots take any player who is neither offensive nor a team defense.
				rslt = !(isOffense() || "DST".equals(getEligibility(eligibilityRule)));
			} else if (pos.equals("DST")) {
				rslt = "DST".equals(getEligibility(eligibilityRule));
			} else {
				eligibilities = getEligibility(eligibilityRule).split(",");
				for(String elig : eligibilities) {
					// Each comma-separated entry is tried against the slot, and group slots accept
					// their members. For example, eligibility "DE,LB" fills a "DL" slot through
					// DE.
					if (elig.equals(pos) 
						|| ((pos.equals("DL") || pos.equals("DT/DE")) && ("DE".equals(elig) || "DT".equals(elig)))
						|| ((pos.equals("DB") || pos.equals("CB/S")) && ("S".equals(elig) || "SS".equals(elig) || "FS".equals(elig) || "CB".equals(elig)))
						|| (pos.equals("LB") && ("OLB".equals(elig) || "MLB".equals(elig)))) {
						return true;
					}
				}
				// The fallback is a substring test, so slot "RB/WR" accepts a player whose
				// positions is "WR".
				rslt = pos.contains(getPositions()); // eg pos: QB, RB etc. and the player %POS is QB, RB etc
			} 
		} else if ("nba".equals(myLeagueSport)) {
			if (pos.equalsIgnoreCase("Util")) {
				rslt = true;
			} else {
				eligibilities = getEligibility(eligibilityRule).split(",");
				for(String elig : eligibilities) {
					// Guards fill G and forwards fill F; for example, "PG,SG" passes a G slot on
					// its first entry.
					if (elig.equals(pos) // exact match hit
						|| ((elig.equals("PG") || elig.equals("SG")) && pos.equals("G"))
						|| ((elig.equals("SF") || elig.equals("PF")) && pos.equals("F"))) {
						return true;
					}
				}
				rslt = pos.equals(getPositions());
			}
		} else if ("mlb".equals(myLeagueSport)) {
			if (pos.equalsIgnoreCase("Util") || pos.equals("U") || pos.equals("H")) {
				// Utility and hitter slots accept any player whose positions is not "P".
				rslt = !"P".equals(getPositions());
			} else {
				eligibilities = getEligibility(eligibilityRule).split(",");
				for(String elig : eligibilities) {
					// Corner, middle and general infield slots, OF and P accept their member
					// positions; for example, "SS" passes both MI and IF.
					if (elig.equals(pos) // exact match hit
							|| ((elig.equals("1B") || elig.equals("3B")) && (pos.equals("CI") || pos.equals("IF")))
							|| ((elig.equals("2B") || elig.equals("SS")) && (pos.equals("MI") || pos.equals("IF")))
							|| ((elig.equals("LF") || elig.equals("CF") || elig.equals("RF")) && pos.equals("OF"))
							|| ((elig.equals("SP") || elig.equals("RP")) && pos.equals("P"))) {
						return true;
					}
				}
				// Unlike nfl and nba, mlb does not fall back to positions once no entry matches.
				rslt = false;
			}
		} else {
			// Any other sport, including nhl, needs positions to equal the slot exactly.
			rslt = pos.equals(getPositions());
		}
		
		return rslt;
	}
	
	public boolean isOffense() {
		// The star delimiters make this a whole-code match: "QB" finds "*QB*", while "Q" or "DE"
		// do not match.
		return "*QB*RB*WR*TE*K*".contains("*" + getPositions() + "*");
	}

	public boolean isAL() {
		// Team codes compare case-insensitively within star delimiters. An empty team counts as
		// both AL and NL, so such players pass either universe.
		return getRealTeam().isEmpty() || 
				"*Bal*Bos*Cle*CWS*Det*KC*Hou*LAA*Min*NYY*Oak*Sea*TB*Tex*Tor*".toUpperCase().contains("*" + getRealTeam().toUpperCase() + "*");
	}
	
	public boolean isNL() {
		return getRealTeam().isEmpty() || 
				"*Ari*Atl*ChC*Cin*Col*Fla*Mia*MIA*LAD*Mil*NYM*Phi*Pit*SD*SF*StL*Was*".toUpperCase().contains("*" + getRealTeam().toUpperCase() + "*");
	}

	/**
	 * Any sport other than mlb returns true. For mlb, AL_ONLY and NL_ONLY select the league check,
	 * and other values pass everyone.
	 */
	public boolean isInUniverse(String mySport, int universe) {
		// the universe only restricts mlb players
		if ("nfl".equals(mySport) || !"mlb".equals(mySport)) {
			return true;
		} else if (universe == AL_ONLY) {
			return isAL();
		} else if (universe == NL_ONLY) {
			return isNL();
		} else {
			return true;
		}
	}
	public String getSport() {
		return sport;
	}

	public int getAge() {
		return age;
	}

	/**
	 * Each column of statValues is stored at the stat slot given by the same column of indices;
	 * hitters and pitchers use different layouts. Extra columns beyond either length are ignored.
	 */
	public void setStats(int year, JSONArray statValues) {
		// This sets the column order of statValues: pitchers, whose positions equals "P", use the
		// first layout and everyone else uses the second.
		int[] indices = null;
		if ("P".equals(getPositions())) {
			indices = new int[] { ZeileProjections.WIN, ZeileProjections.SAVE, ZeileProjections.K, ZeileProjections.ERA,
					ZeileProjections.WHIP, ZeileProjections.BLOWN_SAVE, ZeileProjections.LOSS, ZeileProjections.INNINGS_PITCHED,
					ZeileProjections.HITS_ALLOWED, ZeileProjections.SHO, ZeileProjections.HD, ZeileProjections.SVH,
					ZeileProjections.NSVH, ZeileProjections.K9, ZeileProjections.KBB, ZeileProjections.WALKS_ALLOWED };
		} else {
			indices = new int[] { ZeileProjections.HR, ZeileProjections.RUNS, ZeileProjections.RBI, ZeileProjections.SB,
					ZeileProjections.BATTING_AVERAGE, ZeileProjections.OBP, ZeileProjections.SLG, ZeileProjections.OPS,
					ZeileProjections.AT_BATS, ZeileProjections.HITS, ZeileProjections.SINGLE, ZeileProjections.DOUBLE,
					ZeileProjections.TRIPLE, ZeileProjections.TB, ZeileProjections.BB, ZeileProjections.STRIKEOUT,
					ZeileProjections.CAUGHT_STEALING };
		}

		List<Double> stats = new ArrayList<Double>();
		// The list is pre-sized with nulls to the full attribute count, so set works at any slot
		// index and unsupplied stats read as null.
		for(int i = 0; i < ZeileProjections.XML_ATTRIBUTES.size(); i++) {
			stats.add(null);
		}

		for (int idx = 0; idx < indices.length && idx < statValues.length(); idx++) {
			try {
				// Empty strings leave the slot null, and "Inf" in any case becomes positive
				// infinity; anything else must parse as a double.
				if (!statValues.getString(idx).isEmpty()) {
					if (statValues.getString(idx).equalsIgnoreCase("Inf")) {
						stats.set(indices[idx], Double.POSITIVE_INFINITY);
					} else {
						Double val = Double.valueOf(statValues.getString(idx));
						stats.set(indices[idx], val);
					}
				}
			} catch (Exception e) {
				// A bad value is logged and skipped, and the loop goes on to the next column.
				log.severe(e.toString());
			}
		}

		// The list is stored only under the three known year keys; any other year is logged and
		// the parsed row is dropped.
		switch (year) {
		case 2014:
			stats2014 = stats;
			break;
		case 121314:
			statsAvg121314 = stats;
			break;
		case 2015:
			zeileProj15 = stats;
			break;
		default:
			log.warning("Unexpected year=" + year);
			break;
		}

	}

	/**
	 * Reads a stat for a year key, deriving PLATE_APPEARANCE and NSV. Every year other than 2014
	 * and 121314 reads the 2015 list, and an index past the list or an unset year yields null.
	 */
	public Double getStatOrProjection(int statIdx, int year) {
		Double val = null;
		if (statIdx == ZeileProjections.PLATE_APPEARANCE) {
			// combined stat: at-bats plus walks
			if ( getStatOrProjection(ZeileProjections.AT_BATS, year) != null && getStatOrProjection(ZeileProjections.BB, year) !=null) {
				// For example, 500 at-bats and 60 walks give 560. With only one of them present,
				// that value is returned, and with neither the result is null.
				val = getStatOrProjection(ZeileProjections.AT_BATS, year) + getStatOrProjection(ZeileProjections.BB, year);
			} else if (getStatOrProjection(ZeileProjections.AT_BATS, year) != null) {
				val = getStatOrProjection(ZeileProjections.AT_BATS, year);
			} else {
				val = getStatOrProjection(ZeileProjections.BB, year);
			}
		} else {
			// With BLOWN_SAVE missing this returns SAVE alone; with SAVE missing it falls through
			// to the stored NSV.
			if (statIdx == ZeileProjections.NSV) {
				// derived stat: saves minus blown saves
				if (getStatOrProjection(ZeileProjections.SAVE, year) != null
						&& getStatOrProjection(ZeileProjections.BLOWN_SAVE, year) != null) {
					// For example, 30 saves and 5 blown saves give 25.
					return getStatOrProjection(ZeileProjections.SAVE, year) - getStatOrProjection(ZeileProjections.BLOWN_SAVE, year);
				} else if (getStatOrProjection(ZeileProjections.SAVE, year) != null) {
					return getStatOrProjection(ZeileProjections.SAVE, year);
				}
			}
			switch(year) {
			case 2014:
				val = (stats2014 != null && stats2014.size() > statIdx) ? stats2014.get(statIdx) : null;
				break;
			case 121314:
				val = (statsAvg121314 != null && statsAvg121314.size() > statIdx) ? statsAvg121314.get(statIdx) : null;
				break;
			case 2015:
			default:
				val = (zeileProj15 != null && zeileProj15.size() > statIdx) ? zeileProj15.get(statIdx) : null;
				break;
			}
		}
		
		return val;
	}

}
