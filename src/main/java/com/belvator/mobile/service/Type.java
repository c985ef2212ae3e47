/*
 * Defines the fixed value sets the app uses for profile fields, membership, list screens and
 * counters, each as an enum nested in Type. Gson's @SerializedName ties each annotated constant to
 * the short code carried in JSON, a letter or a number written as a string. Gson uses that code
 * instead of the constant's name when it reads or writes these enum types. Most profile enums also
 * carry a picker position and string or drawable resource ids. The four small interfaces let
 * generic code read those values from any enum that implements them. RunnerType maps a navigation
 * menu item and tab to a list screen, and through EmptyResult to what that screen shows when its
 * list is empty.
 */
package com.belvator.mobile.service;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belvator.mobile.R;
import com.belvator.mobile.ui.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Type holds no state of its own; it only groups the nested enums and interfaces so callers refer
 * to them as Type.Gender, Type.Units and so on.
 */
public class Type {
  /**
   * The constants carry no fields, so the JSON code is the only link to the server: with Gson, a
   * level code of "2" becomes PAID.
   */
  public enum MemberLevel {
    @SerializedName(value = "0") FREE_TRIAL_EXPIRED,

    @SerializedName(value = "1") FREE_TRIAL,

    @SerializedName(value = "2") PAID,

    @SerializedName(value = "3") SUBSCRIPTION
  }

  /**
   * value repeats the serialized code so request-building code can send getVal() without Gson, and
   * position is the row of the option in the picker's string array.
   */
  public enum Gender implements PositionInStringArray {
    @SerializedName(value = "M") MALE("M", 0), @SerializedName(value = "F") FEMALE("F", 1);

    private String value;
    private int position;

    Gender(String value, int position) {
      this.value = value;
      this.position = position;
    }

    public String getVal() {
      return value;
    }

    @Override
    public int getPosition() {
      return position;
    }
  }

  /**
   * Maps the Y and N codes to a boolean, so callers can branch on getBool() instead of comparing
   * strings; getVal() gives back the same code that Gson writes.
   */
  public enum Polar {
    @SerializedName(value = "Y") YES("Y", true), @SerializedName(value = "N") NO("N", false);

    private String value;
    private boolean bool;

    Polar(String value, boolean bool) {
      this.value = value;
      this.bool = bool;
    }

    public String getVal() {
      return value;
    }

    public boolean getBool() {
      return bool;
    }
  }

  /**
   * Unlike the other enums, val holds a view resource id (R.id.metric or R.id.imperial), not a
   * code; fromInt maps such a view id back to the unit.
   */
  public enum Units {

    @SerializedName(value = "M") METRIC(R.id.metric, "M"),

    @SerializedName(value = "I") IMPERIAL(R.id.imperial, "I");

    private int val;
    private String stringVal;
    /**
     * The map is filled in a static block, not in the constructor, because Java does not let an
     * enum constructor touch a non-constant static field. Static initialisers run only after every
     * constant exists.
     */
    private static final Map<Integer, Units> intToUnitsMap = new HashMap<>();

    Units(int val, String stringVal) {
      this.val = val;
      this.stringVal = stringVal;
    }

    static {
      // One entry per constant keyed by its view id; if two constants shared an id, the later one
      // would replace the earlier in the map.
      for (Units unit : Units.values()) {
        intToUnitsMap.put(unit.getVal(), unit);
      }
    }

    public int getVal() {
      return val;
    }

    public String getStringVal() {
      return stringVal;
    }

    /**
     * Integer.valueOf boxes the id to match the HashMap key. fromInt(R.id.metric) returns METRIC,
     * and any id not in the map returns null, so callers must handle null.
     */
    public static Units fromInt(int i) {
      return intToUnitsMap.get(Integer.valueOf(i));
    }
  }

  /**
   * position is the picker row: 0 to 22 for the listed languages, -1 for languages the picker
   * omits, and 26 for ASK_ME_LATER. languageMap equals the serialized code read as an int; for
   * example, FRENCH has code "2" and map 2. Every map value except 0 and -1 is a distinct single
   * bit, so OR-ing any set of them gives an int from which each member can be recovered.
   */
  public enum Language implements PositionInStringArray {
    @SerializedName(value = "1") ENGLISH(0, 1),

    @SerializedName(value = "2") FRENCH(1, 2),

    @SerializedName(value = "4") SPANISH(2, 4),

    @SerializedName(value = "8") PORTUGESE(3, 8),

    @SerializedName(value = "16") ITALIAN(4, 16),
    @SerializedName(value = "1024") GREEK(5, 1024),

    @SerializedName(value = "32") RUSSIAN(6, 32),

    @SerializedName(value = "64") GERMAN(7, 64),

    @SerializedName(value = "4194304") CROATIAN(8, 4194304),

    @SerializedName(value = "524288") POLISH(9, 524288),
    @SerializedName(value = "33554432") UKRAINIAN(10, 33554432),

    @SerializedName(value = "32768") SWEDISH(11, 32768),

    @SerializedName(value = "1048576") FINNISH(12, 1048576),

    @SerializedName(value = "512") DUTCH(13, 512),

    @SerializedName(value = "2048") JAPANESE(14, 2048),

