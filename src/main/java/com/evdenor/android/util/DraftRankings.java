/*
 * Holds one named player ranking for a sport. The ranking is an ordered list of player IDs with
 * comment, fantasy-point and auction-value lists that line up with it by index, plus tier
 * boundaries and their titles. It is built either empty through the title constructor, which calls
 * reset(true) and stamps a modification date, or from a JSON object carrying key, title, position
 * and a players array, in which case only the ID list is created. The line edits setLine, addLine,
 * removeLine, removePlayer and removeDuplicates work by index and keep those lists aligned.
 * getPlayerIDs rewrites one fixed ID in the stored list on every call, and setAuctionValue looks
 * players up through it.
 */
package com.evdenor.android.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses Java's default serialization, so every field it holds (Strings, ArrayLists, Date, boxed
 * numbers) is written and read back as it stands.
 */
public class DraftRankings implements Serializable {

	public static final String NEWS_DELIMITER = "<$>";
	public static final String CUSTOM_SCORING = "CUSTOM";
	public static final String POINT_PER_RECEPTION = "PPR";
	public static final String HALF_PPR = "HALF";
	public static final String STANDARD_SCORING = "STD";

	public static final String IDP = "IDP";
	public static final String ECR = "ECR";
	public static final String ADP = "ADP";
	public static final String PRE_DRAFT = "PRE_DRAFT";
	public static final String BACK_FILLED = "BACK_FILLED";

	public static final String COMBINE_POSITIONAL = "COMBINE_POSITIONAL";
	public static final String COMBINE_EXPERTS = "COMBINE_EXPERTS";
	public static final String FANTASY_PROS_EXPERT = "FANTASY_PROS_EXPERT";
	public static final String OVERALL_TEMPLATE = "OVERALL_TEMPLATE";
	public static final String COPY_PASTE = "COPY_PASTE";

	public static final String ZEILE = "zeile";
	public static final String NOTES = "notes";
	public static final String ARTICLES = "articles";
	public static final String PROJECTIONS = "projections";
	public static final String NEWS = "news";

	/**
	 * Arrays.asList gives fixed-size lists: set works on them, but add or remove throws
	 * UnsupportedOperationException, so none of these tables can be grown or trimmed in place.
	 */
	private static final List<Double> RBPPR_POINTS = Arrays
			.asList(326., 310., 291.0, 273.3, 261.8, 261.7, 258.5, 254.0, 254.1, 239.0, 234.4, 230.8, 223.3, 218.8, 215.1, 203.6,
					197.7, 192.6, 190.5, 180.2, 177., 170.1, 170.0, 167.9,
					166.2, 159.8, 153.0, 148.8, 145.4, 142.1, 141.3, 138.5,
					137.7, 136., 131.6, 126.2, 125.8, 122.9, 120.0, 118.0, 116.6, 106.1, 106.1, 98.8,
					98.4, 98.1, 92.5, 91.9, 90.4, 89.7, 89.4, 87.5, 82.9, 80.7,
					79.4, 77.7, 75.6, 73.9, 73.7, 68.3, 63.3, 60.5, 60.4, 59.9,
					57.3, 55.5, 55.5, 55.2, 54.5, 53.1, 51.7, 48.4, 48.0, 43.6,
					39.5, 39.3, 37.7, 37.2, 37.1, 36.6, 36.5, 34.7, 34.4, 34.0,
					32.2, 32.1, 31.6, 30.2, 29.1, 28.3, 28.0, 27.5, 27.4, 26.9,
					26.4, 25.6, 25.2, 25.2, 24.0, 23.1, 22.9, 22.9, 22.8, 21.9,
					21.7, 21.5, 21.5, 19.3, 19.0, 18.2, 18.0, 17.2, 16.6, 16.3,
					14.8, 14.8, 13.4, 13.0, 11.0, 10.0, 8.4, 8.3, 8.1, 7.7, 5.9,
					5.8, 5.5, 5.4, 5.2, 5.1, 5.0, 3.8, 3.5, 3.4, 3.4, 3.4, 3.2,
					3.1, 3.0, 3.0, 2.8, 2.8, 2.5, 0D);

