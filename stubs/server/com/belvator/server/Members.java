// Part of the stand-in for the app's own backend server, which cannot be had (see BelvatorServer).
package com.belvator.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static com.belvator.server.BelvatorServer.CODES;
import static com.belvator.server.BelvatorServer.Member;
import static com.belvator.server.BelvatorServer.Request;
import static com.belvator.server.BelvatorServer.SUCCESS;
import static com.belvator.server.BelvatorServer.errors;
import static com.belvator.server.BelvatorServer.now;
import static com.belvator.server.BelvatorServer.obj;

/**
 * Part of the backend stand-in (see BelvatorServer): sign-in, signup, profiles, views, likes,
 * hotlist, blocks, reports, searches and counts.
 *
 * Facebook sign-in is not rebuilt. facebookAuth takes access tokens of the form
 * "fbtest:EMAIL[:GENDER[:MM/dd/yyyy]]" (GENDER male or female), as the app's Facebook stand-in
 * hands them out. A Facebook identity whose email belongs to a member is connected to that member
 * (whether the member joined through Facebook or not): it answers connected, with that member's
 * email and password; for any other email it answers not connected, with only the Facebook data
 * (fbemail, fbgender, fbbirthday) that prefills signup.
 */
class Members {
    private static final int[] LANGUAGE_BITS = {1, 2, 4, 8, 16, 1024, 32, 64, 4194304, 524288, 33554432, 32768, 1048576,
            512, 2048, 128, 256, 16777216, 8388608, 131072, 65536, 4096, 8192, 16384, 262144, 2097152};
    private static final String[] LANGUAGE_CODES = {"en", "fr", "es", "pt", "it", "el", "ru", "de", "hr", "pl", "uk", "sv", "fi",
            "nl", "ja", "ma", "cz", "ko", "vi", "th", "hi", "ar", "he", "da", "hu", "tl"};
    /** What a member looks for: the profile flags sign-up sets, which a search's c may name (the carousel's c is a community code). */
    private static final String[] LOOKING_FOR = {"casualDates", "relationship", "longTerm", "friends", "hookups"};

    private final BelvatorServer s;
    final Rel likes = new Rel(), views = new Rel(), hotlist = new Rel(), blocks = new Rel();

