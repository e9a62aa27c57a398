/*
 * Keeps one cache per sport, holding its players, rankings and leagues, shared through the static
 * getCache registry. Players are built from a players JSON file, with stat arrays attached from
 * three stats files: 2014, the 121314 three-year set, and 2015. Rankings are split into ECR sets
 * keyed by position filter, a list of expert sets and one composite ADP set. Players, stats and
 * rankings are read from the app's files directory first, falling back to a bundled asset of the
 * same name when that read yields nothing; leagues and the user key come only from the files
 * directory. Getters load lazily on first use, and the load methods replace earlier data.
 */
package com.evdenor.android.util;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.support.v4.util.LongSparseArray;

import com.evdenor.draft.ScheduledDraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportCache {
    private static final Logger log = Logger.getLogger();
    /**
     * Process-wide registry holding one instance per sport string, filled only by getCache.
     */
    private static List<SportCache> caches = new ArrayList<>();
    private String sport;
    /**
     * The "created" value of the last players file read; 0 until players load.
     */
    private long playersCreated = 0;
    /**
     * Players keyed by fpid.
     */
    private LongSparseArray<FantasyPlayer> allPlayers = new LongSparseArray<>();
    /**
     * Keyed by each ranking's position filter; a duplicate filter keeps the later entry.
     */
    private Map<String, DraftRankings> ecrRankings = new HashMap<>();
    /**
     * Null means rankings have not been loaded yet; loadRankings sets it to a list, possibly
     * empty.
     */
    private List<DraftRankings> expertsRankings = null;
    /**
     * Stays null unless the rankings file has an "adp" entry whose title contains "composite".
     */
    private DraftRankings adpRankings = null;
    private List<ScheduledDraft> leagues = new ArrayList<>();
    private String userKey = "";
    private boolean loaded = false;

    /**
     * Linear search by sport name. The first request for a sport creates and registers its cache,
     * so later calls get the same instance.
     */
    public static SportCache getCache(String sport) {
        for(SportCache c : caches) {
            if(c.sport.equals(sport)) {
                return c;
            }
        }
        SportCache c = new SportCache(sport);
        caches.add(c);
        return c;
    }

    public SportCache(String sport) {
        this.sport = sport;
    }

    public boolean isLoaded() {
        // Loaded means players and at least one expert ranking are both present. So getPlayers
        // re-reads the player files while rankings are still unloaded, even if players already
        // exist.
        return (allPlayers.size() > 0 && expertsRankings != null && expertsRankings.size() > 0);
    }


    public LongSparseArray<FantasyPlayer> getPlayers(ContextWrapper contextRef) {
        if(isLoaded()) {
            return allPlayers;
        }
        loadPlayers(contextRef);
        return allPlayers;
    }

    /**
     * Returns null for a null id or an fpid not in the array.
     */
    public FantasyPlayer getPlayerFromId(Long pid) {
        if (allPlayers != null && pid != null) {
            return allPlayers.get(pid);
        }
        return null;
    }

    /**
     * Returns null for an unknown filter or before rankings are loaded; it does not trigger a
     * load.
     */
    public DraftRankings getEcr(String filter) {
        return ecrRankings.get(filter);
    }
    public List<DraftRankings> getExpertsRankings(ContextWrapper contextRef) {
        // This is true only before loadRankings runs. An empty list already counts as loaded and
        // is not fetched again.
        if(expertsRankings == null) {
            loadRankings(contextRef);
        }
        return expertsRankings != null ? expertsRankings : new ArrayList<DraftRankings>();
    }

    /**
     * Stats are read first so readPlayerJson can attach them as each player is built. Returns the
     * number of players now held.
     */
    public int loadPlayers(ContextWrapper contextRef) {
        JSONObject stats2014 = getStats(contextRef, 2014);
        JSONObject stats121314 = getStats(contextRef, 121314);
        JSONObject stats2015 = getStats(contextRef, 2015);
        // A new array drops all previously loaded players, even if both sources then fail.
        allPlayers = new LongSparseArray<>();
        String filename = sport + "_players.json";
        long ts = System.currentTimeMillis();

        try {
            File file = new File(contextRef.getFilesDir(), filename);
            BufferedReader br = new BufferedReader(new FileReader(file));
            readPlayerJson(br, stats2014, stats121314, stats2015);
        } catch (Exception e) {
            log.severe(e.toString());
        }
        // The asset is tried only when the files-dir read produced no players. A read that fails
        // partway keeps the players added so far and skips the fallback.
        if(allPlayers.size() > 0) {
            Logger.getLogger().info("Loaded From FilesDir: " + allPlayers.size() + " " + sport + " players in " + (System.currentTimeMillis() - ts) + "ms");
        } else {
            ts = System.currentTimeMillis();
            allPlayers = new LongSparseArray<>();
            try {
                AssetManager am = contextRef.getApplicationContext().getAssets();
                InputStream is = am.open(filename);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                readPlayerJson(br, stats2014, stats121314, stats2015);
            } catch (Exception e) {
                log.severe(e.toString());
            }
            Logger.getLogger().info("Loaded From AssetManager: " + allPlayers.size() + " " + sport + " players in " + (System.currentTimeMillis() - ts) + "ms");
        }

        return allPlayers.size();
    }


    /**
     * Joins the lines into one string without separators before parsing. Requires a "players"
     * array and a "created" long, otherwise a JSONException is thrown to the caller.
     */
    private void readPlayerJson(BufferedReader br, JSONObject stats2014, JSONObject stats121314, JSONObject stats2015) throws IOException, JSONException {
        String line = "";
        StringBuilder sbJSON = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sbJSON.append(line);
        }
        br.close();

        JSONObject jsObj = new JSONObject(sbJSON.toString());
        JSONArray players = jsObj.getJSONArray("players");
        playersCreated = jsObj.getLong("created");
        for (int i = 0; i < players.length(); i++) {
            FantasyPlayer player = new FantasyPlayer(sport, players.getJSONObject(i));

            // Stats objects are keyed by fpid as a string. A null stats object, meaning that year
            // failed to load, or a missing key leaves the player without stats for that year.
            if (stats2014 != null && stats2014.has(String.valueOf(player.getFpid()))) {
                player.setStats(2014, stats2014.getJSONArray(String.valueOf(player.getFpid())));
            }
            if (stats121314 != null && stats121314.has(String.valueOf(player.getFpid()))) {
                player.setStats(121314, stats121314.getJSONArray(String.valueOf(player.getFpid())));
            }
            if (stats2015 != null && stats2015.has(String.valueOf(player.getFpid()))) {
                player.setStats(2015, stats2015.getJSONArray(String.valueOf(player.getFpid())));
            }


            // A repeated fpid overwrites the earlier player.
            allPlayers.put(player.getFpid(), player);
        }
    }

	/**
	 * Returns the "players" object of the stats file for one year, or null if neither source has
	 * it. For example, sport "mlb" and year 121314 read "mlb_stats_121314.json".
	 */
	private JSONObject getStats(ContextWrapper contextRef, int year) {
		String line = "";
		JSONObject result = null;
		String filename  = sport+"_stats_"+year+".json";
        long ts = System.currentTimeMillis();
		try {
			File file = new File(contextRef.getFilesDir(), filename);
            BufferedReader br = new BufferedReader(new FileReader(file));
			StringBuilder sbJSON = new StringBuilder();
			while( (line = br.readLine()) != null){
				sbJSON.append(line);
			}
			br.close();

			JSONObject jsObj = new JSONObject(sbJSON.toString());
			if(jsObj != null && jsObj.has("players")) {
				result = jsObj.getJSONObject("players");
			}

		} catch (Exception e) {
			Logger.getLogger().severe(e.toString());
		}
        // A files-dir file that parses but lacks "players" also leaves result null and triggers
        // the asset read.
        if(result != null) {
            Logger.getLogger().info("Loaded From FilesDir: " + year + " stats in " + (System.currentTimeMillis() - ts) + "ms");
        } else {
            ts = System.currentTimeMillis();
            try {
                AssetManager am = contextRef.getApplicationContext().getAssets();
                InputStream is = am.open(filename);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuilder sbJSON = new StringBuilder();
                while( (line = br.readLine()) != null){
                    sbJSON.append(line);
                }
                br.close();

                JSONObject jsObj = new JSONObject(sbJSON.toString());
                if(jsObj != null && jsObj.has("players")) {
                    result = jsObj.getJSONObject("players");
                }
            } catch (Exception e) {
                log.severe(e.toString());
            }
			Logger.getLogger().info("Loaded From AssetManager: "+year+" stats in " + (System.currentTimeMillis() - ts) + "ms");
		}
		return result;
	}

    /**
     * All three ranking fields are reset before reading, so after any failure ECR is an empty map,
     * experts an empty non-null list and ADP null. Returns the count of ECR, expert and composite
     * ADP entries read, and falls back to the asset when that count is 0.
     */
    public int loadRankings(ContextWrapper contextRef) {
        int result = 0;
        ecrRankings = new HashMap<>();
        expertsRankings = new ArrayList<>();
        adpRankings = null;
        String filename = sport+"_rankings.json";
        long ts = System.currentTimeMillis();
        try {
            File file = new File(contextRef.getFilesDir(), filename);
            BufferedReader br = new BufferedReader(new FileReader(file));
            result = readRankingsJSON(br);
        } catch (Exception e) {
            Logger.getLogger().severe(e.toString());
        }
        if(result > 0) {
            Logger.getLogger().info("Loaded From FilesDir:  " + result + " " + sport + " rankings in " + (System.currentTimeMillis() - ts) + "ms");
        } else {
            ts = System.currentTimeMillis();
            try {
                AssetManager am = contextRef.getApplicationContext().getAssets();
                InputStream is = am.open(filename);
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                result = readRankingsJSON(br);
            } catch (Exception e) {
                log.severe(e.toString());
            }
            Logger.getLogger().info("Loaded From AssetManager: " + result + " " + sport + " rankings in " + (System.currentTimeMillis() - ts) + "ms");
        }
        return result;
    }

    /**
     * "ecr" and "experts" are required arrays; "adp" is optional. Entries are added straight into
     * the shared collections as they are built. Each kept entry adds one to the returned count.
     */
    private int readRankingsJSON(BufferedReader br) throws IOException, JSONException {
        int result = 0;
        String line = "";
        StringBuilder sbJSON = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sbJSON.append(line);
        }
        br.close();

        JSONObject jsObj = new JSONObject(sbJSON.toString());
        JSONArray ecr = jsObj.getJSONArray("ecr");
        for (int i = 0; i < ecr.length(); i++) {
            DraftRankings r = new DraftRankings(sport, ecr.getJSONObject(i));
            ecrRankings.put(r.getPositionFilter(), r);
            ++result;
        }
        JSONArray experts = jsObj.getJSONArray("experts");
        for (int i = 0; i < experts.length(); i++) {
            DraftRankings r = new DraftRankings(sport, experts.getJSONObject(i));
            expertsRankings.add(r);
            ++result;
        }
        if(jsObj.has("adp")) {
            JSONArray adps = jsObj.getJSONArray("adp");
            for (int i = 0; i < adps.length(); i++) {
                DraftRankings r = new DraftRankings(sport, adps.getJSONObject(i));
                // The title match ignores case. When several ADP entries match, the last one is
                // kept, though each match is counted.
                if (r.getTitle().toLowerCase().contains("composite")) {
                    adpRankings = r;
                    ++result;
                }
            }
        }
        return result;
    }

    /**
     * Builds a comma-separated position list. For example, "nba" with includeOverall gives
     * "Overall,PG,SG,SF,PF,C,G,F". An unknown sport gives "Overall," or "".
     */
    public String getPositions(boolean includeOverall) {
        String sportPositions = "";
        if(includeOverall) {
            sportPositions += "Overall,";
        }
        if ("nfl".equals(sport)) {
            sportPositions += "QB,RB,WR,TE,K,DST";
        } else if ("nba".equals(sport)) {
            sportPositions += "PG,SG,SF,PF,C,G,F";
        } else if ("mlb".equals(sport)) {
            sportPositions += "C,1B,2B,SS,3B,IF,DH,OF,SP,RP";
        }
        return sportPositions;
    }

    public void resetLeagues() {
        leagues = new ArrayList<>();
        userKey = "";
    }

    /**
     * Clears leagues and the user key, then reads only the files-directory file, with no asset
     * fallback. An empty file gives 0 leagues without error, and a parse failure logs and returns
     * the count added so far.
     */
    public int loadLeagues(ContextWrapper contextRef) {
        int result = 0;
        resetLeagues();
        String line = "";
        String filename = sport+"_leagues.json";
        long ts = System.currentTimeMillis();
        try {
            File file = new File(contextRef.getFilesDir(), filename);
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuilder sbJSON = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sbJSON.append(line);
            }
            br.close();

            if(!sbJSON.toString().isEmpty()) {
                JSONObject jsObj = new JSONObject(sbJSON.toString());
                JSONArray leaguesArrays = jsObj.getJSONArray("leagues");
                for (int i = 0; i < leaguesArrays.length(); i++) {
                    ScheduledDraft sd = new ScheduledDraft(sport, leaguesArrays.getJSONObject(i));
                    leagues.add(sd);
                    ++result;
                }
                // The user key is optional and stays "" when absent.
                if(jsObj.has("userKey")) {
                    userKey = jsObj.getString("userKey");
                }
                Logger.getLogger().info("created " + result + " " + sport + " leagues in " + (System.currentTimeMillis() - ts) + "ms");
            }
        } catch (Exception e) {
            Logger.getLogger().severe(e.toString());
        }
        return result;
    }

    public List<ScheduledDraft> getLeagues(ContextWrapper contextRef) {
        // An empty list counts as not loaded, so a sport with no leagues re-reads the file on
        // every call.
        if(leagues == null || leagues.isEmpty()) {
            loadLeagues(contextRef);
        }
        return leagues;
    }

    public String getUserKey() {
        return userKey;
    }

    /**
     * Searches the expert rankings first, loading rankings if needed, then the ECR sets; the first
     * key match wins. A null or unmatched key returns null.
     */
    public DraftRankings getRankings(String key, ContextWrapper contextRef) {
        if(key != null) {
            for (DraftRankings rankings : getExpertsRankings(contextRef)) {
                if(key.equals(rankings.getKey())) {
                    return rankings;
                }
            }
            for (DraftRankings rankings : ecrRankings.values()) {
                if(key.equals(rankings.getKey())) {
                    return rankings;
                }
            }
        }
        return null;
    }

    /**
     * Returns a 1-based ADP rank from the player's position in the composite list, e.g. index 0
     * gives 1. Returns -1 when there is no ADP set or the player is not in it.
     */
    public int getPlayerADP(Long fpId) {
        if(adpRankings != null && adpRankings.getPlayerIDs().contains(fpId)) {
            return adpRankings.getPlayerIDs().indexOf(fpId) + 1;
        }
        return -1;
    }

    public long getPlayersCreated() {
        return playersCreated;
    }
}