	private static final List<Double> RB_POINTS = Arrays
			.asList(280., 262.1, 235.0, 226.5, 218.3, 215.8, 214.8, 212.8,
					204.7, 192.1, 179.75, 179.3, 179.05, 176.15, 171.1, 169.95,
					155.65, 154.75, 154.7, 153.1, 152.0, 146.45, 141.85, 140.95,
					140.1, 135.15, 131.75, 129.05, 126.8, 121.5, 116.5, 115.8,
					110.35, 109.65, 109.4, 107.45, 95.25, 92.55, 90.0, 89.0,
					88.0, 87.0, 83.0, 79.0, 79.0, 79.0, 77.0, 75.4, 75.25, 72.2,
					70.4, 70.1, 69.9, 65.2, 64.5, 61.0, 60.5, 59.3, 56.9, 54.4,
					51.2, 47.8, 47.6, 44.6, 43.8, 43.6, 43.5, 39.8, 39.7, 38.9,
					36.1, 36.0, 35.6, 34.6, 34.3, 33.2, 27.9, 24.4, 24.3, 24.2,
					24.2, 24.0, 23.9, 23.5, 22.7, 22.5, 21.9, 21.1, 21.1, 20.9,
					20.1, 19.6, 18.6, 18.4, 18.4, 18.4, 18.3, 17.2, 17.0, 16.8,
					16.4, 16.4, 15.9, 15.8, 14.7, 14.6, 13.9, 13.6, 10.4, 10.0,
					8.8, 8.0, 7.4, 7.3, 7.2, 6.9, 6.7, 6.7, 6.4, 6.2, 5.4, 5.3,
					5.1, 5.1, 5.0, 4.7, 3.8, 3.5, 3.4, 3.4, 3.4, 3.2, 3.1, 2.9,
					2.8, 2.8, 2.8, 2.7, 2.7, 2.5, 2.4, 2.3, 2.2, 0D);

	private static final List<Double> WRPPR_POINTS = Arrays
			.asList(326., 308., 295., 292., 282.1, 282., 279., 275., 270.,
					267.0, 260.9, 260., 256., 252., 240., 234., 228., 225.0, 221.3,
					211.2, 207., 206.6, 205., 204.4, 202.5, 202.2,200.3, 199.3, 198.4,
					192., 190.9, 188., 186.5, 183.2, 181.7,
					179., 178.7, 178.6, 178., 177.2,176.8,173.9,
					173.0, 168.4, 167.0, 156.6, 154.0, 151.5,
					150.6, 146.9, 143.8, 143., 140.5,
					137.3, 135.9, 135., 132.3,  128.5, 126.2, 123.4, 121.8, 121.3, 120.7, 118.7,
					117.7, 116.7, 112.5, 111.8, 110.5, 109.5,
					109.3, 109.2, 104.6, 103.1, 102.5, 101.6, 100.6,
					96.4, 95.7, 95.3, 92.7, 88.7, 88.5, 87.2, 86.4,
					84.6, 84., 83.4, 82.8, 82.4, 82.1, 80.8, 78.6, 78.2,
					76.7, 76.4, 76.0, 75.6, 72.7, 69.7, 69.6, 69.4, 65.4, 62.7,
					56.8, 56.3, 55.9, 54.7, 54.3, 54.1, 50.4, 44.9, 42.6,
					40.6, 40.3, 37.9, 37.3, 35.5, 34.6, 34.0, 33.8, 32.0,
					31.8, 29.3, 29.2, 28.4, 27.8, 25.1, 25.1, 24.8, 23.2,
					23.0, 22.9, 20.7, 20.1, 19.7, 19.1, 18.1, 15.9, 14.5,
					14.2, 14.0, 13.6, 12.7, 12.5, 12.3, 12.1, 12.1, 11.9,
					11.8, 11.8, 11.8, 11.5, 11.4, 11.4, 11.2, 9.9, 9.7, 9.7,
					9.1, 7.3, 0D);