    Members(BelvatorServer s) {
        this.s = s;
        s.route("/member/entrance/authenticate", this::authenticate);
        s.route("/member/entrance/facebookAuth", this::facebookAuth);
        s.route("/member/entrance/sendPassword", r -> obj("exists", s.byEmail(r.get("emailAddress")) != null));
        s.route("/member/logOut", r -> {
            s.sessions.remove(r.session);
            return SUCCESS;
        });
        s.route("/member/v1.1/json/ping", r -> obj("session", r.me() != null ? r.session : "-1"));
        s.route("/mobilejoin/v1.1/json/saveAccount", this::saveAccount);
        s.route("/mobilejoin/json/checkPostalCode", r -> obj("countryId", countryId(r.get("postalCode")), "stateId", 0, "countyId", 0, "cityId", 0));
        s.route("/mobilejoin/v1.1/json/saveProfile", this::signupProfile);
        s.route("/member/{c}/v1.2/json/viewmyprofile", r -> myProfile(r.me()));
        s.route("/member/v1.1/json/myprofile/saveProfile", this::saveProfile);
        s.route("/member/{c}/v1.1/json/search/viewProfileByUserId", r -> {
            Member m = s.members.get(r.num("userId", 0));
            // the blocker still sees the member they blocked; the blocked member does not see them
            return m == r.me() || s.visible(r.me(), m) || m != null && blocks.has(r.me().userId, m.userId) ? profile(r.me(), m) : null;
        });
        s.route("/member/{c}/v1.1/json/search/addViewByUserId", r -> mark(views, r.me(), r.num("userId", 0), false));
        s.route("/member/{c}/json/smile/send", r -> mark(likes, r.me(), r.num("targetUserId", 0), true));
        s.route("/member/json/smile/outbox/delete", r -> unmark(likes, r));
        s.route("/member/{c}/action/hotlist/add", r -> mark(hotlist, r.me(), r.num("userId", 0), true));
        s.route("/member/json/hotlist/delete", r -> unmark(hotlist, r));
        s.route("/member/{c}/block/user", r -> {
            Member target = s.members.get(r.num("userId", 0));
            if (target == null || target == r.me())
                return obj("success", false);
            blocks.put(r.me().userId, target.userId, now());
            return SUCCESS;
        });
        s.route("/member/{c}/unblock/user", r -> {
            blocks.remove(r.me().userId, r.num("userId", 0));
            return SUCCESS;
        });
        s.route("/member/report/submit", r -> {
            synchronized (System.getProperties()) {
                System.setProperty(BelvatorServer.REPORTS_PROPERTY, BelvatorServer.reports() + r.me().userId + ":"
                        + r.num("abusiveUserId", 0) + ":" + r.num("abusiveReportId", 0) + "\n");
            }
            return SUCCESS;
        });
        s.route("/member/{c}/json/search/custom", r -> s.firstPage(r.me(), r, search(r.me, r), rows(r.me, false)));
        s.route("/member/{c}/json/search/predefined/*", this::predefined);
        s.route("/member/{c}/json/search/subsequent/page", r -> s.page(r.me(), r.num("searchId", 0), r.num("page", 0), r.num("resultPerPage", 16)));
        s.route("/member/search/saved", r -> {
            List<Object> names = new ArrayList<>();
            for (Map<String, String> saved : r.me().savedSearches)
                names.add(obj("name", saved.get("name")));
            return names;
        });
        s.route("/member/{c}/search/conductSavedSearch", this::savedSearch);
        s.route("/member/v1.1/json/mycounts", r -> counts(r.me()));
        s.route("/member/v1.1/json/resetCounts", r -> {
            if ("like".equals(r.get("type")))
                r.me().likesSeen = now();
            if ("view".equals(r.get("type")))
                r.me().viewsSeen = now();
            return counts(r.me());
        });
    }

    /** Login and password from the query (BelvatorService.login) or the JSON body (API.loginUser). */
    private Object authenticate(Request r) {
        String login = r.get("login") != null ? r.get("login") : r.get("email") != null ? r.get("email") : r.get("emailAddress");
        Member m = s.byEmail(login);
        return obj("session", m != null && m.password.equals(r.get("password")) ? s.newSession(m) : "-1");
    }

    private Object facebookAuth(Request r) {
        String[] token = String.valueOf(r.get("access_token")).split(":");
        if (token.length < 2 || !token[0].equals("fbtest"))
            return obj("connected", false);
        Member m = s.byEmail(token[1]);
        if (m != null)
            return obj("connected", true, "email", m.email, "password", m.password, "fbemail", token[1]);
        return obj("connected", false, "fbemail", token[1], "fbgender", token.length > 2 ? token[2] : null,
                "fbbirthday", token.length > 3 ? token[3] : null);
    }

    private Object saveAccount(Request r) {
        String email = r.get("email");
        if (email == null || !email.contains("@") || !email.equals(r.get("emailconf")))
            return errors("email", "Please enter a valid email address.");
        if (s.byEmail(email) != null)
            return errors("email", "This email address is already registered.");
        if (r.get("password") == null || r.get("password").length() < 4)
            return errors("password", "Password must be at least 4 characters.");
        Member m = new Member();
        m.email = email;
        m.password = r.get("password");
        return obj("session", s.newSession(s.add(m)));
    }

