/*
 * Defines a numbering of 51 baseball stat categories, and uses it to build best, team and sorted
 * views of player values. Each constant from 0 to 50 is a position shared by XML_ATTRIBUTES,
 * SHORT_NAMES and the index passed to getStatOrProjection. getBestValues and getTeamValues return
 * lists aligned to those positions. The sort methods order players or drafters by one index, and
 * format and formatAvg turn a value into display text. NEGATIVE_STATS decides whether lower or
 * higher is better in both the best-value scan and the sorts. convertCategories maps
 * comma-separated category abbreviations to comma-separated index strings in the same form as
 * FIVE_BY_FIVE.
 */
package com.evdenor.stats;

import com.evdenor.android.util.FantasyPlayer;
import com.evdenor.draft.DraftRobot;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public class ZeileProjections {
    private static final Logger log = Logger.getLogger(ZeileProjections.class.getName());
    public static final int CBS_PROJ = 11;
    public static final int ESPN_PROJ = 71;
    public static final int ROTOCHANP_PROJ = 178;
    public static final int CAIRO_PROJ = 221;
    public static final int ZIPS_PROJ = 224;
    public static final int FANGRAPHS_PROJ = 223;
    public static final int TG_PROJ = 253;
    public static final int RAZZBALL_PROJ = 231;
    public static final int MORPS_PROJ = 369;
    /**
     * Public, mutable static lists of stat indices filled in order by the static block below; a
     * change made through any reference is shared by every user of the class.
     */
    public static List<Integer> DEFAULT_PITCHING = new ArrayList<Integer>();
    public static List<Integer> DEFAULT_BATTING = new ArrayList<Integer>();
    public static List<Integer> DEFAULT_PITCHING_SEASON = new ArrayList<>();
    public static List<Integer> DEFAULT_BATTING_SEASON = new ArrayList<>();
    /**
     * Comma-separated indices in the format convertCategories returns; by the constants below they
     * are HR, RUNS, RBI, SB and BATTING_AVERAGE, then WIN, SAVE, K, ERA and WHIP.
     */
    public static final String FIVE_BY_FIVE = "27,26,28,30,32,5,2,10,12,13";
    // pitchers
    public static final int GAME = 0;
    public static final int GAME_STARTED = 1;
    public static final int SAVE = 2;
    public static final int  BLOWN_SAVE = 3;
    public static final int  INNINGS_PITCHED = 4;
    public static final int WIN = 5;
    public static final int  LOSS = 6;
    public static final int  HITS_ALLOWED = 7;
    public static final int EARNED_RUN = 8;
    public static final int  HR_ALLOWED = 9;
    public static final int  K = 10;
    public static final int  WALKS_ALLOWED = 11;
    public static final int ERA = 12;
    public static final int WHIP = 13;
    public static final int QUALITY_STARTS = 14;
    public static final int CG = 15;
    public static final int HD = 16;
    public static final int SHO = 17;
    public static final int WILD_PITCH = 18;
    public static final int HIT_PLAYERS = 19;
    public static final int BALK = 20;
    // hitters
    public static final int AT_BATS = 21;
    public static final int HITS = 22;
    public static final int SINGLE = 23;
    public static final int DOUBLE = 24;
    public static final int TRIPLE = 25;
    public static final int RUNS = 26;
    public static final int HR = 27;
    public static final int RBI = 28;
    public static final int BB = 29;
    public static final int SB = 30;
    public static final int STRIKEOUT = 31;
    public static final int BATTING_AVERAGE = 32;
    public static final int OBP = 33;
    public static final int SLG = 34;
    public static final int OPS = 35;
    public static final int DISABLED_PA = 36;
    public static final int HIT_BY_PITCH = 37;
    public static final int INTENTIONAL_WALK = 38;
    public static final int SACRIFICE_FLYS = 39;
    public static final int CAUGHT_STEALING = 40;
    public static final int TB = 41;
    public static final int SVH = 42;
    public static final int NSVH = 43;
    public static final int K9 = 44;
    public static final int KBB = 45;
    public static final int RELIEF_APPEARANCE = 46;
    public static final int ERROR = 47;
    public static final int PLATE_APPEARANCE = 48;
    public static final int BATTING_AVG_AGAINST = 49;
    public static final int NSV = 50;
    static {
        //default ip, h, er, hr, bbi, k
        DEFAULT_PITCHING.add(INNINGS_PITCHED);
        DEFAULT_PITCHING.add(HITS_ALLOWED);
        DEFAULT_PITCHING.add(EARNED_RUN);
        DEFAULT_PITCHING.add(HR_ALLOWED);
        DEFAULT_PITCHING.add(WALKS_ALLOWED);
        DEFAULT_PITCHING.add(K);

        //default ab, r, h, hrs, rbi, bb, k, sb
        DEFAULT_BATTING.add(AT_BATS);
        DEFAULT_BATTING.add(RUNS);
        DEFAULT_BATTING.add(HITS);
        DEFAULT_BATTING.add(HR);
        DEFAULT_BATTING.add(RBI);
        DEFAULT_BATTING.add(BB);
        DEFAULT_BATTING.add(STRIKEOUT);
        DEFAULT_BATTING.add(SB);

        //season defaults
        DEFAULT_PITCHING_SEASON.add(WIN);
        DEFAULT_PITCHING_SEASON.add(SAVE);
        DEFAULT_PITCHING_SEASON.add(K);
        DEFAULT_PITCHING_SEASON.add(ERA);
        DEFAULT_PITCHING_SEASON.add(WHIP);

        DEFAULT_BATTING_SEASON.add(RUNS);
        DEFAULT_BATTING_SEASON.add(HR);
        DEFAULT_BATTING_SEASON.add(RBI);
        DEFAULT_BATTING_SEASON.add(SB);
        DEFAULT_BATTING_SEASON.add(BATTING_AVERAGE);
    }
    /**
     * MAIN_PITCHING holds 25 indices and MAIN_BATTING 17; both start with the five season-default
     * categories of their side.
     */
    public static final int[] MAIN_PITCHING = {WIN, SAVE, K, ERA, WHIP, BLOWN_SAVE, LOSS, GAME, GAME_STARTED, RELIEF_APPEARANCE, QUALITY_STARTS,
            INNINGS_PITCHED, HITS_ALLOWED, WALKS_ALLOWED, HR_ALLOWED, SHO, CG, HD, SVH, NSV, NSVH, K9, KBB, EARNED_RUN, BATTING_AVG_AGAINST };
    public static final int[] MAIN_BATTING = {HR, RUNS, RBI, SB, BATTING_AVERAGE, OBP, SLG, OPS, AT_BATS, HITS, SINGLE, DOUBLE, TRIPLE, TB, BB, STRIKEOUT, CAUGHT_STEALING};
    /**
     * Position i here and in SHORT_NAMES must name the stat whose constant equals i, so both hold
     * exactly 51 entries; adding a stat means appending a constant and an entry to each list in
     * the same slot.
     */
    public static final List<String> XML_ATTRIBUTES = Arrays.asList("g", "gs", "sv", "bs", "ip", "w", "l", "h", "er", "hr", "k", "bbi", "era", "whip", "qs", "cg", "hd", "sho", "wp", "hp",
            "bk", "ab", "hits", "1b", "2b", "3b", "runs", "hrs", "rbi", "bb", "sb", "so", "ave", "obp", "slg", "ops", "pa", "hbp", "ibb", "sf", "cs", "calculated_tb", "calculated_svh", "calculated_nsvh", "calculated_k9", "calculated_kbb", "calculated_ra", "e", "pa", "baa", "calculated_nsv");
    public static final String[] SHORT_NAMES = {"G", "GS", "SV", "BS", "IP", "W", "L", "H", "ER", "HR", "K", "BB", "ERA", "WHIP", "QS", "CG", "HD", "SHO", "WP", "HP",
            "BK", "AB", "H", "1B", "2B", "3B", "R", "HR", "RBI", "BB", "SB", "SO", "AVG", "OBP", "SLG", "OPS", "No Data for Plate Appearance", "HBP", "IBB", "SF", "CS", "TB", "SV+H", "NSVH", "K/9", "K/BB", "RA", "E", "PA", "BAA", "NSV"};
    /**
     * Lower is better for these indices. STRIKEOUT is the hitter index 31; the pitcher K index 10
     * is absent, so pitcher strikeouts rank highest first.
     */
    public static final List<Integer> NEGATIVE_STATS = Arrays.asList(BLOWN_SAVE, LOSS, HITS_ALLOWED, EARNED_RUN, HR_ALLOWED, WALKS_ALLOWED, ERA, WHIP, STRIKEOUT, WILD_PITCH, HIT_PLAYERS, BALK,
            CAUGHT_STEALING, ERROR, BATTING_AVG_AGAINST);
    /**
     * The same nine indices that the Averages pass in getTeamValues leaves undivided.
     */
    public static final List<Integer> RATE_STATS = Arrays.asList(ERA, WHIP, K9, KBB, BATTING_AVG_AGAINST, BATTING_AVERAGE, OBP, SLG, OPS);
    /**
     * Returns one entry per XML_ATTRIBUTES position, holding the best value any player has there:
     * the minimum for NEGATIVE_STATS, the maximum otherwise, and null where no player has a value.
     * For ERA values 3.50 and 2.90 it keeps 2.90; for HR values 30 and 41 it keeps 41. Ties keep
     * the first player's value. An empty list gives all nulls. Unlike getTeamValues, null entries
     * in players are not skipped.
     */
    public static List<Double> getBestValues(List<FantasyPlayer> players, int defaultSeason) {
        List<Double> bests = new ArrayList<Double>();
        // Pre-fills a null slot per attribute so set(i) can be used for every index below.
        for (String s : ZeileProjections.XML_ATTRIBUTES) {
            bests.add(null);
        }
        for (FantasyPlayer player : players) {
            for (int i = 0; i < XML_ATTRIBUTES.size(); i++) {
                Double v = player.getStatOrProjection(i, defaultSeason);
                if (v != null) {
                    if (bests.get(i) == null) {
                        bests.set(i, v);
                    } else {
                        if (NEGATIVE_STATS.contains(i) && bests.get(i) > v) {
                            bests.set(i, v);
                        } else if (!NEGATIVE_STATS.contains(i) && bests.get(i) < v) {
                            bests.set(i, v);
                        }
                    }
                }
            }
        }
        return bests;
    }

    /**
     * Builds one team line aligned to XML_ATTRIBUTES. Counting stats are summed over non-null
     * players, and the rate stats are rebuilt from the summed innings and at-bats. When
     * prefDraftMode contains "Averages", counting stats are then divided by the number of players
     * who contributed a value. Entries no player supplied stay null.
     */
    public static List<Double> getTeamValues(List<FantasyPlayer> players, String prefDraftMode, int defaultSeason) {
        List<Double> teamValues = new ArrayList<Double>();
        List<Integer> teamCounts = new ArrayList<Integer>();
        for (String s : ZeileProjections.XML_ATTRIBUTES) {
            teamValues.add(null);
            teamCounts.add(0);
        }
        for (FantasyPlayer player : players) {
            if (player != null) {
                for (int i = 0; i < XML_ATTRIBUTES.size(); i++) {
                    Double v = player.getStatOrProjection(i, defaultSeason);
                    // Zero saves are not added and not counted, so in Averages mode SV values 30,
                    // 0 and 10 give 40 / 2 = 20 rather than 40 / 3.
                    if (v != null && !(i == SAVE && v == 0)) {
                        // ERA, WHIP and BAA are weighted by innings and AVG and SLG by at-bats so
                        // the block below can divide the totals back into team rates; a player
                        // with the rate but no IP or AB would throw a NullPointerException on
                        // unboxing here.
                        if (i == ERA || i == WHIP || i == BATTING_AVG_AGAINST) {
                            v *= player.getStatOrProjection(INNINGS_PITCHED, defaultSeason);
                        } else if (i == BATTING_AVERAGE || i == SLG) {
                            v *= player.getStatOrProjection(AT_BATS, defaultSeason);
                        }
                        if (teamValues.get(i) == null) {
                            teamValues.set(i, v);
                        } else {
                            teamValues.set(i, teamValues.get(i)+v);
                        }
                        teamCounts.set(i, teamCounts.get(i) + 1);
                    }
                }
            }
        }
        //turn the weighted sums back into rates
        if (teamValues.get(INNINGS_PITCHED) != null && teamValues.get(INNINGS_PITCHED) > 0) {
            // Weighted sums become team rates. For example, ERA 3.00 over 100 IP and 5.00 over 50
            // IP sum to 300 + 250 = 550, and 550 / 150 gives about 3.67.
            teamValues.set(ERA, teamValues.get(ERA)/teamValues.get(INNINGS_PITCHED));
            teamValues.set(WHIP, teamValues.get(WHIP)/teamValues.get(INNINGS_PITCHED));
            if (teamValues.get(BATTING_AVG_AGAINST) != null)
                teamValues.set(BATTING_AVG_AGAINST, teamValues.get(BATTING_AVG_AGAINST)/teamValues.get(INNINGS_PITCHED));
            // 180 K over 200 IP gives K9 = 180 / 200 * 9 = 8.1. With no walks, KBB becomes
            // positive infinity, which format shows as "Inf".
            if (teamValues.get(K) != null && teamValues.get(K) > 0) {
                teamValues.set(K9, teamValues.get(K) / teamValues.get(INNINGS_PITCHED) * 9);
                if (teamValues.get(WALKS_ALLOWED) != null && teamValues.get(WALKS_ALLOWED) > 0)
                    teamValues.set(KBB, teamValues.get(K) / teamValues.get(WALKS_ALLOWED));
                else
                    teamValues.set(KBB, Double.POSITIVE_INFINITY);
            } else {
                // Without strikeouts, both ratios are set to zero instead of keeping the
                // per-player sums.
                teamValues.set(K9, 0d);
                teamValues.set(KBB, 0d);
            }
        }
        if (teamValues.get(AT_BATS) != null && teamValues.get(AT_BATS) > 0) {
            teamValues.set(BATTING_AVERAGE, teamValues.get(BATTING_AVERAGE)/teamValues.get(AT_BATS));
            teamValues.set(SLG, teamValues.get(SLG)/teamValues.get(AT_BATS));
            if (teamValues.get(HITS) != null && teamValues.get(BB) != null) {
                // OBP is taken from hits, walks and at-bats only. H 150, BB 50 and AB 500 give 200
                // / 550 ≈ .364, and OPS adds the team SLG to that.
                teamValues.set(OBP, (teamValues.get(HITS) + teamValues.get(BB))/(teamValues.get(AT_BATS) + teamValues.get(BB)));
                teamValues.set(OPS, teamValues.get(OBP) + teamValues.get(SLG));
            }
        }
        // The division by counts runs after the rate stats are rebuilt, because those used the
        // summed IP and AB; IP and AB themselves are averaged here too. The match on "Averages" is
        // case-sensitive, and prefDraftMode must not be null. For example, HR values 30, 20 and 10
        // give 60 / 3 = 20.
        if (prefDraftMode.contains("Averages")) {
            for (int j = 0; j < teamValues.size(); j++) {
                if (j == BATTING_AVERAGE || j == SLG || j == OBP || j == OPS || j == ERA || j == WHIP || j == K9 || j == KBB
                        || j == BATTING_AVG_AGAINST)
                    continue;
                if (teamValues.get(j) != null && teamCounts.get(j) > 0) {
                    teamValues.set(j, teamValues.get(j) / teamCounts.get(j));
                }
            }
        }
        return teamValues;
    }

    /**
     * Sorts best first, using the season argument 0; for either kind of stat, players with a value
     * come before those without, which compare as equal.
     */
    public static void sortPlayers(List<FantasyPlayer> players, final int statIndex) {
        Collections.sort(players, new Comparator<FantasyPlayer>() {
            @Override
            public int compare(FantasyPlayer o1, FantasyPlayer o2) {
                Double v1 = o1.getStatOrProjection(statIndex, 0), v2 = o2.getStatOrProjection(statIndex, 0);
                // For NEGATIVE_STATS the order is ascending, so ERA 2.50 sorts before 3.10;
                // otherwise it is descending, so 40 HR sorts before 25.
                if (NEGATIVE_STATS.contains(statIndex)) {
                    if (v2 == null)
                        return v1 == null ? 0 : -1;
                    else if (v1 == null)
                        return 1;
                    return v1.compareTo(v2);
                } else {
                    if (v2 == null)
                        return v1 == null ? 0 : -1;
                    else if (v1 == null)
                        return 1;
                    return v2.compareTo(v1);
                }
            }

        });
    }

    /**
     * Orders drafters the same way sortPlayers orders players, but reads each value from
     * DraftRobot.getZeileProjection, which takes no season argument.
     */
    public static void sortDrafters(List<DraftRobot> drafters, final int statIndex) {
        Collections.sort(drafters, new Comparator<DraftRobot>() {
            @Override
            public int compare(DraftRobot o1, DraftRobot o2) {
                Double v1 = o1.getZeileProjection(statIndex), v2 = o2.getZeileProjection(statIndex);
                if (NEGATIVE_STATS.contains(statIndex)) {
                    if (v2 == null)
                        return v1 == null ? 0 : -1;
                    else if (v1 == null)
                        return 1;
                    return v1.compareTo(v2);
                } else {
                    if (v2 == null)
                        return v1 == null ? 0 : -1;
                    else if (v1 == null)
                        return 1;
                    return v2.compareTo(v1);
                }
            }

        });
    }

    /**
     * df3 drops the leading zero, so 0.2856 prints as ".286" while 1.05 prints as "1.050". df2
     * turns 3.6666 into "3.67". DecimalFormat rounds half-even by default.
     */
    private static DecimalFormat df0 = new DecimalFormat("0"), df1 = new DecimalFormat("0.0"), df2 = new DecimalFormat("0.00"), df3 = new DecimalFormat("#.000");
    /**
     * Rate stats get three or two decimals, and every other stat is rounded to a whole number. An
     * infinite value is printed as "Inf" before any other check.
     */
    public static String format(Double stats, int statIndex, boolean isHitter) {
        if (stats != null && stats.isInfinite())
            return "Inf";
        if (statIndex == BATTING_AVERAGE || statIndex == OBP || statIndex == SLG || statIndex == OPS || statIndex == BATTING_AVG_AGAINST)
            return stats == null ? (isHitter ? "n/a" : "") : df3.format(stats);
        else if (statIndex == ERA || statIndex == WHIP || statIndex == K9 || statIndex == KBB)
            return stats == null ? (isHitter ? "n/a" : "") : df2.format(stats);
        // A missing counting stat prints "0" for hitters and blank for pitchers. BLOWN_SAVE
        // instead prints "n/a" for hitters, the same as a missing rate stat.
        return stats == null ? (statIndex == BLOWN_SAVE ? (isHitter ? "n/a" : "") :  (isHitter ? "0" : "")) : df0.format(stats);
    }
    /**
     * Identical to format except that counting stats keep one decimal, so 20.333 prints as "20.3".
     * This keeps the fractions that Averages mode in getTeamValues can produce.
     */
    public static String formatAvg(Double stats, int statIndex, boolean isHitter) {
        if (stats != null && stats.isInfinite())
            return "Inf";
        if (statIndex == BATTING_AVERAGE || statIndex == OBP || statIndex == SLG || statIndex == OPS || statIndex == BATTING_AVG_AGAINST)
            return stats == null ? (isHitter ? "n/a" : "") : df3.format(stats);
        else if (statIndex == ERA || statIndex == WHIP || statIndex == K9 || statIndex == KBB)
            return stats == null ? (isHitter ? "n/a" : "") : df2.format(stats);
        return stats == null ? (statIndex == BLOWN_SAVE ? (isHitter ? "n/a" : "") :  (isHitter ? "0" : "")) : df1.format(stats);
    }

    /**
     * Because && binds before ||, this is true for indices 21 through 41 and for 48. Every other
     * index counts as pitching, including 42 to 47, 49 and 50. A null argument throws on unboxing.
     */
    public static boolean isBattingCategory(Integer index) {
        return index >= AT_BATS && index <= TB || index == PLATE_APPEARANCE;
    }
    /**
     * Returns -1 when nothing converts. If the input yields more than one index, the joined string
     * such as "27,26" makes Integer.valueOf throw NumberFormatException, so pass a single
     * category.
     */
    public static int convertCategory(String category, boolean isHitter) {
        String result = convertCategories(category, isHitter);
        return result.isEmpty() ? -1 : Integer.valueOf(result);
    }
    /**
     * Splits on commas without trimming, so " HR" does not match. Aliases are rewritten first,
     * listed categories are skipped silently, and each remaining name becomes its SHORT_NAMES
     * index. Hitter input "BA,HR,K" gives "32,27,31". An empty string splits to one empty name,
     * which logs a warning and yields "".
     */
    public static String convertCategories(String newPrefs, boolean isHitter) {
        String newCategories = "";
        String[] categoryList = newPrefs.split(",");
        for (String category: categoryList) {
            int index = -1;
            if (isHitter) {
                if (category.equals("BA")) {
                    category = "AVG";
                } else if (category.equals("HP")) {
                    category = "HBP";
                } else if (category.equals("KO") || category.equals("K")) {
                    category = "SO";
                } else if (category.equals("IB")) {
                    category = "IBB";
                } else if (category.equals("GP") || category.equals("GS") || category.equals("SH") || category.equals("PA") ||
                        category.equals("CYC") || category.equals("E") || category.equals("GDP") || category.equals("CI") ||
                        category.equals("GWRBI") || category.equals("GSHR") || category.equals("SLAM") ||
                        category.equals("SB-CS") || category.equals("NSB") || category.equals("SBN") || category.equals("XBH") ||
                        category.equals("2B3B") || category.equals("COM") || category.equals("OFAST") || category.equals("DT") ||
                        category.equals("CSC") || category.equals("DPT") || category.equals("PBC") || category.equals("TPT") ||
                        category.equals("TBWH")) {
                    // These hitter categories are dropped without the warning given to unknown
                    // names. This includes "PA", even though index 48 is named PA.
                    continue;

                }
            } else {
                // Pitcher aliases differ from hitter ones. "SO" here means shutouts (SHO, 17),
                // while for hitters "K" and "KO" become strikeouts (SO, 31).
                if (category.equals("S")) {
                    category = "SV";
                } else if (category.equals("SVHD")) {
                    category = "SV+H";
                } else if (category.equals("BBI")) {
                    category = "BB";
                } else if (category.equals("HA")) {
                    category = "H";
                } else if (category.equals("HB")) {
                    category = "HP";
                } else if (category.equals("INN")) {
                    category = "IP";
                } else if (category.equals("HLD")) {
                    category = "HD";
                } else if (category.equals("SO")) {
                    category = "SHO";
                } else if (category.equals("HRA")) {
                    category = "HR";
                } else if (category.equals("Kd9")) {
                    category = "K/9";
                } else if (category.equals("BSV")) {
                    category = "BS";
                } else if (category.equals("APP") || category.equals("IBB") || category.equals("IBBI") || category.equals("TB") || category.equals("PC")
                        || category.equals("2xS+HD") || category.equals("HRd9") || category.equals("W-L") || category.equals("BB/KO") || category.equals("K-BB") ||
                        category.equals("NH") || category.equals("NHL") || category.equals("CGL") || category.equals("PG") || category.equals("B")
                        || category.equals("PKO") || category.equals("RW") || category.equals("DEC") || category.equals("GIDP") || category.equals("QS+") || category.equals("Relief") ||
                        category.equals("GO") || category.equals("NS") || category.equals("AO") || category.equals("IRS"))

                    continue;
            }
            // The search is limited to the side chosen by isHitter, and the first match wins. That
            // is how "HR" gives 27 for a hitter but 9 for a pitcher, and how a pitcher's "BBI"
            // (rewritten to "BB") gives 11 instead of 29.
            for (int i = 0; i < SHORT_NAMES.length; i++ )  {
                if (isHitter == isBattingCategory(i) && SHORT_NAMES[i].equalsIgnoreCase(category)) {
                    index = i;
                    break;
                }
            }
            // An unmatched name is logged and left out, so the output can have fewer indices than
            // the input had categories.
            if (index < 0) {
                log.warning("Could not convert " + category + " as " + (isHitter ? "batting" : "pitching") + " category");
            } else {
                if (!newCategories.isEmpty()) {
                    newCategories += ",";
                }
                newCategories += index;
            }
        }
        return newCategories;
    }
}