	private static final List<Double> TEPPR_POINTS = Arrays
			.asList(272.6, 229.1, 223.4, 216.1, 186.9, 167.1, 163.1, 160.3,
					156.9, 155.1, 152.8, 149.6, 147.7, 142.3, 142.2, 141.6,
					136.1, 131., 128.8, 123.6, 123.2, 123., 119.9, 111.0,
					109.9, 106.7, 106.5, 105.1, 98.9, 94.8, 89., 88.9, 87.5, 86.4,
					81.5, 78.8, 75.5, 75.2, 70., 69.6, 69.4, 61.2,
					59.8, 53.1, 52.3, 50.4, 49.4, 46.1, 45.1,
					43.8, 42.9, 41.1, 40.2, 34., 31., 29., 28.3, 27.4, 26.9, 26.2, 23.8,
					19.6, 18.8, 17.1, 15.4, 13.4, 11.5, 8.8,
					8.7, 8.4, 8.3, 7., 6.8, 6.7, 6.7, 6.5, 6.2, 4.8, 4.8,
					4.7, 4.6, 4.6, 4.5, 4.3, 4.3, 4.1, 4.1, 4.1, 4.1, 4.1,
					4., 4., 3.9, 3.9, 2.7);

	private static final List<Double> WR_POINTS = Arrays
			.asList(229.5, 208.1, 200.8, 196.1, 195.3, 194.0,
					188.1, 187.6, 186.6, 178.9, 171.8, 170.0, 166.9, 162.2,
					156.1, 152.7, 150.2, 146.6, 142.8, 141.7, 140.8, 134.0,
					133.9, 133.1, 132.7, 132.4, 132.3, 127.5, 126.5, 125.4,
					124.5, 123.0, 121.2, 121.2, 119.8, 119.7, 119.2, 119.0,
					118.0, 114.9, 113.6, 111.4, 111.0, 108.6, 107.5, 104.0,
					97.5, 96.3, 96.1, 94.5, 91.5, 91.4, 90.8, 89.0, 88.5, 87.4,
					84.3, 82.5, 82.3, 76.2, 75.7, 75.7, 74.9, 73.3, 72.8, 70.2,
					69.5, 69.2, 68.5, 68.1, 67.7, 67.6, 67.5, 66.3, 65.6, 64.2,
					61.7, 61.7, 60.4, 60.0, 59.5, 58.6, 56.1, 54.4, 54.0,
					53.4, 53.4, 53.3, 51.9, 51.7, 51.6, 51.6, 50.3, 49.6,
					46.5, 45.8, 45.7, 45.7, 44.7, 44.4, 43.2, 41.7, 41.6, 40.4,
					37.3, 36.3, 35.3, 34.2, 33.9, 33.6, 28.9, 27.9, 27.1,
					25.9, 25.8, 25.6, 24.3, 23.5, 22.6, 22.0, 21.5, 20.8,
					20.8, 19.3, 19.2, 17.4, 17.1, 17.1, 16.8, 16.0, 15.9, 15.8,
					15.7, 14.7, 14.1, 13.7, 13.1, 12.6, 9.9, 8.5, 8.2,
					8.2, 8.0, 7.6, 7.5, 7.3, 7.1, 7.1, 6.9, 6.8, 6.8, 6.8, 6.5,
					6.4, 6.4, 6.2, 5.9, 5.7, 5.7, 5.1, 4.3, 0D);