    /** Signup's second step fills the profile of the account the session belongs to. */
    private Object signupProfile(Request r) {
        Member m = r.me();
        if (r.get("nickname") == null || r.get("nickname").trim().isEmpty())
            return errors("nickname", "Please enter a nickname.");
        if (Member.age(r.num("year", 0), r.num("month", 0), r.num("day", 0)) < 18)
            return errors("age", "You must be at least 18 years old.");
        m.gender = "F".equals(r.get("gender")) ? "F" : "M";
        m.birthYear = r.num("year", 0);
        m.birthMonth = r.num("month", 0);
        m.birthDay = r.num("day", 0);
        setZipcode(m, r.get("postalCode"));
        m.heightCm = (int) Math.round((r.num("heightFt", 5) * 12 + r.num("heightIn", 6)) * 2.54);
        m.commitment("d").put("nickname", r.get("nickname").trim());
        m.commitment("d").put("openingline", String.valueOf(r.get("openingLine")));
        m.profileExtra.addProperty("targetGender", "F".equals(r.get("targetGender")) ? "F" : "M");
        for (String key : LOOKING_FOR)
            m.profileExtra.addProperty(key, r.num(key, 0));
        m.status = Member.ACTIVE;
        m.lastChanged = now();
        return obj("session", r.session);
    }

    private static int countryId(String postalCode) {
        String code = String.valueOf(postalCode).replaceAll("\\s", "").toUpperCase(Locale.US);
        return code.matches("\\d{5}") ? 244 : code.matches("[A-Z]\\d[A-Z]\\d[A-Z]\\d") ? 38 : 0;
    }

    private static void setZipcode(Member m, String postalCode) {
        m.zipcode = String.valueOf(postalCode).replaceAll("\\s", "").toUpperCase(Locale.US);
        m.countryId = countryId(m.zipcode);
        m.location = m.countryId == 244 ? "USA" : m.countryId == 38 ? "Canada" : "";
    }

    private Object myProfile(Member me) {
        List<Object> commitments = new ArrayList<>();
        for (String code : CODES) {
            Map<String, Object> commitment = new LinkedHashMap<>(me.commitment(code));
            commitment.put("community", code);
            commitments.add(commitment);
        }
        List<String> languages = new ArrayList<>();
        for (int bit = 1; bit != 0; bit <<= 1) {
            if ((me.languages & bit) != 0)
                languages.add(String.valueOf(bit));
        }
        List<String> pictures = s.photos.pictures(me, false);
        Map<String, Object> p = obj("userId", me.userId, "gender", me.gender, "community", "d", "memberLevel", s.account.level(me),
                "mobilePush", me.mobilePush, "newsletter", me.newsletter.getOrDefault("newsletter", "N"), "birthYear", me.birthYear, "birthMonth", me.birthMonth, "birthDay", me.birthDay,
                "age", me.age(), "zipcode", me.zipcode, "location", me.location, "countryId", me.countryId,
                "height", me.height(me.unitPref), "heightCm", me.heightCm, "unit", me.unitPref, "languages", languages, "ideal", me.ideal,
                "picture", pictures.isEmpty() ? null : pictures.get(0), "commitments", commitments, "profileExtra", me.profileExtra);
        p.putAll(me.traits);
        return p;
    }