    /**
     * Only MANDARIN and CANTONESE use the four-argument constructor; every other constant leaves
     * key null and stringId 0.
     */
    @SerializedName(value = "128") MANDARIN(15, 128, "ma", R.string.ma),

    @SerializedName(value = "256") CANTONESE(16, 256, "cz", R.string.cz),

    @SerializedName(value = "16777216") KOREAN(17, 16777216),

    @SerializedName(value = "8388608") VIETNAMESE(18, 8388608),

    @SerializedName(value = "131072") THAI(19, 131072),

    @SerializedName(value = "65536") HINDI(20, 65536),

    @SerializedName(value = "4096") ARABIC(21, 4096),

    @SerializedName(value = "67108864") OTHER(22, 67108864),

    // Languages not shown in the picker (no position)

    @SerializedName(value = "8192") HEBREW(-1, 8192),

    @SerializedName(value = "16384") DANISH(-1, 16384),

    @SerializedName(value = "262144") HUNGARIAN(-1, 262144),

    @SerializedName(value = "2097152") TAGALOG(-1, 2097152),

    /**
     * ASK_ME_LATER has map value 0, so it adds no bit when OR-ed with other languages, and it sits
     * at picker row 26.
     */
    @SerializedName(value = "0") ASK_ME_LATER(26, 0),

    /**
     * The code and map value are both -1, which in two's complement has every bit set. Position -1
     * keeps this constant out of the picker.
     */
    @SerializedName(value = "-1") SERVER_DEFAULT(-1, -1);

    /**
     * languageMap is the numeric form of the serialized code, kept so code can use it as a number
     * without Gson.
     */
    private int position, languageMap;
    private String key;
    private int stringId;

    @Override
    public int getPosition() {
      return position;
    }

    public int languageMap() {
      return languageMap;
    }

    /**
     * Returns null for every language built with the two-argument constructor.
     */
    public String getKey() {
      return key;
    }

    public int getStringId() {
      return stringId;
    }

    Language(int position, int languageMap) {
      this.position = position;
      this.languageMap = languageMap;
    }

    /**
     * Chains to the two-argument constructor for position and map, then adds the key and the
     * string resource.
     */
    Language(int position, int languageMap, String key, int stringId) {
      this(position, languageMap);
      this.key = key;
      this.stringId = stringId;
    }
  }

  /**
   * Picker rows 0 to 12 follow declaration order. SERVER_DEFAULT and the codes m, j, l, n, o, p
   * and i have position -1, so they are not picker rows. They reuse the string resource of another
   * entry, so they display with that entry's label.
   */
  public enum Religion implements ResourceIdAble, PositionInStringArray {
    @SerializedName(value = "r") AGNOSTIC(R.string.agnostic, 0),

    @SerializedName(value = "s") ATHIEST(R.string.athiest, 1),

    @SerializedName(value = "f") BUDDHIST(R.string.buddhist, 2),

    @SerializedName(value = "d") CATHOLIC(R.string.catholic, 3),

    @SerializedName(value = "e") CHRISTIAN_OTHER(R.string.christian_other, 4),

    @SerializedName(value = "g") HINDU(R.string.hindu, 5),

    @SerializedName(value = "c") JEWISH(R.string.jewish, 6),

    @SerializedName(value = "b") ISLAMIC(R.string.islamic, 7),

    @SerializedName(value = "a") NEW_AGE(R.string.new_age, 8),

    @SerializedName(value = "k") SIKH(R.string.sikh, 9),

    @SerializedName(value = "q") SPIRITUAL(R.string.spiritual, 10),