	private static final List<Double> TE_POINTS = Arrays
			.asList(181.6, 150.1, 143.4, 133.1, 119.9, 105.1, 104.1, 100.1,
					99.3, 98.1, 95.9, 92.3, 90.8, 90.7, 88.6, 88.6,
					82.0, 80.1, 78.75, 77.9, 74.45, 71.65, 70.05, 69.35,
					69.0, 67.5, 65.65, 62.6, 60.4, 58.25, 54.95, 52.0,
					51.85, 50.0, 49.9, 49.15, 45.25, 44.05, 43.95, 43.85,
					43.5, 37.7, 33.8, 31.9, 31.55, 31.1, 30.75, 28.6, 28.4, 28.25,
					25.4, 24.6, 22.9, 18.7, 18.3, 18.2, 17.4, 17.2,
					16.9, 16.8, 15.8, 13.6, 12.8, 11.4, 9.1, 7.4, 6.5, 4.8,
					4.7, 4.4, 4.3, 4.0, 3.8, 3.7, 3.7, 3.5, 3.2, 2.8, 2.8, 2.7,
					2.6, 2.6, 2.5, 2.3, 2.3, 2.1, 2.1, 2.1, 2.1, 2.1, 2.0,
					2.0, 1.9, 1.9, 1.7);

	private static final List<Double> QB_POINTS = Arrays
			.asList(360., 336., 314., 312., 291., 289., 287., 286., 285.,
					282., 270., 262., 248., 241., 235., 230., 218., 216.3, 216.1,
					212.0, 210.1, 207.6, 200.8, 199.1, 192.7, 177.3, 169.,
					162.6, 160.3, 147.7, 144.2, 89.1, 67.4, 60.4, 53.1,
					37.0, 36.0, 34.4, 29.0, 27.2, 23.7, 21.7, 18.8, 13.0,
					12.2, 9.6, 7.8, 7.8, 6.4, 3.9, 2.0, 1.1, 1.0, 0.9, 0.9, 0.9,
					0.9, 0.9, 0.9, 0.9, 0.8, 0.8, 0.8, 0.8, 0.7, 0.7, 0D);

	private static final List<Double> K_POINTS = Arrays
			.asList(148.0, 139.7, 135.7, 134.2, 131.2, 130.2, 127.9,
					127.2, 126.1, 123.7, 122.4, 121.1, 119.0, 115.2, 115.0,
					112.9,109.8,107.2,105.8,102.4,100.7,100.2,99.6,97.9,95.6,
					88.8,88.2,85.3,79.8,75.6,69.4,62.8,49.6,38.,25.7,
					15.8,13.7,10.2,7.6,4.5,2.4);

	private static final List<Double> DST_POINTS = Arrays
			.asList(182.0, 172.0, 164.0, 160.0, 154.0,
					150.0, 143.0, 138.0, 134.0, 134.0, 134.0, 133.0, 127.0,
					126.0, 124.0, 122.0, 120.0, 116.0, 114.0, 110.0, 107.0,
					104.0, 104.0, 103.0, 98.0, 96.0, 92.0, 88.0, 83.0,
					80.0, 78.0, 74.0);

	private static final List<Double> NBA_G_POINTS = Arrays
			.asList(2784.0, 2622.0, 2561.0, 2535.0, 2502.0, 2502.0, 2447.0,
					2362.0, 2208.0, 2145.0, 2084.0, 1976.0, 1954.0, 1903.0, 1900.0,
					1900.0, 1882.0, 1868.0, 1742.0, 1700.0, 1658.0, 1654.0, 1640.0,
					1616.0, 1611.0, 1569.0, 1546.0, 1490.0, 1480.0, 1475.0, 1447.0,
					1434.0, 1385.0, 1368.0, 1303.0, 1269.0, 1250.0, 1243.0, 1144.0,
					1134.0, 1127.0, 1090.0, 1061.0, 1055.0, 1044.0, 1038.0, 1021.0,
					1018.0, 999.0, 889.0, 889.0, 855.0, 834.0, 811.0, 778.0,
					777.0, 770.0, 741.0, 727.0, 704.0, 698.0, 679.0, 650.0,
					649.0, 646.0, 635.0, 605.0, 582.0, 579.0, 565.0, 509.0,
					509.0, 442.0, 426.0, 387.0, 382.0, 368.0, 363.0, 308.0,
					294.0, 265.0, 261.0,	259.0, 248.0, 247.0, 246.0, 243.0,
					232.0, 221.0, 156.0, 141.0, 140.0, 127.0, 121.0, 110.0,
					106.0, 97.0, 89.0, 70.0, 41.0, 37.0, 30.0, 17.0, 16.0, 13.0, 10.0, 5.0);