    /** Checks everything first, then applies all of it; what the JSON leaves out stays. */
    private Object saveProfile(Request r) {
        Member me = r.me();
        JsonObject json;
        try {
            json = JsonParser.parseString(r.get("json")).getAsJsonObject();
        } catch (RuntimeException e) {
            return errors("json", "The profile could not be read.");
        }
        JsonArray commitments = json.has("commitments") ? json.getAsJsonArray("commitments") : new JsonArray();
        for (JsonElement c : commitments) {
            String nickname = text(c.getAsJsonObject(), "nickname");
            if (nickname != null && (nickname.length() > 16 || "d".equals(text(c.getAsJsonObject(), "community")) && nickname.trim().isEmpty()))
                return errors("nickname", "Nickname must be 1 to 16 characters.");
        }
        int year = json.has("birthYear") ? json.get("birthYear").getAsInt() : me.birthYear;
        int month = json.has("birthMonth") ? json.get("birthMonth").getAsInt() : me.birthMonth;
        int day = json.has("birthDay") ? json.get("birthDay").getAsInt() : me.birthDay;
        if (Member.age(year, month, day) < 18)
            return errors("age", "You must be at least 18 years old.");
        if (json.has("zipcode") && countryId(text(json, "zipcode")) == 0)
            return errors("zipcode", "Please enter a valid postal code.");

        for (JsonElement c : commitments) {
            Map<String, String> commitment = me.commitment(text(c.getAsJsonObject(), "community"));
            for (String key : new String[] {"nickname", "openingline", "imow"}) {
                if (text(c.getAsJsonObject(), key) != null)
                    commitment.put(key, text(c.getAsJsonObject(), key));
            }
        }
        me.birthYear = year;
        me.birthMonth = month;
        me.birthDay = day;
        if (json.has("zipcode"))
            setZipcode(me, text(json, "zipcode"));
        if (json.has("heightCm"))
            me.heightCm = json.get("heightCm").getAsInt();
        for (String trait : Member.TRAITS) {
            if (text(json, trait) != null)
                me.traits.put(trait, text(json, trait));
        }
        if (json.has("languages")) {
            me.languages = 0;
            for (JsonElement language : json.getAsJsonArray("languages"))
                me.languages |= language.getAsInt();
        }
        if (text(json, "ideal") != null)
            me.ideal = text(json, "ideal");
        if (json.has("profileExtra")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("profileExtra").entrySet()) {
                if (!e.getKey().equals("commonInterests") && !e.getKey().equals("background"))
                    me.profileExtra.add(e.getKey(), e.getValue());
            }
        }
        me.lastChanged = now();
        return SUCCESS;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Renders list rows of members still shown to me; the blocklist shows those me blocked. */
    private Function<Integer, Object> rows(Member me, boolean blocklist) {
        return id -> {
            Member m = s.members.get(id);
            return blocklist ? (m != null ? item(me, m) : null) : (s.visible(me, m) ? item(me, m) : null);
        };
    }

    /** A list row (the app's ProfileItem) of m as me sees it. */
    Map<String, Object> item(Member me, Member m) {
        return obj("userId", m.userId, "nickname", m.nickname(), "age", m.age(), "gender", m.gender, "online", s.online(m),
                "hotListed", hotlist.has(me.userId, m.userId), "openingline", m.commitment("d").get("openingline"),
                "location", m.location, "likeSent", likes.time(me.userId, m.userId), "likeReceived", likes.time(m.userId, me.userId),
                "viewSent", views.time(me.userId, m.userId), "viewReceived", views.time(m.userId, me.userId),
                "zodiac", m.zodiac(), "pictures", s.photos.pictures(m, false), "community", "d");
    }