    @SerializedName(value = "h") OTHER(R.string.other, 11),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 12),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1),

    //TODO these could be CHRISTIAN_OTHER (these are temporarily here, please figure out where they belong)
    @SerializedName(value = "m") CHRISTIAN(R.string.christian_other, -1),

    @SerializedName(value = "j") ANGLICAN(R.string.christian_other, -1),

    @SerializedName(value = "l") METHODIST(R.string.christian_other, -1),

    @SerializedName(value = "n") BAPTIST(R.string.christian_other, -1),

    @SerializedName(value = "o") LUTHERAN(R.string.christian_other, -1),

    @SerializedName(value = "p") PRESBYTERIAN(R.string.christian_other, -1),

    @SerializedName(value = "i") NON_RELIGIOUS(R.string.other, -1);

    /**
     * resId is the string resource shown for this option; several constants share one.
     */
    private int resId;
    private int position;

    Religion(int resId, int position) {
      this.resId = resId;
      this.position = position;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public int getPosition() {
      return position;
    }
  }

  /**
   * Picker order differs from declaration order: HAVE_LIVE is row 0 (yes) and HAVE_NONE is row 1
   * (no). serverValue repeats the serialized code for callers that send it without Gson.
   */
  public enum HasChildren implements ResourceIdAble, PositionInStringArray, ServerValue {

    @SerializedName(value = "a") HAVE_NONE(R.string.no, 1, "a"),

    @SerializedName(value = "b") HAVE_LIVE(R.string.yes, 0, "b"),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 2, "x"),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1, "z"),

    //TODO right String
    @SerializedName(value = "c") HAVE_LIVE_PART(R.string.yes, -1, "c"),

    @SerializedName(value = "d") HAVE_DO_NOT(R.string.yes, -1, "d");


    /**
     * position is -1 for the constants that are not picker rows: SERVER_DEFAULT, HAVE_LIVE_PART
     * and HAVE_DO_NOT.
     */
    private int resId, position;
    private String serverValue;

    HasChildren(int resId, int position, String serverValue) {
      this.resId = resId;
      this.position = position;
      this.serverValue = serverValue;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public String getServerValue() {
      return serverValue;
    }
  }

  /**
   * WANT is row 0, DO_NOT_WANT row 1 and PREFER_NOT_SAY row 2. HAVE, WANT_MORE and UNDECIDED also
   * report row 1, so they select the same picker row as DO_NOT_WANT.
   */
  public enum WantsChildren implements ResourceIdAble, PositionInStringArray, ServerValue {
    @SerializedName(value = "a") WANT(R.string.yes, 0, "a"),

    @SerializedName(value = "b") DO_NOT_WANT(R.string.no, 1, "b"),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 2, "x"),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1, "z"),

    //TODO right string
    @SerializedName(value = "d") HAVE(R.string.yes, 1, "d"),
    //TODO right string
    @SerializedName(value = "e") WANT_MORE(R.string.yes, 1, "e"),
    //TODO right string
    @SerializedName(value = "c") UNDECIDED(R.string.no, 1, "c");

    /**
     * serverValue always equals the constant's serialized code, letting callers send the code
     * without Gson.
     */
    private int resId, position;
    private String serverValue;

    WantsChildren(int resId, int position, String serverValue) {
      this.resId = resId;
      this.position = position;
      this.serverValue = serverValue;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public String getServerValue() {
      return serverValue;
    }
  }

  //TODO strings
  public enum Income implements ResourceIdAble, PositionInStringArray {
    @SerializedName(value = "a") L_THREE(R.string.l_three, 0),

    @SerializedName(value = "b") THREE_FOUR(R.string.three_four, 1),

    @SerializedName(value = "c") FOUR_SIX(R.string.four_six, 2),

    @SerializedName(value = "d") SIX_EIGHT(R.string.six_eight, 3),

    @SerializedName(value = "e") EIGHT_TEN(R.string.eight_ten, 4),

    @SerializedName(value = "f") TEN_FIFTEEN(R.string.ten_fifteen, 5),

    @SerializedName(value = "g") FIFTEEN_PLUS(R.string.fifteen_plus, 6),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 7),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1);

    private int resId, position;

    Income(int resId, int position) {
      this.resId = resId;
      this.position = position;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getResId() {
      return resId;
    }
  }

  /**
   * The codes do not follow row order (b, e, f, g, d, y, x), so conversion must go through the
   * annotations or the position, never through ordinal().
   */
  public enum Education implements ResourceIdAble, PositionInStringArray {

    @SerializedName(value = "b") HIGH_SCHOOL(R.string.high_school, 0),

    @SerializedName(value = "e") TRADE(R.string.trade, 1),

    @SerializedName(value = "f") COLLEGE(R.string.college, 2),

    @SerializedName(value = "g") UNIVERSITY(R.string.university, 3),

    @SerializedName(value = "d") POST_GRAD(R.string.post_grad, 4),

    @SerializedName(value = "y") OTHER(R.string.other, 5),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 6),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1);

    private int resId, position;

    Education(int resId, int position) {
      this.resId = resId;
      this.position = position;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getResId() {
      return resId;
    }
  }

  /**
   * Rows 0 to 3 follow declaration order; SERVER_DEFAULT keeps position -1 and shows the
   * prefer-not-to-say label.
   */
  public enum Drinking implements ResourceIdAble, PositionInStringArray, ServerValue {

    @SerializedName(value = "a") NON_DRINKER(R.string.non_drinker, 0, "a"),

    @SerializedName(value = "b") SOCIALLY(R.string.socially, 1, "b"),

    @SerializedName(value = "c") OFTEN(R.string.often, 2, "c"),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 3, "x"),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1, "z");

    private int resId, position;
    private String serverValue;

    Drinking(int resId, int position, String serverValue) {
      this.resId = resId;
      this.position = position;
      this.serverValue = serverValue;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public String getServerValue() {
      return serverValue;
    }
  }

  /**
   * Rows 0 to 4 follow declaration order; serverValue equals the serialized code, and
   * SERVER_DEFAULT (z) has no row.
   */
  public enum Smoking implements ResourceIdAble, PositionInStringArray, ServerValue {
    @SerializedName(value = "a") DO_NOT_SMOKE(R.string.do_not_smoke, 0, "a"),

    @SerializedName(value = "b") OCCASIONALLY(R.string.occasionally, 1, "b"),

    @SerializedName(value = "c") REGULARLY(R.string.regularly, 2, "c"),

    @SerializedName(value = "d") TRYING_TO_QUIT(R.string.trying_to_quit, 3, "d"),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 4, "x"),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1, "z");

    private int resId, position;
    private String serverValue;

    Smoking(int resId, int position, String serverValue) {
      this.resId = resId;
      this.position = position;
      this.serverValue = serverValue;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public String getServerValue() {
      return serverValue;
    }
  }

  /**
   * MUSCULAR reports row 1 like FIT, and the rows from AVERAGE on continue at 2, so the picker has
   * six rows (0 to 5) for seven selectable constants.
   */
  public enum BodyType implements ResourceIdAble, PositionInStringArray {

    @SerializedName(value = "a") SLIM(R.string.slim, 0),

    @SerializedName(value = "b") FIT(R.string.fit, 1),


    //TODO right String
    @SerializedName(value = "c") MUSCULAR(R.string.muscular, 1),

    @SerializedName(value = "d") AVERAGE(R.string.average, 2),

    @SerializedName(value = "e") FEW_EXTRA_POUNDS(R.string.few_extra_pounds, 3),

    @SerializedName(value = "f") QUEEN_KING_SIZE(R.string.queen_king_size, 4),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 5),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1);

    private int resId, position;

    BodyType(int resId, int position) {
      this.resId = resId;
      this.position = position;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public int getPosition() {
      return position;
    }
  }

  /**
   * Rows 0 to 11 cover BLACK through PREFER_NOT_SAY. EAST_INDIAN and WEST_INDIAN report row 5 and
   * ASIAN reports row 2, so each shares a row with a listed option.
   */
  public enum Ethnicity implements ResourceIdAble, PositionInStringArray {

    @SerializedName(value = "b") BLACK(R.string.black, 0),

    @SerializedName(value = "a") WHITE(R.string.white, 1),

    @SerializedName(value = "m") EAST_ASIAN(R.string.east_asian, 2),

    @SerializedName(value = "n") EUROPEAN(R.string.european, 3),

    @SerializedName(value = "e") ABORIGINAL(R.string.aboriginal, 4),

    @SerializedName(value = "d") HISPANICE_LATINO(R.string.hispanic_latino, 5),

    @SerializedName(value = "g") MIDDLE_EASTERN(R.string.middle_eastern, 6),

    @SerializedName(value = "i") MIXED(R.string.mixed, 7),

    @SerializedName(value = "j") PACIFIC_ISLANDER(R.string.pacific_islander, 8),

    @SerializedName(value = "o") SOUTH_ASIAN(R.string.south_asian, 9),

    @SerializedName(value = "k") OTHER(R.string.other, 10),

    @SerializedName(value = "x") PREFER_NOT_SAY(R.string.prefer_not_say, 11),

    @SerializedName(value = "z") SERVER_DEFAULT(R.string.prefer_not_say, -1),

    //TODO temporary string until we find the right string
    @SerializedName(value = "f") EAST_INDIAN(R.string.east_indian, 5),

    //TODO temporary string until we find the right string
    @SerializedName(value = "h") WEST_INDIAN(R.string.west_indian, 5),

    //TODO temporary string until we find the right string
    @SerializedName(value = "c") ASIAN(R.string.asian, 2);

    private int resId, position;

    Ethnicity(int resId, int position) {
      this.resId = resId;
      this.position = position;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public int getPosition() {
      return position;
    }
  }

  /**
   * value is a drawable id for the sign's icon, and getResId() returns the name string.
   * PREFER_NOT_SAY has value -1, which is not a drawable, so callers must check it before loading
   * an icon. There is no position.
   */
  public enum Zodiac implements ResourceIdAble {
    @SerializedName(value = "a") ARIES(R.drawable.ic_aries_icon, R.string.aries),
    @SerializedName(value = "b") TAURUS(R.drawable.ic_taurus_icon, R.string.taurus),
    @SerializedName(value = "c") GEMINI(R.drawable.ic_gemini_icon, R.string.gemini),
    @SerializedName(value = "d") CANCER(R.drawable.ic_cancer_icon, R.string.cancer),
    @SerializedName(value = "e") LEO(R.drawable.ic_leo_icon, R.string.leo),
    @SerializedName(value = "f") VIRGO(R.drawable.ic_virgo_icon, R.string.virgo),
    @SerializedName(value = "g") LIBRA(R.drawable.ic_libra_icon, R.string.libra),
    @SerializedName(value = "h") SCORPIO(R.drawable.ic_scorpio_icon, R.string.scorpio),
    @SerializedName(value = "i") SAGITTARIUS(R.drawable.ic_sagittarius_icon, R.string.sagittarius),
    @SerializedName(value = "j") CAPRICORN(R.drawable.ic_capricorn_icon, R.string.capricorn),
    @SerializedName(value = "k") AQUARIUS(R.drawable.ic_aquarius_icon, R.string.aquarius),
    @SerializedName(value = "l") PISCES(R.drawable.ic_pisces_icon, R.string.pisces),

    @SerializedName(value = "z") PREFER_NOT_SAY(-1, R.string.prefer_not_say);

    private final int value;
    private final int nameResId;

    Zodiac(int value, int nameResId) {
      this.value = value;
      this.nameResId = nameResId;
    }

    public int getValue() {
      return value;
    }

    @Override
    public int getResId() {
      return nameResId;
    }
  }


  /**
   * value is the camel-case word ("longTerm"). lowerCapFirst is a one-letter lowercase code, which
   * for FRIENDS and HOOKUPS ("f", "h") differs from the uppercase serialized codes "F" and "H".
   * position is the picker row 0 to 5.
   */
  public enum CommunityType implements ResourceIdAble, PositionInStringArray {
    @SerializedName(value = "d") DATING("dating", "d", R.string.dating, 0),
    @SerializedName(value = "r") RELATIONSHIP("relationship", "r", R.string.relationship, 1),
    @SerializedName(value = "i") INTIMATE("intimate", "i", R.string.intimate, 2),
    @SerializedName(value = "F") FRIENDS("friends", "f", R.string.friends, 3),
    @SerializedName(value = "H") HOOKUPS("hookups", "h", R.string.hookups, 4),
    @SerializedName(value = "l") LONG_TERM("longTerm", "l", R.string.long_term, 5);

    private final String value;
    private String lowerCapFirst;
    private int resId, position;

    public String getValue() {
      return value;
    }

    public String getLowerFirstValue() {
      return lowerCapFirst;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public int getPosition() {
      return position;
    }

    CommunityType(String value, String lowerCapFirst, int resId, int position) {
      this.value = value;
      this.lowerCapFirst = lowerCapFirst;
      this.resId = resId;
      this.position = position;
    }

    /**
     * Delegates with null value and null lowerCapFirst and position -1, keeping only the string
     * resource.
     */
    CommunityType(int resId) {
      this(null, null, resId, -1);
    }

    /**
     * Upper-cases the first character and keeps the rest, so "longTerm" gives "LongTerm" and
     * "dating" gives "Dating". Each call also writes the raw value to the error log.
     */
    public String getCapFirstValue() {
      Log.e("value get", getValue());
      return Character.toUpperCase(getValue().charAt(0)) + getValue().substring(1);
    }

    // Matches on the full value or on its first letter; unknown, empty or null falls back to DATING
    public static CommunityType getType(final String rawType) {
      if (rawType == null) return DATING;

      // Lower-casing makes "Friends" and "F" match FRIENDS. Camel-case values then never match by
      // equality: "longTerm" becomes "longterm", which differs from "longTerm" but starts with
      // "l".
      final String type = rawType.toLowerCase();
      // Constants are tried in declaration order and the first hit wins. For "relationship",
      // DATING fails both tests and RELATIONSHIP matches exactly. For "", no first letter matches,
      // so the loop ends and DATING is returned.
      for (CommunityType t : values()) {
        if (t.getValue().equals(type) || type.startsWith(t.getValue().substring(0, 1))) {
          return t;
        }
      }
      return DATING;
    }

  }

  /**
   * Rows 0 to 5 run from SINGLE to WIDOWED, which is the code minus one. ASK_ME_LATER is placed
   * last at row 6, and SERVER_DEFAULT has -1.
   */
  public enum Status implements PositionInStringArray, ResourceIdAble {

    @SerializedName(value = "-1") SERVER_DEFAULT(-1, R.string.ask_me_later),

    @SerializedName(value = "0") ASK_ME_LATER(6, R.string.ask_me_later),

    @SerializedName(value = "1") SINGLE(0, R.string.single),

    @SerializedName(value = "2") TAKEN(1, R.string.taken),

    @SerializedName(value = "3") ITS_COMPLICATED(2, R.string.its_complicated),

    @SerializedName(value = "4") SEPARATED(3, R.string.separated),

    @SerializedName(value = "5") DIVORCED(4, R.string.divorced),

    @SerializedName(value = "6") WIDOWED(5, R.string.widowed);

    private int position;
    private int stringId;

    Status(int position, int stringId) {
      this.position = position;
      this.stringId = stringId;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getResId() {
      return stringId;
    }
  }

  /**
   * For codes 1 to 24 the row is the code minus one (CREATIVE, code 1, is row 0). ASK_ME_LATER
   * comes last at row 24, and SERVER_DEFAULT has no row.
   */
  public enum Personality implements PositionInStringArray, ResourceIdAble {

    @SerializedName(value = "-1") SERVER_DEFAULT(-1, R.string.ask_me_later),

    @SerializedName(value = "0") ASK_ME_LATER(24, R.string.ask_me_later),

    @SerializedName(value = "1") CREATIVE(0, R.string.creative),

    @SerializedName(value = "2") ATHLETIC(1, R.string.athletic),

    @SerializedName(value = "3") ADVENTURER(2, R.string.adventurer),

    @SerializedName(value = "4") HOPELESS_ROMANTIC(3, R.string.hopeless_romantic),

    @SerializedName(value = "5") PESSIMIST(4, R.string.pessimist),

    @SerializedName(value = "6") ACTIVIST(5, R.string.activist),

    @SerializedName(value = "7") COMEDIAN(6, R.string.comedian),

    @SerializedName(value = "8") ARTISTIC(7, R.string.artistic),

    @SerializedName(value = "9") LAZY(8, R.string.lazy),

    @SerializedName(value = "10") PARTY_ANIMAL(9, R.string.party_animal),

    @SerializedName(value = "11") MUSIC_LOVER(10, R.string.music_lover),

    @SerializedName(value = "12") GEEK(11, R.string.geek),

    @SerializedName(value = "13") INTELLECTUAL(12, R.string.intellectual),

    @SerializedName(value = "14") PLAYER(13, R.string.player),

    @SerializedName(value = "15") SHY(14, R.string.shy),

    @SerializedName(value = "16") NIGHT_OWL(15, R.string.night_owl),

    @SerializedName(value = "17") ANIMAL_LOVER(16, R.string.animal_lover),

    @SerializedName(value = "18") PROFESSIONAL(17, R.string.professional),

    @SerializedName(value = "19") TECHIE(18, R.string.techie),

    @SerializedName(value = "20") HIPPIE(19, R.string.hippie),

    //TODO string
    @SerializedName(value = "21") AMBITIOUS(20, R.string.ambitious),

    @SerializedName(value = "22") STUBBORN(21, R.string.stubborn),

    @SerializedName(value = "23") OPTIMIST(22, R.string.optimist),

    @SerializedName(value = "24") EASY_GOING(23, R.string.easy_going);

    private int position;
    private int stringId;

    Personality(int position, int stringId) {
      this.position = position;
      this.stringId = stringId;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getResId() {
      return stringId;
    }
  }

  public enum FindMeAt implements PositionInStringArray, DrawableId, ResourceIdAble {
    CONCERT(1, R.drawable.ic_fma_a_casino, R.string.concert),

    CLUB_BAR(2, R.drawable.ic_fma_a_club_bar, R.string.club_bar),

    WATCHING_lIVE_MUSIC(4, R.drawable.ic_fma_watching_live_music, R.string.watching_live_music),

    RAVE(8, R.drawable.ic_fma_a_rave, R.string.rave),

    SPORTING_EVENT(16, R.drawable.ic_fma_a_sporting_event, R.string.sporting_event),

    MALL(32, R.drawable.ic_fma_the_mall, R.string.mall),

    BEACH(64, R.drawable.ic_fma_the_beach, R.string.beach),

    HOUSE(128, R.drawable.ic_fma_my_house, R.string.house),

    PARK(256, R.drawable.ic_fma_a_park, R.string.park),

    MOVIES(512, R.drawable.ic_fma_the_movies, R.string.movies),

    GYM(1024, R.drawable.ic_fma_the_gym, R.string.gym),

    CASINO(2048, R.drawable.ic_fma_a_casino, R.string.casion),

    COMPUTER_GAMING(4096, R.drawable.ic_fma_computer_gaming, R.string.computer_gaming),

    WORK(8192, R.drawable.ic_fma_work, R.string.work),

    WITH_MY_PET(16384, R.drawable.ic_fma_with_my_pet, R.string.with_my_pet),

    LIBRARY(32768, R.drawable.ic_fma_a_library, R.string.library),

    COLLEGE_UNIVERSITY(65536, R.drawable.ic_fma_college_university, R.string.college_uni),

    TRAVELLING(131072, R.drawable.ic_fma_travelling, R.string.travelling),

    CAMPING(262144, R.drawable.ic_fma_camping, R.string.camping);

    private int position;
    private int resId;
    private int drawableId;

    /**
     * The arguments come in the order position, drawable, string, so each constant lists its
     * drawable before its label.
     */
    FindMeAt(int position, int drawableId, int resId) {
      this.position = position;
      this.resId = resId;
      this.drawableId = drawableId;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getResId() {
      return resId;
    }

    @Override
    public int getDrawableId() {
      return drawableId;
    }
  }

  /**
   * As in FindMeAt, position is a bit flag, not a row. Bit 524288 (2^19) is not assigned, and
   * FAMILY_FRIENDS at 268435456 (2^28) is the highest. Each interest carries two drawables:
   * drawableId through DrawableId and commonDrawableId through its own getter.
   */
  public enum Interest implements PositionInStringArray, DrawableId, ResourceIdAble {

    TRAVEL(1, R.drawable.ic_interests_travel, R.drawable.ic_common_travel, R.string.travel),

    PETS(2, R.drawable.ic_interests_pets, R.drawable.ic_common_pets, R.string.pets),

    SPORTS(4, R.drawable.ic_interests_sports, R.drawable.ic_common_sports, R.string.sports),

    FITNESS(8, R.drawable.ic_interests_fitness, R.drawable.ic_common_fitness, R.string.fitness),

    GAMING(16, R.drawable.ic_interests_gaming, R.drawable.ic_common_gaming, R.string.gaming),

    OUTDOORS(32, R.drawable.ic_interests_outdoors, R.drawable.ic_common_outdoors, R.string.outdoors),

    MOVIES(64, R.drawable.ic_interests_movies, R.drawable.ic_common_movies, R.string.movies),

    MUSIC(128, R.drawable.ic_interests_music, R.drawable.ic_common_music, R.string.music),

    BOOKS(256, R.drawable.ic_interests_books, R.drawable.ic_common_books, R.string.books),

    YOGA(512, R.drawable.ic_interests_yoga, R.drawable.ic_common_yoga, R.string.yoga),

    FOOD(1024, R.drawable.ic_interests_food, R.drawable.ic_common_food, R.string.food),

    DRINKING_GAMES(2048, R.drawable.ic_interests_drinking_games, R.drawable.ic_common_drinking_games, R.string.drinking_games),

    CARS(4096, R.drawable.ic_interests_cars, R.drawable.ic_common_cars, R.string.cars),

    CUDDLING(8192, R.drawable.ic_interests_cuddling, R.drawable.ic_common_cuddling, R.string.cuddling),

    EXTREME_SPORTS(16384, R.drawable.ic_interests_extreme_sports, R.drawable.ic_common_extreme_sports, R.string.extreme_sports),

    TECHNOLOGY(32768, R.drawable.ic_interests_technology, R.drawable.ic_common_technology, R.string.technology),

    ASTROLOGY(65536, R.drawable.ic_interests_astrology, R.drawable.ic_common_astrology, R.string.astrology),

    NEWS_POLITICS(131072, R.drawable.ic_interests_news_politics, R.drawable.ic_common_news_politics, R.string.news_politics),

    DIY(262144, R.drawable.ic_interests_diy, R.drawable.ic_common_diy, R.string.diy),

    SHOPPING(1048576, R.drawable.ic_interests_shopping, R.drawable.ic_common_shopping, R.string.shopping),

    TV(2097152, R.drawable.ic_interests_tv, R.drawable.ic_common_tv, R.string.tv),

    SOCIAL_MEDIA(4194304, R.drawable.ic_interests_social_media, R.drawable.ic_common_social_media, R.string.social_media),

    VIDEO_GAMES(8388608, R.drawable.ic_interests_video_games, R.drawable.ic_common_video_games, R.string.video_games),

    ART(16777216, R.drawable.ic_interests_art, R.drawable.ic_common_art, R.string.art),

    PHOTOGRAPHY(33554432, R.drawable.ic_interests_photography, R.drawable.ic_common_photography, R.string.photography),

    HOME_RENOVATION(67108864, R.drawable.ic_interests_home_renovation, R.drawable.ic_common_home_renovation, R.string.home_renovation),

    PHILANTHROPHY(134217728, R.drawable.ic_interests_philanthrophy, R.drawable.ic_common_philanthrophy, R.string.philanthrophy),

    FAMILY_FRIENDS(268435456, R.drawable.ic_interests_family_friends, R.drawable.ic_common_family_friends, R.string.family_friends);

    private int position;
    private int drawableId;
    private int stringId;
    private int commonDrawableId;

    /**
     * The arguments come in the order bit, interest drawable, common drawable, string; each
     * constant above follows this order.
     */
    Interest(int position, int drawableId, int commonDrawableId, int stringId) {
      this.position = position;
      this.drawableId = drawableId;
      this.stringId = stringId;
      this.commonDrawableId = commonDrawableId;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public int getDrawableId() {
      return drawableId;
    }

    @Override
    public int getResId() {
      return stringId;
    }

    public int getCommonDrawableId() {
      return commonDrawableId;
    }

  }

  /**
   * Implemented by most enums here so generic picker code can map a constant to its row (or bit)
   * without knowing the concrete type.
   */
  public interface PositionInStringArray {
    public int getPosition();
  }

  /**
   * Lets code that shows icons read the drawable from FindMeAt or Interest alike.
   */
  public interface DrawableId {
    public int getDrawableId();
  }

  /**
   * Gives one way to get a display string resource from any implementing enum; in Zodiac it
   * returns the name, not the icon.
   */
  public interface ResourceIdAble {
    public int getResId();
  }

  /**
   * Exposes the code sent to the server, which for HasChildren, WantsChildren, Drinking and
   * Smoking equals the serialized code.
   */
  public interface ServerValue {
    public String getServerValue();
  }

  public enum LookingFor implements ResourceIdAble, ServerValue, PositionInStringArray {

    DATING(R.string.dating, "casualDates", 0),

    RELATIONSHIP(R.string.relationship, "relationship", 1),

    LONG_TERM(R.string.long_term, "longTerm", 2),

    FRIENDS(R.string.friends, "friends", 3),

    HOOKUPS(R.string.hookups, "hookups", 4);

    private int stringId;
    private String serverValue;
    private int position;

    LookingFor(int stringId, String serverValue, int position) {
      this.stringId = stringId;
      this.serverValue = serverValue;
      this.position = position;
    }

    @Override
    public String getServerValue() {
      return serverValue;
    }

    @Override
    public int getResId() {
      return stringId;
    }

    @Override
    public int getPosition() {
      return position;
    }
  }

  /**
   * menuItem is a menu id from Constants and tab is the tab index within that menu. BLOCKED,
   * PROFILE, SUBSCRIBE and FREE_TRIAL store -1 as their menu item. Screens whose lists have no
   * empty-state design point at EmptyResult.PROFILE.
   */
  public enum RunnerType {

    CONNECTION(Constants.CONNECTION_MENU_ITEM_ID, 1, EmptyResult.CONNECTION),

    LIKE_RECEIVED(Constants.CONNECTION_MENU_ITEM_ID, 0, EmptyResult.LIKE_RECEIVED),

    LIKE_SENT(Constants.CONNECTION_MENU_ITEM_ID, 2, EmptyResult.LIKE_SENT),

    HOTLIST(Constants.HOTLIST_MENU_ITEM_ID, 0, EmptyResult.HOTLIST),

    SEARCH(Constants.SEARCH_MENU_ITEM_ID, 0, EmptyResult.SEARCH),

    VIEW_ME(Constants.VIEW_MENU_ITEM_ID, 0, EmptyResult.VIEW_ME),

    VIEW_YOU(Constants.VIEW_MENU_ITEM_ID, 1, EmptyResult.VIEW_YOU),

    MESSAGES(Constants.MESSAGE_MENU_ITEM_ID, 0, EmptyResult.PROFILE),

    BLOCKED(-1, 0, EmptyResult.BLOCKED),

    PROFILE(-1, 0, EmptyResult.PROFILE),

    CAROUSEL(Constants.CAROUSEL_MENU_ITEM_ID, 0, EmptyResult.PROFILE),

    SUBSCRIBE(-1, 0, EmptyResult.PROFILE),

    SETTINGS(Constants.SETTING_MENU_ITEM_ID, 0, EmptyResult.PROFILE),

    FREE_TRIAL(-1,0,EmptyResult.PROFILE);

    private EmptyResult er;
    private int menuItem, tab;

    RunnerType(int menuItem, int tab, EmptyResult er) {
      this.er = er;
      this.menuItem = menuItem;
      this.tab = tab;
    }

    public EmptyResult getEmptyResult() {
      return er;
    }

    public int getMenuItem() {
      return menuItem;
    }

    public int getTab() {
      return tab;
    }

    /**
     * Resolves the screen from a menu id and a tab. The cases must be compile-time int constants
     * for the switch to compile. The method never returns BLOCKED, PROFILE or FREE_TRIAL. For
     * example, (VIEW_MENU_ITEM_ID, 3) gives VIEW_YOU.
     */
    public static RunnerType getRunnTypeByMenuItemAndTab(int menuItem, int tab) {
      // A negative tab is treated as 0, so (CONNECTION_MENU_ITEM_ID, -2) gives LIKE_RECEIVED.
      tab = (tab < 0) ? 0 : tab;
      switch (menuItem) {
        case Constants.SEARCH_MENU_ITEM_ID:
          return SEARCH;
        case Constants.MESSAGE_MENU_ITEM_ID:
          return MESSAGES;
        case Constants.CAROUSEL_MENU_ITEM_ID:
          return CAROUSEL;
        case Constants.CONNECTION_MENU_ITEM_ID:
          // For the connection menu, tab 0 returns LIKE_RECEIVED, tab 1 returns CONNECTION, and any higher tab
          // returns LIKE_SENT.
          return (tab == 0) ? LIKE_RECEIVED : (tab == 1) ? CONNECTION : LIKE_SENT;
        case Constants.VIEW_MENU_ITEM_ID:
          // For the view menu, every tab other than 0 returns VIEW_YOU.
          return (tab == 0) ? VIEW_ME : VIEW_YOU;
        case Constants.HOTLIST_MENU_ITEM_ID:
          return HOTLIST;
        case Constants.SUBSCRIBE_MENU_ITEM_ID:
          return SUBSCRIBE;
        case Constants.SETTING_MENU_ITEM_ID:
          return SETTINGS;
        // Any menu id not listed, including -1, falls back to SEARCH instead of failing.
        default:
          return SEARCH;
      }
    }
  }

  /**
   * Each entry holds an icon drawable, a main message and a smaller secondary message for an empty
   * list. PROFILE holds -1 in all three, which is not a resource id, so callers must check for it
   * before showing anything.
   */
  public enum EmptyResult {

    CONNECTION(R.drawable.ic_tips_matches, R.string.connection_list_empty,
        R.string.connection_list_fine_empty),

    HOTLIST(R.drawable.ic_tips_favorites, R.string.hotlist_empty,
        R.string.hotlist_fine_empty),

    LIKE_RECEIVED(R.drawable.ic_tips_likes, R.string.like_received_list_empty,
        R.string.like_received_list_fine_empty),

    LIKE_SENT(R.drawable.ic_tips_likes, R.string.like_sent_list_empty,
        R.string.like_sent_list_fine_empty),

    SEARCH(R.drawable.menu_icon_search, R.string.search_list_empty,
        R.string.search_list_fine_empty),

    VIEW_ME(R.drawable.ic_tips_views, R.string.view_me_list_empty,
        R.string.view_me_list_fine_empty),

    VIEW_YOU(R.drawable.ic_tips_views, R.string.view_you_list_empty,
        R.string.view_you_list_fine_empty),

    BLOCKED(R.drawable.ic_settings_blocked_user, R.string.blocked_list_empty,
            R.string.blocked_list_fine_empty),

    PROFILE(-1, -1, -1);

    private int iconId, textId, fineTextId;

    EmptyResult(int iconId, int textId, int fineTextId) {
      this.iconId = iconId;
      this.textId = textId;
      this.fineTextId = fineTextId;
    }

    public int getIconId() {
      return iconId;
    }

    public int getTextId() {
      return textId;
    }

    public int getFineTextId() {
      return fineTextId;
    }
  }

  /**
   * value is the lowercase word passed where a counter type is named as a string.
   */
  public enum Count {

    VIEW("view"),
    LIKE("like");

    private String value;

    Count(String value) {
      this.value = value;
    }

    public String getValue(){
      return value;
    }
  }

  public enum MessageStatus {

    SEEN("S"),
    DELETE("T");

    private String statusValue;

    MessageStatus(String statusValue){
      this.statusValue = statusValue;
    }

    public String getStatusValue(){
      return statusValue;
    }
  }
}