	private static final List<Double> NBA_F_POINTS = Arrays
			.asList(3609.0, 2900.0, 2784.0, 2662.0, 2631.0, 2622.0, 2614.0,
					2557.0, 2535.0, 2367.0, 2362.0, 2328.0, 2312.0, 2225.0, 2200.0,
					2183.0, 2165.0, 2162.0, 2136.0, 2126.0, 2081.0, 2046.0, 2018.0,
					2006.0, 1998.0, 1976.0, 1954.0, 1928.0, 1900.0, 1900.0, 1882.0,
					1864.0, 1857.0, 1834.0, 1745.0, 1742.0, 1719.0, 1700.0, 1677.0,
					1653.0, 1644.0, 1640.0, 1616.0, 1611.0, 1602.0, 1594.0, 1591.0,
					1558.0, 1546.0, 1546.0, 1510.0, 1494.0, 1490.0, 1489.0, 1480.0,
					1475.0, 1438.0, 1437.0, 1432.0, 1432.0, 1426.0, 1416.0, 1371.0,
					1364.0, 1322.0, 1322.0, 1319.0, 1313.0, 1312.0, 1303.0, 1288.0,
					1269.0, 1263.0, 1245.0, 1244.0, 1242.0, 1203.0, 1202.0, 1184.0,
					1182.0, 1174.0, 1173.0, 1144.0, 1141.0, 1135.0, 1135.0, 1134.0,
					1127.0, 1061.0, 1055.0, 1044.0, 1038.0, 1032.0, 1026.0, 1025.0,
					1022.0, 1021.0, 1001.0, 999., 985., 983., 961., 945.,
					910., 903., 892., 889., 847., 843., 809., 796., 796., 781.,
					777., 770., 762., 753., 750., 741., 739., 727., 719., 680.,
					679., 652., 649., 648., 644., 637., 635., 631., 630., 628.,
					626., 620., 619., 610., 609., 605., 592., 590., 582., 566.,
					566., 565., 560., 545., 537., 522., 509., 506., 468., 463.,
					461., 450., 447., 436., 403., 387., 387., 382., 368.,
					363., 358., 353., 351., 347., 335., 330., 323., 320.,
					309., 303., 302., 300., 290., 279., 274., 272., 265.,
					261., 259., 256., 246., 238., 236., 235., 226., 224.,
					221., 217., 215., 213., 199., 186., 181., 168., 166.,
					156., 150., 149., 148., 137., 127., 121., 119., 113.,
					110., 107., 102., 100., 97., 96., 82., 70., 55., 52.,
					45., 41., 41., 39., 37., 35., 22., 20., 19., 18., 17.,
					16., 15., 6.0, 2.0, 1.0, 1.0, 0.0);