    /** The full profile (the app's Profile) of m as me sees it. */
    private Object profile(Member me, Member m) {
        boolean likeSent = likes.has(me.userId, m.userId), likeReceived = likes.has(m.userId, me.userId);
        List<String> backstage = s.photos.pictures(m, true);
        List<String> languages = new ArrayList<>();
        for (int i = 0; i < LANGUAGE_BITS.length; i++) {
            if ((m.languages & LANGUAGE_BITS[i]) != 0)
                languages.add(LANGUAGE_CODES[i]);
        }
        JsonObject extra = m.profileExtra.deepCopy();
        extra.addProperty("commonInterests", Math.max(0, me.extraInt("interests")) & Math.max(0, m.extraInt("interests")));
        Map<String, Object> p = obj("userId", m.userId, "nickname", m.nickname(), "age", m.age(), "gender", m.gender,
                "openingline", m.commitment("d").get("openingline"), "imow", m.commitment("d").get("imow"), "ideal", m.ideal,
                "height", m.height(me.unitPref), "unit", me.unitPref, "online", s.online(m),
                "lastOnInfo", new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(1000L * Math.max(m.lastActive, m.joined))),
                "hotListed", hotlist.has(me.userId, m.userId), "likeSent", likeSent, "likeReceived", likeReceived,
                "location", m.location, "distance", "", "pictures", s.photos.pictures(m, false),
                "privatePictures", m == me || s.account.active(me) && likeSent && likeReceived ? backstage : List.of(),
                "numBackstage", backstage.size(), "language", languages, "lastChanged", m.lastChanged, "community", "d",
                "zodiac", m.zodiac(), "profileExtra", extra,
                "requestSent", obj("privatePhoto", s.messages.requested(me, m, "privatePhoto"),
                        "publicPhoto", s.messages.requested(me, m, "publicPhoto"), "aboutMe", s.messages.requested(me, m, "aboutMe"),
                        "idealDate", s.messages.requested(me, m, "idealDate"), "hotListed", hotlist.has(me.userId, m.userId),
                        "likeSent", likeSent, "likeReceived", likeReceived));
        p.putAll(m.traits);
        return p;
    }

    /** A view, like or hotlist entry from me to the target; a like or entry keeps its first time. */
    private Object mark(Rel rel, Member me, int target, boolean keepFirst) {
        if (!s.visible(me, s.members.get(target)))
            return obj("success", false);
        if (!keepFirst || !rel.has(me.userId, target))
            rel.put(me.userId, target, now());
        return SUCCESS;
    }

    private Object unmark(Rel rel, Request r) {
        for (String id : String.valueOf(r.get("ids")).split(",")) {
            try {
                rel.remove(r.me().userId, Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                // not an id: nothing to remove
            }
        }
        return SUCCESS;
    }

    /** Ids of the members a search finds for me, online first, then the latest active. */
    private List<Integer> search(Member me, Request filter) {
        String targetGender = me.profileExtra.has("targetGender") ? me.profileExtra.get("targetGender").getAsString() : null;
        List<Member> found = new ArrayList<>();
        for (Member m : s.members.values()) {
            if (!s.visible(me, m) || targetGender != null && !targetGender.equals(m.gender)
                    || Arrays.asList(LOOKING_FOR).contains(filter.get("c")) && m.extraInt(filter.get("c")) == 0
                    || m.age() < filter.num("minAge", 0) || m.age() > filter.num("maxAge", 999)
                    || m.heightCm < filter.num("minHeightCm", 0) || m.heightCm > filter.num("maxHeightCm", 999)
                    || filter.get("onlineActivity") != null && !s.online(m)
                    || "true".equals(filter.get("excludeLike")) && likes.has(me.userId, m.userId)
                    || !oneOf(filter, "smokerType", m.traits.get("smoke")) || !oneOf(filter, "drinkerType", m.traits.get("drink"))
                    || !oneOf(filter, "hasChildrenType", m.traits.get("hasChildren")) || !oneOf(filter, "childPlansType", m.traits.get("childPlan"))
                    || !oneOf(filter, "ethnicityType", m.traits.get("ethnicity")) || !oneOf(filter, "bodyType", m.traits.get("bodyType"))
                    || !oneOf(filter, "religionType", m.traits.get("religion")) || !oneOf(filter, "educationType", m.traits.get("education"))
                    || !oneOf(filter, "incomeType", m.traits.get("income")) || !anyBit(filter, "spokenLanguage", m.languages)
                    || !anyBit(filter, "interestIn", m.extraInt("interests")) || !anyBit(filter, "findMeAt", m.extraInt("findme")))
                continue;
            found.add(m);
        }
        found.sort((a, b) -> s.online(a) != s.online(b) ? (s.online(a) ? -1 : 1) : b.lastActive - a.lastActive);
        List<Integer> ids = new ArrayList<>();
        for (Member m : found)
            ids.add(m.userId);
        return ids;
    }

    /** A repeated filter key matches any of its values; an absent one matches all. */
    private static boolean oneOf(Request filter, String key, String value) {
        return filter.all(key).isEmpty() || filter.all(key).contains(value);
    }

    /** A repeated bit filter (languages, interests, places) matches a member with any of its bits. */
    private static boolean anyBit(Request filter, String key, int bits) {
        for (String bit : filter.all(key)) {
            try {
                if ((bits & Integer.parseInt(bit)) != 0)
                    return true;
            } catch (NumberFormatException e) {
                // not a bit: matches nothing
            }
        }
        return filter.all(key).isEmpty();
    }

    private Object savedSearch(Request r) {
        Request filter = new Request();
        for (Map<String, String> saved : r.me().savedSearches) {
            if (saved.get("name").equals(r.get("savedSearchName")))
                saved.forEach(filter::add);
        }
        List<Integer> ids = filter.params.isEmpty() ? List.of() : search(r.me, filter);
        return s.firstPage(r.me, r, ids, rows(r.me, false));
    }

    /** The lists of likes, views, hotlist and blocks, newest first. */
    private Object predefined(Request r) {
        int me = r.me().userId;
        Map<Integer, Integer> times = new HashMap<>();
        switch (r.name) {
            case "hotlist": times = hotlist.from(me); break;
            case "smileSent": times = likes.from(me); break;
            case "smileReceived": times = likes.to(me); break;
            case "viewedMe": times = views.to(me); break;
            case "viewedYou": times = views.from(me); break;
            case "blocklist": times = blocks.from(me); break;
            case "connection":
                for (Map.Entry<Integer, Integer> like : likes.from(me).entrySet()) {
                    if (likes.has(like.getKey(), me))
                        times.put(like.getKey(), Math.max(like.getValue(), likes.time(like.getKey(), me)));
                }
                break;
            default:
        }
        List<Integer> ids = new ArrayList<>(times.keySet());
        Collections.reverse(ids);
        final Map<Integer, Integer> order = times;
        ids.sort((a, b) -> order.get(b) - order.get(a));
        return s.firstPage(r.me, r, ids, rows(r.me, "blocklist".equals(r.name)));
    }

    /** Unseen messages, and likes and views since the last reset, from members still shown. */
    private Object counts(Member me) {
        int likeCount = 0, viewCount = 0;
        for (Map.Entry<Integer, Integer> like : likes.to(me.userId).entrySet()) {
            if (like.getValue() > me.likesSeen && s.visible(me, s.members.get(like.getKey())))
                likeCount++;
        }
        for (Map.Entry<Integer, Integer> view : views.to(me.userId).entrySet()) {
            if (view.getValue() > me.viewsSeen && s.visible(me, s.members.get(view.getKey())))
                viewCount++;
        }
        return obj("messageCount", s.messages.unseen(me), "likeCount", likeCount, "viewCount", viewCount);
    }

    /** Timed entries from one member to another (likes, views, hotlist, blocks). */
    static class Rel {
        private final Map<Integer, Map<Integer, Integer>> from = new HashMap<>();

        boolean has(int a, int b) {
            return from(a).containsKey(b);
        }

        int time(int a, int b) {
            return from(a).getOrDefault(b, 0);
        }

        void put(int a, int b, int time) {
            from.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, time);
        }

        void remove(int a, int b) {
            from(a).remove(b);
        }

        Map<Integer, Integer> from(int a) {
            return from.getOrDefault(a, new HashMap<>());
        }

        Map<Integer, Integer> to(int b) {
            Map<Integer, Integer> to = new LinkedHashMap<>();
            for (Map.Entry<Integer, Map<Integer, Integer>> e : from.entrySet()) {
                if (e.getValue().containsKey(b))
                    to.put(e.getKey(), e.getValue().get(b));
            }
            return to;
        }
    }
}