	private static final List<Double> NBA_C_POINTS = Arrays
			.asList(3441., 3348., 3198., 3076., 2836., 2825., 2824., 2803., 2733., 2669., 2657.,
					2618., 2597., 2503., 2448., 2427., 2419., 2369., 2348., 2297., 2261., 2219.,
					2175., 2165., 2162., 2160., 2064., 2058., 2006., 1978., 1956., 1943., 1925.,
                    1905., 1840., 1834., 1823., 1823., 1790., 1780., 1772., 1734., 1719., 1715.,
                    1713., 1653., 1644., 1640., 1621., 1562., 1558., 1517., 1510., 1505., 1494.,
                    1456., 1446., 1432., 1432., 1427., 1426., 1416., 1415., 1392., 1376., 1362.,
                    1361., 1354., 1353., 1352., 1350., 1346., 1343., 1334., 1329., 1329., 1288.,
                    1276., 1263., 1256., 1232., 1221., 1203., 1202., 1169., 1134., 1120., 1114.,
                    1106., 1088., 1076., 1059., 1026., 1019., 1009., 1008., 1000., 982., 979., 967.,
                    938., 937., 926., 896., 892., 889., 875., 863., 791., 781., 773., 756., 756.,
                    752., 726., 717., 705., 701., 680., 667., 657., 656., 648., 645., 637., 631.,
                    630., 628., 626., 621., 620., 606., 605., 604., 596., 590., 585., 582., 566.,
                    566., 562., 544., 539., 522., 477., 463., 459., 450., 448., 447., 440., 397.,
                    395., 381., 381., 379., 356., 351., 351., 313., 305., 301., 300., 300.0, 300.0,
                    300., 297., 290., 282., 272., 269., 251., 250., 238., 236., 231., 227., 226.,
                    224., 221., 208., 192., 188., 186., 181., 176., 165., 156., 148., 133., 128.,
                    121., 119., 113., 111.0, 108., 97., 86., 85., 47., 44., 43., 31., 30.,
                    28., 27., 21., 20., 16., 15., 13., 8.0, 6.0, 2.0, 2.0, 1.0, 1.0);

	// sport
	private String sport;
	private String scoring;
	// who this ranking is for
	private String positionFilter;
	private String title;
	/**
	 * A player's index in this list is its rank position, and index i in comments, fantasyPoints
	 * and auctionValues refers to the same player.
	 */
	private List<Long> playerIDs;
	private List<String> comments;
	/**
	 * Grows only through addTier, which appends to tierLimits and tierTitles together, so both
	 * lists keep the same length.
	 */
	private List<Integer> tierLimits;
	private List<String> tierTitles;
	private List<Double> fantasyPoints;
	private int rank;
	private String expertIds;
	private String cheatSheetKey = null;
	private String key;
	/**
	 * This class only reads and shrinks this list. When a player is added again through addLine or
	 * written through setLine, that player is taken out of it.
	 */
	private ArrayList<Long> blackList;
	private Integer eligibilityRule;
	private Integer universe;
	private String type;
	private List<Integer> auctionValues;
	/**
	 * Set to the current time by markAsModified. The title constructor calls markAsModified; the
	 * JSON constructor does not, so a ranking loaded from JSON keeps this field null.
	 */
	private Date dateModified;
	private Boolean modified = false;

	/**
	 * Builds an empty ranking. reset(true) creates all the line and tier lists, so addLine and
	 * addTier can be called straight away.
	 */
	public DraftRankings(String sport, String title, String positionFilter) {
		this.sport = sport;
		this.title = title;
		this.positionFilter = positionFilter;
		reset(true);
		markAsModified();
	}

	/**
	 * Reads a stored ranking. reset is not called here, so comments, tierLimits, tierTitles and
	 * fantasyPoints stay null; removeLine and getNoteCount check comments for null.
	 */
	public DraftRankings(String sport, JSONObject response) {
		this.sport = sport;

		// Any missing key or wrong type throws JSONException, which stops the remaining reads.
		// Fields read before the failure keep their values, so playerIDs can be null (failure
		// before its creation) or only partly filled.
		try {
			key = response.getString("key");
			title = response.getString("title");
			// Drops the "Overall | " prefix except for titles that mention ECR. For example,
			// "Overall | Top 200" becomes "Top 200", while "Overall | ECR Top 200" is kept whole.
			if (title.startsWith("Overall | ") && !title.contains(ECR)) {
				title = title.substring("Overall | ".length());
			}
			positionFilter = response.getString("position");

			playerIDs = new ArrayList<>();
			JSONArray playersJson = response.getJSONArray("players");
			for (int i = 0; i < playersJson.length(); i++) {
 				playerIDs.add(playersJson.getLong(i));
			}

		} catch (JSONException e) {
			// The exception is handed to Logger as text and not rethrown, so the constructor still
			// returns a partly filled object.
			Logger.getLogger().severe(e.toString());
		}
	}

	/**
	 * Clears every per-player list. With resetTiers false the tier boundaries and titles survive,
	 * so players can be reloaded under the same tiers. The black list and auction values are left
	 * untouched.
	 */
	public void reset(boolean resetTiers) {
		playerIDs = new ArrayList<>();
		comments = new ArrayList<>();
		if (resetTiers) {
			tierLimits = new ArrayList<>();
			tierTitles = new ArrayList<>();
		}
		fantasyPoints = new ArrayList<>();
	}

	public void markAsModified() {
		dateModified = new Date();
	}


	/**
	 * Sets the player ID and comment at the index.
	 *
	 * @param index index
	 * @param id    player ID
	 * @param notes comment
	 */
	public void setLine(int index, long id, String notes) {
		// Caps a comment below 500 characters. A 600-character note keeps its first 496 characters
		// plus "...", giving 499. A null note throws here, before any list is changed.
		if (notes.length() >= 500) {
			notes = notes.substring(0, 500 - 4) + "...";
		}
		// Each list is bounds-checked on its own. An out-of-range index changes nothing, and an
		// index valid for only one list updates just that list.
		if (index >= 0 && index < playerIDs.size()) {
			playerIDs.set(index, id);
		}
		if (index >= 0 && index < comments.size()) {
			comments.set(index, notes);
		}
		// id is a primitive long, so both calls box it to Long. That makes remove(Object) the
		// chosen overload, which removes by value and not by position.
		if (blackList != null && blackList.contains(id)) {
			blackList.remove(id);
		}
	}

	/**
	 * Adds a line.
	 *
	 * @param id    player ID
	 * @param notes comment
	 * @return true if added, false if already in list
	 */
	public boolean addLine(long id, String notes) {

		boolean added = false;
		// Only an ID not yet in the list is appended. The note goes to the same new index, but
		// nothing is added to fantasyPoints, so that list can end up shorter than playerIDs.
		if (!playerIDs.contains(id)) {
			if (notes.length() >= 500) {
				notes = notes.substring(0, 500 - 4) + "...";
			}
			playerIDs.add(id);
			comments.add(notes);
			added = true;
		} else if (blackList != null && blackList.contains(id)) { //we want to remove from blacklist
			blackList.remove(id);
		}
		return added;
	}

	public void removeLine(int position) {
		// Removing at a position shifts every later entry left by one in each list. Calling this
		// on all lists at once is what keeps them aligned by index.
		if (position >= 0 && position < playerIDs.size()) {
			playerIDs.remove(position);
		}
		if (position >= 0 && comments != null && position < comments.size()) {
			comments.remove(position);
		}
		// Comments are null after the JSON constructor and fantasy points after
		// setFantasyPoints(null), so both are guarded.
		if (position >= 0 && fantasyPoints != null && position < fantasyPoints.size()) {
			fantasyPoints.remove(position);
		}
	}

	/**
	 * indexOf finds the first matching entry only, so a duplicated ID loses just its first line.
	 */
	public void removePlayer(long id) {
		int r = playerIDs.indexOf(id);
		if (r != -1) {
			removeLine(r);
		}
	}

	/**
	 * Keeps the first occurrence of each ID and drops later ones along with their comments and
	 * fantasy points. i only advances after a kept entry, because removeLine shifts the next entry
	 * into slot i. Trace: IDs [5, 7, 5, 9] keep 5 and 7, remove the second 5 to give [5, 7, 9],
	 * then check 9 at the same index 2.
	 */
	public void removeDuplicates() {
		Set<Long> set = new HashSet<>();
		for (int i = 0; i < playerIDs.size(); ) {
			if (set.add(playerIDs.get(i))) {
				i++;
			} else {
				removeLine(i);
			}
		}
	}

	public List<Long> getPlayerIDs() {
		// replaces one player ID with another before handing out the list
		int i = playerIDs.indexOf(12008L);
		if ( i != -1 ) playerIDs.set(i, 11472L);
		// Returns the live list rather than a copy, so changes made by callers alter this ranking
		// directly.
		return playerIDs;
	}

	public List<String> getComments() {
		return comments;
	}

	/**
	 * Counts comments that are neither null nor blank after trimming. For example, ["", "  ",
	 * "sleeper", null] gives 1. A null comment list gives 0.
	 */
	public int getNoteCount() {
		if ( comments == null ) return 0;
		int noteCount = 0;
		for ( String s : comments ) {
			if ( s != null && ! s.trim().isEmpty() ) noteCount++;
		}
		return noteCount;
	}

	public List<Integer> getTierLimits() {
		return tierLimits;
	}

	public List<String> getTierTitles() {
		return tierTitles;
	}

	public String getSport() {
		return sport;
	}

	public int getRank() {
		return rank;
	}

	public String getTitle() {
		// A null title is shown as "Rankings"; the field itself is not changed.
		return (title != null) ? title : "Rankings";
	}

	public void setRank(int r) {
		rank = r;
	}

	public void setTitle(String t) {
		title = t;
	}

	public String getPositionFilter() {
		// Null, empty and any-case "ALL" all come back as "Overall". Every other value is returned
		// unchanged.
		return (positionFilter != null && !positionFilter.equalsIgnoreCase("ALL") && !positionFilter.isEmpty()) ? positionFilter : "Overall";
	}

	/**
	 * Stored as given, including null; removeLine checks for a null list before trimming it.
	 */
	public void setFantasyPoints(List<Double> fantasyPoints) {
		this.fantasyPoints = fantasyPoints;
	}

	public boolean isPPR() {
		// Returns false for every ranking, whatever the scoring field holds.
		return false;
	}

	public int getFantasyPoints(FantasyPlayer player) {
		// Returns 0 for any player; the fantasyPoints list is not consulted.
		return 0;
	}

	/**
	 * The default title counts existing tiers, so with two tiers present the new one is named
	 * "Tier 3". Both tier lists must already exist, as they do after reset(true).
	 */
	public void addTier(int tierLimit) {
	 addTier(tierLimit, "Tier " + (tierLimits.size() + 1));
	}

	public void addTier(int tierLimit, String tierTitle) {
		tierLimits.add(tierLimit);
		tierTitles.add(tierTitle);
	}

	public Object getScoring() {
		// Returns null for every ranking; the scoring field is never read.
		return null;
	}

	public void setAuctionValues(List<Integer> auctionValues) {
		this.auctionValues = auctionValues;
	}

	/**
	 * A null value is stored as 0. The player is found through getPlayerIDs, so the ID rewrite
	 * there happens before the lookup. If there is no auction list, the player is unknown, or the
	 * index lies past the list's end, nothing changes, because the list is never grown.
	 */
	public void setAuctionValue(long id, Integer auctionValue) {
		if (auctionValue == null)
			auctionValue = 0;
		int index = getPlayerIDs().indexOf(id);
		if (auctionValues != null && index >= 0 && index < auctionValues.size()) {
			auctionValues.set(index, auctionValue);
		}
	}

	public int getAuctionValue(int rank) {
		// Returns 0 when there is no auction list, when rank is at or past its end, or when the
		// entry at rank is null.
		if (auctionValues != null && rank < auctionValues.size() && auctionValues.get(rank) != null) {
			return auctionValues.get(rank);
		} else {
			return 0;
		}
	}

	public boolean hasAuctionValues() {
		// An empty list counts the same as no list.
		return auctionValues != null && auctionValues.size() > 0;
	}

	public String getKey() {
		return key;
	}
}
