/*
 * Keeps an in-memory set of tables, each a list of JSONObject rows, loaded from a seed JSON object
 * whose "settings" object becomes cfg. The constructor then makes friend lists mutual, gives start
 * and end dates to seeded package cards that lack Start, and registers one lambda per
 * "module/action" name. handle is synchronized; it runs the named route on the request parameters
 * and returns null for an unknown name. Routes share the tables through find and where, which
 * never match a null or empty value. They answer with status rows, pages cut by page, single
 * objects or HTML, and captchas and uploaded photos sit in sms and photos.
 */
package gymapi;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the data and rules of the gym app's PHP backend (index.php?g=home&m=M&a=A): users, friends,
 * posts, coaches, gyms, bookings, packages and cards, gold coins, courses, activities, coupons and messages,
 * kept in memory and seeded from seed.json. One route per m/a pair; replies follow the shapes the app parses
 * (see the project's api notes): a JSON array of rows or of one status row, a few objects, two HTML pages.
 */
final class GymStore {
	interface Route {
		Object run(Map<String, String> p) throws JSONException;
	}

	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final Map<String, List<JSONObject>> t = new HashMap<>();
	private final JSONObject cfg;
	private final Random random = new Random();
	final Map<String, Route> routes = new HashMap<>();
	/** The last captcha sent to each phone, as its text message would show it. */
	final Map<String, String> sms = new HashMap<>();
	/** The photos posted with show/toshow, by the path of the URL they are served at. */
	final Map<String, byte[]> photos = new HashMap<>();

	GymStore(String seed) throws JSONException {
		JSONObject o = new JSONObject(seed);
		cfg = o.getJSONObject("settings");
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			JSONArray a = o.optJSONArray(k);
			List<JSONObject> rows = new ArrayList<>();
			for (int i = 0; a != null && i < a.length(); i++) {
				rows.add(a.getJSONObject(i));
			}
			t.put(k, rows);
		}
		for (JSONObject u : t("users")) {
			for (JSONObject f : friendsOf(u)) {
				link(u, f, true);
			}
		}
		for (JSONObject c : t("user_combos")) {
			if (!c.has("Start")) {
				grantDates(c, find("packages", "T_Id", s(c, "TId")));
			}
		}

		route("user/login", p -> {
			JSONObject u = find("users", "UserPhone", p.get("UserPhone"));
			return u == null || !s(u, "UserPassword").equals(p.get("UserPassword")) ? status("1001") : one(userRow(u));
		});
		route("user/user", p -> {
			String by = "1".equals(p.get("Type")) ? "UserOpenId" : "2".equals(p.get("Type")) ? "IMSDKUserId" : "UserPhone";
			JSONObject u = find("users", by, p.get("UserNum"));
			return u == null ? status("1001") : one(userRow(u));
		});
		route("user/register", p -> {
			boolean wx = "1".equals(p.get("Type"));
			String num = v(p, "UserNum"), pass = v(p, "UserPassword");
			if (num.isEmpty() || pass.isEmpty()) {
				return status("2002");
			}
			if (find("users", wx ? "UserOpenId" : "UserPhone", num) != null) {
				return status("2001");
			}
			String id = nextId("users", "Id"), im = "gym_u" + id, imPass = Integer.toHexString(random.nextInt() | 0x10000000);
			t("users").add(row("Id", id, "UserPhone", wx ? "" : num, "UserPassword", pass, "UserOpenId", wx ? num : "",
					"UserNickName", "", "UserHeadImg", "http://img.example/u" + id + ".png", "UserSex", "0", "UserAge", "",
					"UserSynopsis", "", "IMSDKUserId", im, "IMSDKPassWord", imPass, "UserGoldNum", "0", "UserCoach", "0",
					"Fitness", "", "Clubs", new JSONArray(), "Friends", new JSONArray(), "Courses", new JSONArray()));
			return status("2000", "IMSDKUserId", im, "IMSDKPassWord", b64(imPass));
		});
		route("user/captcha", p -> {
			if (v(p, "UserPhone").isEmpty()) {
				return status("3001");
			}
			sms.put(p.get("UserPhone"), String.format("%06d", random.nextInt(1000000)));
			return status("3000", "Captcha", sms.get(p.get("UserPhone")));
		});
		route("user/password", p -> {
			JSONObject u = find("users", "UserPhone", p.get("UserPhone"));
			if (u == null || v(p, "UserPassword").isEmpty()) {
				return status("4002");
			}
			if (s(u, "UserPassword").equals(p.get("UserPassword"))) {
				return status("4001");
			}
			u.put("UserPassword", p.get("UserPassword"));
			return status("4000");
		});
		route("user/update_user", p -> {
			JSONObject u = user(p.get("Id"));
			boolean done = false;
			for (String k : new String[] {"UserPhone", "UserNickName", "UserOpenId", "UserSex", "UserSynopsis", "UserFitnessProject"}) {
				if (u == null || !p.containsKey(k)) {
					continue;
				}
				String val = p.get(k).trim();
				JSONObject other = k.startsWith("UserS") || val.isEmpty() ? null : find("users", k, val);
				if (other != null && other != u) {
					return status("5002");
				}
				if (k.equals("UserSex") && !val.matches("[01]")) {
					return status("5001");
				}
				u.put(k.equals("UserFitnessProject") ? "Fitness" : k, k.equals("UserFitnessProject") ? String.join(",", ids(val)) : val);
				done = true;
			}
			return status(done ? "5000" : "5001");
		});
		route("user/search", p -> {
			String kw = v(p, "KeyWord");
			return page(p, "PageNo", map(where("users", u -> !s(u, "Id").equals(p.get("UserId"))
					&& (s(u, "UserNickName").contains(kw) || s(u, "UserPhone").contains(kw))), u -> personRow(u, p.get("UserId"))));
		});
		route("user/friend", p -> {
			Map<String, JSONArray> groups = new TreeMap<>();
			for (JSONObject f : friendsOf(user(p.get("PersonId")))) {
				char c = (s(f, "UserNickName") + "#").charAt(0);
				String letter = c < 128 && Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
				groups.computeIfAbsent(letter, k -> new JSONArray()).put(personRow(f, p.get("UserId")));
			}
			JSONArray out = new JSONArray();
			for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
				out.put(row("letter", g.getKey(), "friend", g.getValue()));
			}
			return out;
		});
		route("user/praise", p -> page(p, "PageNo", map(users(strings(post(p.get("Xiu_id")), "Likes")), u -> row("ID", s(u, "Id"),
				"UserNickName", s(u, "UserNickName"), "UserHeadImg", s(u, "UserHeadImg"), "UserIntro", orNull(s(u, "UserSynopsis")),
				"IMSDKUserId", s(u, "IMSDKUserId"), "State", flag(isFriend(p.get("UserId"), s(u, "Id")))))));
		route("user/tag_user", p -> {
			List<String> wanted = ids(v(p, "FitnessId"));
			return page(p, "PageNo", map(where("users", u -> !s(u, "Id").equals(p.get("UserId"))
					&& !Collections.disjoint(wanted, ids(s(u, "Fitness")))), u -> row("FriendId", s(u, "Id"),
					"FriendName", s(u, "UserNickName"), "FriendHeadImg", s(u, "UserHeadImg"), "IMSDKUserId", s(u, "IMSDKUserId"),
					"IsFriend", flag(isFriend(p.get("UserId"), s(u, "Id"))), "FriendCoach", s(u, "UserCoach"))));
		});
		route("user/nexus", p -> {
			JSONObject me = user(p.get("UserId")), other = find("users", "IMSDKUserId", p.get("UserImsdkId"));
			if (me == null || other == null || me == other) {
				return status("8002");
			}
			boolean add = !"1".equals(p.get("Type"));
			if (add && isFriend(s(me, "Id"), s(other, "Id"))) {
				return status("8001");
			}
			link(me, other, add);
			return status("8000");
		});
		route("user/course", p -> {
			JSONObject u = user(p.get("UserId"));
			return u == null ? status("1001") : one(row("UserName", s(u, "UserNickName"), "UserSex", s(u, "UserSex"),
					"UserHeadImg", s(u, "UserHeadImg"), "UserMoney", s(u, "UserGoldNum"), "UserClassNum", n(strings(u, "Courses")),
					"UserSignature", orNull(s(u, "UserSynopsis")), "UserCommentNum", n(where("course_comments", "UserId", s(u, "Id"))),
					"UserCoach", s(u, "UserCoach")));
		});

		route("show/show_list", p -> {
			String type = v(p, "Type");
			List<String> feed = new ArrayList<>(strings(user(p.get("UserId")), "Friends"));
			feed.add(v(p, "UserId"));
			Predicate<JSONObject> keep = "1".equals(type) ? x -> s(x, "GymId").equals(p.get("GymId"))
					: "2".equals(type) ? x -> feed.contains(s(x, "UserId"))
					: "3".equals(type) ? x -> s(x, "UserId").equals(p.get("PersonId"))
					: "4".equals(type) ? x -> strings(x, "Labels").contains(p.get("LabelId")) : x -> true;
			return page(p, "PageNo", map(newestFirst(where("posts", keep)), x -> postRow(x, p.get("UserId"))));
		});
		route("show/praise", p -> {
			JSONObject x = post(p.get("Id"));
			if (x == null || user(p.get("UserId")) == null) {
				return status("6002");
			}
			if (strings(x, "Likes").contains(p.get("UserId"))) {
				return status("6001");
			}
			x.getJSONArray("Likes").put(p.get("UserId"));
			return status("6000");
		});
		route("show/remove", p -> {
			JSONObject x = post(p.get("MyXiu_id"));
			if (x == null) {
				return status("1001");
			}
			t("posts").remove(x);
			t("post_comments").removeAll(where("post_comments", "XiuId", s(x, "Xiu_D_Id")));
			return status("1000");
		});
		route("show/tocomment", p -> {
			String rId = p.getOrDefault("R_Id", "0"), rUser = v(p, "R_UserId");
			JSONObject replied = find("post_comments", "ID", rId);
			if (post(p.get("Id")) == null || user(p.get("UserId")) == null || v(p, "PL_Content").isEmpty()
					|| !"0".equals(rId) && replied == null) {
				return status("7001");
			}
			t("post_comments").add(row("ID", nextId("post_comments", "ID"), "XiuId", p.get("Id"), "UserId", p.get("UserId"),
					"RId", rId, "RUserId", replied != null && rUser.isEmpty() ? s(replied, "UserId") : rUser,
					"Content", p.get("PL_Content"), "Time", now()));
			return status("7000");
		});
		route("show/toshow", p -> {
			JSONArray pics = new JSONArray();
			for (int i = 0; p.containsKey("Pic" + i); i++) {
				pics.put(p.get("Pic" + i));
			}
			if (user(p.get("UserId")) == null || v(p, "Content").isEmpty() && pics.length() == 0) {
				return status("1001");
			}
			t("posts").add(row("Xiu_D_Id", nextId("posts", "Xiu_D_Id"), "UserId", p.get("UserId"), "GymId", "", "Content",
					p.get("Content"), "Pics", pics, "Video", "", "Labels", new JSONArray(), "Date", now(), "Likes", new JSONArray()));
			return status("1000");
		});
		route("show/comment_list", p -> page(p, "PageNo", map(where("post_comments", "XiuId", p.get("Xiu_id")), c -> {
			JSONObject u = user(s(c, "UserId")), r = user(s(c, "RUserId"));
			return row("ID", s(c, "ID"), "PL_UserId", s(c, "UserId"), "PL_UserName", s(u, "UserNickName"),
					"PL_UserHeadImg", s(u, "UserHeadImg"), "PL_Content", s(c, "Content"), "PL_Time", s(c, "Time"),
					"State", "0".equals(s(c, "RId")) ? "0" : "1", "PL_R_UserID", s(c, "RUserId"), "PL_R_UserName", s(r, "UserNickName"));
		})));

		route("coach/coach", p -> page(p, "pageno", map(where("users", "UserCoach", "1"), c -> row("coach_id", s(c, "Id"),
				"nickname", s(c, "UserNickName"), "gym_id", clubName(c), "zan", n(strings(c, "CoachZan")),
				"coachimg", s(c, "CoachImg"), "coachheadimg", s(c, "UserHeadImg"), "msg_name", s(c, "IMSDKUserId")))));
		route("coach/coach_list", p -> {
			JSONObject c = coach(p.get("coach_id"));
			return c == null ? status("1001") : one(row("coach_zan", n(strings(c, "CoachZan")),
					"coach_show", n(where("posts", "UserId", s(c, "Id"))), "coach_jianjie", s(c, "CoachIntro"),
					"coach_ClubName", clubName(c), "coach_IsApproving", strings(c, "CoachZan").contains(p.get("user_id")) ? "1" : "-1",
					"amount", n(strings(c, "CoachPics"))));
		});
		route("coach/zan", p -> {
			JSONObject c = coach(p.get("coach_id"));
			if (c == null || user(p.get("user_id")) == null) {
				return status("1001");
			}
			List<String> zan = strings(c, "CoachZan");
			if (!zan.remove(p.get("user_id"))) {
				zan.add(p.get("user_id"));
			}
			c.put("CoachZan", new JSONArray(zan));
			return status("1000");
		});
		route("coach/picture", p -> new JSONArray(map(strings(coach(p.get("coach_id")), "CoachPics"), pic -> row("pic", pic))));

		route("gym/search", p -> {
			String kw = v(p, "KeyWord");
			return page(p, "PageNo", map(where("gyms", g -> (s(g, "Name") + s(g, "Address") + s(g, "Content")).contains(kw)),
					g -> row("Xiu_F_Id", s(g, "Id"), "Xiu_F_Name", s(g, "Name"), "Xiu_F_Content", s(g, "Content"),
					"Xiu_F_Address", s(g, "Address"), "Xiu_F_Img", s(g, "Img"), "Xiu_F_Longitude", s(g, "Longitude"),
					"Xiu_F_Latitude", s(g, "Latitude"))));
		});
		route("gym/info", p -> {
			JSONObject g = gym(p.get("Id"));
			if (g == null) {
				return status("1001");
			}
			JSONArray albums = new JSONArray();
			for (int i = 0; i < g.getJSONArray("Albums").length(); i++) {
				JSONObject a = g.getJSONArray("Albums").getJSONObject(i);
				albums.put(row("PhotoAblum_Name", s(a, "PhotoAblum_Name"), "PhotoAblum_Num", n(a.getJSONArray("Photos")),
						"Photos", a.getJSONArray("Photos")));
			}
			List<JSONObject> com = where("gym_comments", "GymId", s(g, "Id"));
			return one(row("Facility_Id", s(g, "Id"), "Facility_Name", s(g, "Name"), "Facility_Address", s(g, "Address"),
					"Facility_YueNum", n(booked(g, day(p))), "Facility_Content", s(g, "Content"), "Facility_PhotoAblum", albums,
					"Facility_ComNum", n(com), "Facility_GComNum", n(where(com, "Com_Type", "1")), "Facility_BComNum",
					n(where(com, "Com_Type", "2")), "Facility_tel", s(g, "Tel"), "CardUsedNum",
					n(where(where("reservations", "GymId", s(g, "Id")), "UserId", p.get("user_id"))),
					"Facility_schedule", s(g, "Schedule"), "Facility_schedule1", s(g, "Schedule1"), "Facility_parking", s(g, "Parking")));
		});
		route("gym/comment", p -> page(p, "PageNo", map(newestFirst(where("gym_comments", c -> s(c, "GymId").equals(p.get("Id"))
				&& (!v(p, "Type").matches("[12]") || s(c, "Com_Type").equals(p.get("Type"))))), c -> {
			JSONObject u = user(s(c, "UserId"));
			return row("Id", s(c, "Id"), "Com_UserHeadImg", s(u, "UserHeadImg"), "Com_UserName", s(u, "UserNickName"),
					"Com_Type", s(c, "Com_Type"), "Com_SendDate", s(c, "Com_SendDate"), "Com_Content", s(c, "Com_Content"),
					"Com_Commentary", "0");
		})));
		route("gym/tocomment", p -> {
			if (gym(p.get("Club_Id")) == null || user(p.get("UserId")) == null || v(p, "Content").isEmpty()) {
				return status("1001");
			}
			String type = "2".equals(p.get("R_Type")) ? "1" : "1".equals(p.get("R_Type")) ? "2" : "0";
			t("gym_comments").add(row("Id", nextId("gym_comments", "Id"), "GymId", p.get("Club_Id"), "UserId", p.get("UserId"),
					"Com_Type", type, "Com_SendDate", now(), "Com_Content", p.get("Content")));
			return status("1000");
		});
		route("gym/reg", p -> {
			JSONObject g = gym(p.get("Id"));
			if (g == null) {
				return status("1001");
			}
			int limit = num(s(g, "YueLimit"), 0);
			return one(row("Facility_YueCount", limit == 0 ? "0" : String.valueOf(Math.max(0, limit - booked(g, day(p)).size())),
					"Facility_YueLimit", String.valueOf(limit), "Facility_YueRule", s(g, "YueRule"), "Facility_YueContent", s(g, "YueContent")));
		});

		route("reservation/reg_list", p -> {
			List<JSONObject> rows = map(t("gyms"), g -> row("Id", s(g, "Id"), "Facility_Id", s(g, "Id"), "Facility_Type", s(g, "Type"),
					"Facility_Name", s(g, "Name"), "Facility_Longitude", s(g, "Longitude"), "Facility_Latitude", s(g, "Latitude"),
					"Facility_Img", s(g, "Img"), "Facility_distant", km(p, g)));
			rows.sort((a, b) -> Double.compare(a.optDouble("Facility_distant"), b.optDouble("Facility_distant")));
			return page(p, "PageNo", rows);
		});
		route("reservation/reservation", p -> {
			JSONObject u = user(p.get("UserId")), g = gym(p.get("ArenaId"));
			if (u == null || g == null) {
				return status("1001");
			}
			LocalDate date;
			try {
				date = LocalDate.parse(v(p, "RTime").trim().split(" ")[0], DateTimeFormatter.ofPattern("yyyy-M-d"));
			} catch (RuntimeException e) {
				return status("1003");
			}
			if (date.isBefore(LocalDate.now())) {
				return status("1003");
			}
			List<JSONObject> that = booked(g, date);
			if (!where(that, "UserId", s(u, "Id")).isEmpty()) {
				return status("1005");
			}
			int limit = num(s(g, "YueLimit"), 0);
			if (limit > 0 && that.size() >= limit) {
				return status("1002");
			}
			boolean combo = "0".equals(p.get("Type"));
			JSONObject card = combo ? usableCombo(u, g, p.get("CardId")) : usableCard(u, g, p.get("CardId"));
			if (card == null || !combo && !"1".equals(p.get("Type"))) {
				return status("1004");
			}
			if (!combo) {
				card.put("Num", String.valueOf(num(s(card, "Num"), 0) - 1));
			}
			t("reservations").add(row("Reservation_Id", nextId("reservations", "Reservation_Id"), "UserId", s(u, "Id"),
					"GymId", s(g, "Id"), "Date", date.toString(), "Time", p.get("RTime"), "Content", v(p, "RegCon"), "State", "0",
					"CodeNum", String.valueOf(100000 + random.nextInt(900000)), "Type", p.get("Type"), "CardId", p.get("CardId"),
					"Name", v(p, "RUserName"), "Phone", v(p, "RPhone"), "Private", v(p, "RPrivate")));
			return status("1000");
		});
		route("reservation/user", p -> page(p, "PageNo", map(newestFirst(where("reservations", "UserId", p.get("UserId"))), r -> {
			JSONObject g = gym(s(r, "GymId"));
			String state = "0".equals(s(r, "State")) && LocalDate.parse(s(r, "Date")).isBefore(LocalDate.now()) ? "2" : s(r, "State");
			return row("Reservation_Id", s(r, "Reservation_Id"), "Reservation_ClubName", s(g, "Name"), "Reservation_ToTime", s(r, "Time"),
					"Reservation_Content", s(r, "Content"), "Reservation_ClubImg", s(g, "Img"), "Reservation_State", state,
					"Reservation_CodeNum", s(r, "CodeNum"), "Reservation_CodePic", "http://img.example/code" + s(r, "CodeNum") + ".png",
					"Reservation_ClubAddress", s(g, "Address"), "Reservation_ClubTel", s(g, "Tel"));
		})));

		route("combo/cate", p -> num(p.get("PageNo"), 1) > 1 ? new JSONArray()
				: one(row("T_Directions", cfg.optString("T_Directions"), "T_PackageArray", new JSONArray(t("packages")))));
		route("combo/combo", p -> page(p, "PageNo", map(newestFirst(where("user_combos", "UserId", p.get("UserId"))), c -> {
			JSONObject k = find("packages", "T_Id", s(c, "TId"));
			String state = LocalDate.parse(s(c, "End")).isBefore(LocalDate.now()) ? "2" : s(c, "State");
			return row("CardId", s(c, "CardId"), "T_Id", s(k, "T_Id"), "T_Type", s(k, "T_Type"), "T_Name", s(k, "T_Name"),
					"T_Img", s(k, "T_Img"), "T_StartTime", s(c, "Start"), "T_EndTime", s(c, "End"), "T_State", state,
					"T_UseState", s(k, "T_UseState"));
		})));
		route("combo/buy", p -> {
			JSONObject u = user(p.get("UserId")), k = find("packages", "T_Id", p.get("TId"));
			if (u == null || k == null) {
				return status("1001");
			}
			JSONObject c = null;
			for (JSONObject own : where("user_combos", "UserId", s(u, "Id"))) {
				c = s(own, "TId").equals(s(k, "T_Id")) && active(own) ? own : c;
			}
			c = c != null ? c : grantCombo(u, k, "0");
			return status("1000", "T_Name", s(k, "T_Name"), "T_Money", s(k, "T_Money"), "UserMoney", s(u, "UserGoldNum"),
					"T_EndState", s(c, "End"), "Directions", cfg.optString("T_Directions"));
		});
		route("combo/times", p -> {
			JSONObject c = find("user_combos", "CardId", p.get("CardId"));
			boolean mine = c != null && s(c, "UserId").equals(p.get("UserId"));
			return one(row("YuYueNum", mine ? n(comboUses(c, p.get("ClubId"))) : "0",
					"re_day", mine ? s(find("packages", "T_Id", s(c, "TId")), "Times") : "0"));
		});
		route("combo/user", p -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : where("user_combos", "UserId", p.get("UserId"))) {
				JSONObject k = find("packages", "T_Id", s(c, "TId"));
				if (usableCombo(user(p.get("UserId")), gym(p.get("ClubId")), s(c, "CardId")) != null) {
					rows.add(row("CardId", s(c, "CardId"), "CardType", s(k, "T_Type"), "CardTime", s(c, "End"),
							"CardUsedNum", n(comboUses(c, p.get("ClubId"))), "CardMoney", s(k, "T_Money"), "CardName", s(k, "T_Name")));
				}
			}
			return new JSONArray(rows);
		});
		route("card/user", p -> new JSONArray(map(where("user_cards", c -> usableCard(user(p.get("UserId")), gym(p.get("ClubId")), s(c, "Id")) != null), c -> {
			JSONObject k = find("cards", "Id", s(c, "CardId"));
			return row("InvitationId", s(c, "Id"), "InvitationName", s(k, "CardName"), "InvitationNum", s(c, "Num"),
					"InvitationType", s(k, "CardType"));
		})));
		route("card/cate", p -> num(p.get("PageNo"), 1) > 1 ? new JSONArray()
				: one(row("CardExplanation", cfg.optString("CardExplanation"), "CardArray", new JSONArray(t("cards")))));
		route("card/card_self", p -> new JSONArray(map(where("user_cards", c -> s(c, "UserId").equals(p.get("UserId")) && num(s(c, "Num"), 0) > 0), c -> {
			JSONObject k = find("cards", "Id", s(c, "CardId"));
			return row("Id", s(c, "Id"), "CardName", s(k, "CardName"), "Type", s(k, "CardType"), "CardNum", s(c, "Num"));
		})));
		route("card/card_give", p -> page(p, "PageNo", map(where("gives", "UserId", p.get("UserId")), c -> {
			JSONObject k = find("cards", "Id", s(c, "CardId"));
			return row("Id", s(c, "Id"), "CardName", s(k, "CardName"), "Type", s(k, "CardType"), "GetPeopleName", s(c, "GetPeopleName"));
		})));

		route("coin/cate", p -> new JSONArray(t("coins")));
		route("coin/consume", p -> {
			JSONObject u = user(p.get("UserId"));
			String type = v(p, "Project_Type"), id = v(p, "Project_Id");
			JSONObject item = "0".equals(type) ? find("packages", "T_Id", id) : "1".equals(type) ? find("cards", "Id", id)
					: "2".equals(type) ? find("subjects", "Subject_Id", id) : null;
			if (u == null) {
				return status("1001");
			}
			if (item == null) {
				return status("1003");
			}
			if ("2".equals(type) && strings(u, "Courses").contains(id)) {
				return status("1004");
			}
			int amount = "1".equals(type) ? Math.max(1, num(p.get("Project_Amount"), 1)) : 1;
			int price = amount * num(s(item, "0".equals(type) ? "T_Money" : "1".equals(type) ? "CardPrice" : "Subject_Money"), 0);
			int gold = num(s(u, "UserGoldNum"), 0);
			if (gold < price) {
				return status("1002");
			}
			u.put("UserGoldNum", String.valueOf(gold - price));
			if ("0".equals(type)) {
				grantCombo(u, item, null);
			} else if ("1".equals(type)) {
				JSONObject own = null;
				for (JSONObject c : where("user_cards", "UserId", s(u, "Id"))) {
					own = s(c, "CardId").equals(id) ? c : own;
				}
				if (own == null) {
					t("user_cards").add(own = row("Id", nextId("user_cards", "Id"), "UserId", s(u, "Id"), "CardId", id, "Num", "0"));
				}
				own.put("Num", String.valueOf(num(s(own, "Num"), 0) + amount));
			} else {
				u.getJSONArray("Courses").put(id);
			}
			order(u, type, s(item, "0".equals(type) ? "T_Name" : "1".equals(type) ? "CardName" : "Subject_Name"), String.valueOf(price),
					s(item, "0".equals(type) ? "T_Img" : "1".equals(type) ? "CardImg" : "Subject_Img"));
			return status("1000");
		});
		route("coin/recharge", p -> {
			JSONObject u = user(p.get("UserId")), c = find("coins", "CoinId", p.get("CoinId"));
			if (u == null) {
				return status("1001");
			}
			if (c == null || !s(c, "CoinAmount").equals(p.get("CoinAmount")) || !s(c, "CoinPrice").equals(p.get("PayPrice"))) {
				return status("1003");
			}
			u.put("UserGoldNum", String.valueOf(num(s(u, "UserGoldNum"), 0) + num(s(c, "CoinAmount"), 0)));
			t("recharges").add(row("UserId", s(u, "Id"), "Recharge_Time", now(), "Recharge_State", "1",
					"Recharge_Coin", s(c, "CoinAmount"), "Recharge_Money", s(c, "CoinPrice")));
			return status("1000");
		});
		route("coin/log", p -> page(p, "PageNo", newestFirst(where("recharges", "UserId", p.get("UserId")))));
		route("coin/order", p -> page(p, "PageNo", newestFirst(where("orders", "UserId", p.get("UserId")))));
		route("discount/discard", p -> {
			JSONObject c = find("codes", "Code", v(p, "discount").trim());
			boolean ok = c != null && "discard".equals(s(c, "Kind")) && s(c, "UsedBy").isEmpty()
					&& !LocalDate.parse(s(c, "Expire")).isBefore(LocalDate.now()) && user(p.get("user_id")) != null;
			return row("result", ok ? 2000 : 2001);
		});
		route("discount/discount", p -> {
			JSONObject c = find("codes", "Code", v(p, "discount_card").trim()), u = user(p.get("user_id"));
			if (c == null || u == null || !"discount".equals(s(c, "Kind"))) {
				return row("result", "1001");
			}
			if (!s(c, "UsedBy").isEmpty()) {
				return row("result", "1002");
			}
			if (LocalDate.parse(s(c, "Expire")).isBefore(LocalDate.now())) {
				return row("result", "1003");
			}
			c.put("UsedBy", s(u, "Id"));
			grantCombo(u, find("packages", "T_Id", s(c, "TId")), null);
			return row("result", "1000");
		});

		route("course/cate", p -> page(p, "PageNo", t("classes")));
		route("course/course", p -> {
			JSONObject base = find("subjects", "Subject_Id", p.get("SubjectId"));
			String cate = "2".equals(p.get("Type")) && base != null ? s(base, "Subject_Cate") : v(p, "ClassId");
			return page(p, "PageNo", map(where("subjects", x -> s(x, "Subject_Cate").equals(cate) && x != base),
					x -> subjectRow(x, p.get("UserId"))));
		});
		route("course/detail", p -> {
			JSONObject x = find("subjects", "Subject_Id", p.get("SubjectId"));
			return x == null ? new JSONArray() : one(row("Subject_Intro", s(x, "Subject_Intro"), "Subject_Coach", x.getJSONArray("Coach"),
					"Subject_Coach_State", s(x, "CoachState"), "Subject_Sport", x.getJSONArray("Moves")));
		});
		route("course/comment", p -> page(p, "PageNo", map(newestFirst(where("course_comments", "SubjectId", p.get("SubjectId"))), c -> {
			JSONObject u = user(s(c, "UserId"));
			JSONObject r = row("Comment_Id", s(c, "Comment_Id"), "Comment_UserName", s(u, "UserNickName"), "Comment_Img",
					s(u, "UserHeadImg"), "Comment_SendTime", s(c, "Comment_SendTime"), "Comment_Content", s(c, "Comment_Content"),
					"IS_Return", c.has("Return") ? "1" : "0");
			return c.has("Return") ? r.put("Return_Content", c.getJSONObject("Return")) : r;
		})));
		route("course/tocomment", p -> {
			JSONObject u = user(p.get("UserId")), x = find("subjects", "Subject_Id", p.get("Class_Id"));
			if (u == null || x == null || v(p, "Content").isEmpty()) {
				return status("1001");
			}
			if (!"0".equals(s(x, "Subject_Money")) && !strings(u, "Courses").contains(s(x, "Subject_Id"))) {
				return status("1002");
			}
			t("course_comments").add(row("Comment_Id", nextId("course_comments", "Comment_Id"), "SubjectId", s(x, "Subject_Id"),
					"UserId", s(u, "Id"), "Comment_SendTime", now(), "Comment_Content", p.get("Content")));
			return status("1000");
		});
		route("course/user", p -> page(p, "PageNo", map(strings(user(p.get("UserId")), "Courses"), id -> {
			JSONObject x = find("subjects", "Subject_Id", id);
			return row("Class_Id", id, "Class_Name", s(x, "Subject_Name"), "Class_Content", s(x, "Subject_Content"),
					"Class_Cycle", s(x, "Subject_Cycle"), "Class_Img", s(x, "Subject_Img"), "Class_OtherImg", s(x, "Subject_Img"),
					"Class_VideoPath", s(x, "Subject_VideoPath"), "Class_Intro", s(x, "Subject_Intro"));
		})));
		route("course/recommend", p -> new JSONArray(map(where("subjects", "Recommend", "1"), x -> subjectRow(x, p.get("UserId"))
				.put("ID", s(x, "Subject_Id")).put("ClassName", s(x, "Subject_Name"))
				.put("ClassSection", s(x, "Section")).put("ClassLesson", s(x, "Lesson")).put("ClassPrice", s(x, "Subject_Money"))
				.put("ClassKcal", s(x, "Kcal")))));
		route("course/movement", p -> {
			JSONObject x = find("subjects", "Subject_Id", p.get("ClassId"));
			return x == null ? new JSONArray() : x.getJSONArray("Moves");
		});

		route("activity/activity", p -> page(p, "PageNo", map(t("activities"), a -> {
			List<JSONObject> in = where("signups", "ActivityId", s(a, "Activity_Id"));
			return row("Activity_Id", s(a, "Activity_Id"), "Activity_Name", s(a, "Activity_Name"), "Activity_Img", s(a, "Activity_Img"),
					"Activity_PNum", n(in), "Activity_RegStartTime", s(a, "Activity_RegStartTime"),
					"Activity_RegEndTime", s(a, "Activity_RegEndTime"), "Activity_Money", s(a, "Activity_Money"),
					"Activity_State", s(a, "Activity_State"), "IS_Join", flag(!where(in, "UserId", p.get("UserId")).isEmpty()));
		})));
		route("activity/index", this::activityPage);
		route("activity/detail", p -> {
			JSONObject a = find("activities", "Activity_Id", p.get("ActivityId")), u = user(p.get("UserId"));
			if (a == null) {
				return status("1001");
			}
			List<JSONObject> in = where("signups", "ActivityId", s(a, "Activity_Id"));
			JSONObject mine = find(in, "UserId", p.get("UserId"));
			return one(row("Id", s(a, "Activity_Id"), "ActivityName", s(a, "Activity_Name"), "ActivityStartTime", s(a, "StartTime"),
					"ActivityState", mine == null ? "0" : s(mine, "State"), "ActivityUserName", s(u, "UserNickName"),
					"ActivityUserPhone", s(u, "UserPhone"), "ActivityCodeNum", s(mine, "CodeNum"),
					"ActivityCodeImg", mine == null ? "" : "http://img.example/code" + s(mine, "CodeNum") + ".png", "ActivityPeopleNum", n(in)));
		});
		route("activity/people", p -> page(p, "PageNo", map(where("signups", "ActivityId", p.get("ActivityId")), su -> {
			JSONObject u = user(s(su, "UserId"));
			return row("UserId", s(u, "Id"), "UserNickName", s(u, "UserNickName"), "UserHeadImg", s(u, "UserHeadImg"),
					"UserSex", s(u, "UserSex"), "UserIMSDKUserId", s(u, "IMSDKUserId"));
		})));

		route("index/getCourtesyInfo", p -> {
			JSONObject u = find("users", "UserPhone", p.get("userPhone"));
			JSONArray data = page(p, "PageNo", map(where("coupons", c -> u != null && s(c, "UserId").equals(s(u, "Id"))
					&& s(c, "status").equals(p.get("status"))), c -> row("price", s(c, "price"), "endTime", Long.parseLong(s(c, "endTime")))));
			return row("Result", data.length() > 0 ? "1000" : "1001", "Data", data);
		});
		route("index/usercourtesy", p -> {
			JSONObject u = user(p.get("user_id"));
			if (u == null) {
				return row("result", 1001);
			}
			if (!where(where("coupons", "UserId", s(u, "Id")), "Welcome", "1").isEmpty()) {
				return row("result", 1002);
			}
			t("coupons").add(row("UserId", s(u, "Id"), "price", cfg.optString("WelcomeCoupon"),
					"endTime", String.valueOf(System.currentTimeMillis() / 1000 + 30L * 86400), "status", "0", "Welcome", "1"));
			return row("result", 1000);
		});
		route("index/index", p -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>健身会所</title></head>"
				+ "<body><h3>健身会所</h3><p>场馆预约、课程、教练与健身圈，尽在健身会所。</p></body></html>");
		route("message/index", p -> {
			List<JSONObject> rows = where("messages", m -> s(m, "UserId").equals("0") || s(m, "UserId").equals(p.get("UserId")));
			rows.sort((a, b) -> num(s(b, "Msg_Id"), 0) - num(s(a, "Msg_Id"), 0));
			return page(p, "PageNo", map(rows, m -> row("Msg_Id", s(m, "Msg_Id"), "Msg_Type", s(m, "Msg_Type"),
					"Msg_Content", s(m, "Msg_Content"), "Msg_ItemId", s(m, "Msg_ItemId"), "Msg_Time", s(m, "Msg_Time"))));
		});
		route("search/index", p -> {
			String kw = v(p, "KeyWord"), me = p.get("UserId");
			JSONArray users = page(p, "PageNo", map(where("users", u -> !kw.isEmpty() && !s(u, "Id").equals(me)
					&& (s(u, "UserNickName").contains(kw) || s(u, "UserPhone").contains(kw))), u -> personRow(u, me)));
			JSONArray posts = page(p, "PageNo", map(newestFirst(where("posts", x -> !kw.isEmpty() && s(x, "Content").contains(kw))),
					x -> postRow(x, me)));
			return one(row("FriendArray", users, "XiuArray", posts));
		});
		route("tag/tag_list", p -> page(p, "PageNo", map(where("tags", "Type", v(p, "Type").isEmpty() ? "0" : p.get("Type")),
				x -> row("FitnessId", s(x, "FitnessId"), "FitnessName", s(x, "FitnessName")))));
	}

	/** Answers route m/a with a JSON array or object, or an HTML string; null for a route the backend lacks. */
	synchronized Object handle(String route, Map<String, String> params) throws JSONException {
		Route r = routes.get(route);
		return r == null ? null : r.run(params);
	}

	/** The sign-up page the app opens in a WebView; joining posts back to it and then calls the app's comeBack(). */
	private Object activityPage(Map<String, String> p) throws JSONException {
		JSONObject a = find("activities", "Activity_Id", p.get("ActivityId")), u = user(p.get("UserId"));
		if (a == null) {
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>活动不存在</p></body></html>";
		}
		JSONObject mine = find(where("signups", "ActivityId", s(a, "Activity_Id")), "UserId", p.get("UserId"));
		String note = "";
		if ("1".equals(p.get("join")) && mine == null && u != null) {
			int gold = num(s(u, "UserGoldNum"), 0), price = num(s(a, "Activity_Money"), 0);
			if (!"1".equals(s(a, "Activity_State"))) {
				note = "当前不在报名时间";
			} else if (gold < price) {
				note = "金币不足";
			} else {
				u.put("UserGoldNum", String.valueOf(gold - price));
				t("signups").add(mine = row("ActivityId", s(a, "Activity_Id"), "UserId", s(u, "Id"),
						"CodeNum", String.valueOf(100000 + random.nextInt(900000)), "State", "0"));
				if (price > 0) {
					order(u, "3", s(a, "Activity_Name"), String.valueOf(price), s(a, "Activity_Img"));
				}
			}
		}
		String action = mine != null ? "<p>已报名，票号 " + s(mine, "CodeNum") + "</p><button onclick=\"window.openJava.comeBack()\">查看报名</button>"
				+ ("1".equals(p.get("join")) ? "<script>window.openJava.comeBack();</script>" : "")
				: "<form action=\"index.php\" method=\"get\"><input type=\"hidden\" name=\"g\" value=\"home\">"
				+ "<input type=\"hidden\" name=\"m\" value=\"activity\"><input type=\"hidden\" name=\"a\" value=\"index\">"
				+ "<input type=\"hidden\" name=\"ActivityId\" value=\"" + s(a, "Activity_Id") + "\">"
				+ "<input type=\"hidden\" name=\"UserId\" value=\"" + s(u, "Id") + "\"><input type=\"hidden\" name=\"join\" value=\"1\">"
				+ "<button type=\"submit\">报名（" + s(a, "Activity_Money") + "金币）</button></form>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(a, "Activity_Name") + "</title></head><body>"
				+ "<img src=\"" + s(a, "Activity_Img") + "\" width=\"100%\"><h3>" + s(a, "Activity_Name") + "</h3>" + s(a, "Content")
				+ "<p>活动时间：" + s(a, "StartTime") + "</p><p>报名时间：" + s(a, "Activity_RegStartTime") + " 至 "
				+ s(a, "Activity_RegEndTime") + "</p><p>" + note + "</p>" + action + "</body></html>";
	}

	/** Keeps an uploaded photo; the URL it is served at. */
	String keep(byte[] photo) {
		String path = "/show/" + (photos.size() + 1);
		photos.put(path, photo);
		return "http://img.example" + path;
	}

	private void route(String name, Route r) {
		routes.put(name, r);
	}

	// --- rows the app reads in several places

	private JSONObject userRow(JSONObject u) throws JSONException {
		String id = s(u, "Id");
		JSONArray clubs = new JSONArray();
		for (String g : strings(u, "Clubs")) {
			clubs.put(row("ClubName", s(gym(g), "Name"), "ClubId", g));
		}
		List<String> projects = new ArrayList<>();
		for (String f : ids(s(u, "Fitness"))) {
			projects.add(s(find("tags", "FitnessId", f), "FitnessName"));
		}
		int cards = 0;
		for (JSONObject c : where("user_cards", "UserId", id)) {
			cards += num(s(c, "Num"), 0);
		}
		for (JSONObject c : where("user_combos", "UserId", id)) {
			cards += active(c) ? 1 : 0;
		}
		return row("Result", "1000", "Id", id, "UserPhone", s(u, "UserPhone"), "UserNickName", s(u, "UserNickName"),
				"UserHeadImg", s(u, "UserHeadImg"), "UserSex", s(u, "UserSex"), "UserAge", s(u, "UserAge"),
				"UserFitnessProject", String.join(",", projects), "UserSynopsis", s(u, "UserSynopsis"), "UserOpenId", s(u, "UserOpenId"),
				"IMSDKUserId", s(u, "IMSDKUserId"), "IMSDKPassWord", b64(s(u, "IMSDKPassWord")), "UserGoldNum", s(u, "UserGoldNum"),
				"UserCardNum", String.valueOf(cards), "UserCoach", s(u, "UserCoach"), "UserClassNum", n(strings(u, "Courses")),
				"UserDynamicNum", n(where("posts", "UserId", id)), "UserFriendNum", n(strings(u, "Friends")), "UserClub", clubs);
	}

	/** A user as the search, friend and suggestion lists show one, with IS_Friend relative to the viewer. */
	private JSONObject personRow(JSONObject u, String viewer) throws JSONException {
		return row("UserId", s(u, "Id"), "UserName", s(u, "UserNickName"), "UserPhone", s(u, "UserPhone"),
				"UserOpenId", s(u, "UserOpenId"), "UserHeadImg", s(u, "UserHeadImg"), "UserSynopsis", orNull(s(u, "UserSynopsis")),
				"IMSDKUserId", s(u, "IMSDKUserId"), "IS_Friend", flag(isFriend(viewer, s(u, "Id"))), "UserCoach", s(u, "UserCoach"));
	}

	private JSONObject postRow(JSONObject x, String viewer) throws JSONException {
		JSONObject u = user(s(x, "UserId")), g = gym(s(x, "GymId"));
		JSONArray people = new JSONArray(), labels = new JSONArray();
		for (JSONObject liker : users(strings(x, "Likes"))) {
			people.put(row("People_Id", s(liker, "Id"), "People_HeadImg", s(liker, "UserHeadImg")));
		}
		for (String l : strings(x, "Labels")) {
			labels.put(s(find("tags", "FitnessId", l), "FitnessName"));
		}
		return row("Xiu_D_Id", s(x, "Xiu_D_Id"), "Xiu_D_UserName", s(u, "UserNickName"), "Xiu_D_UserPhone", s(u, "UserPhone"),
				"Xiu_D_SendDate", s(x, "Date"), "Xiu_D_UserHeadImg", s(u, "UserHeadImg"), "Xiu_D_ClubName", g == null ? "null" : s(g, "Name"),
				"Xiu_D_FitLabel", labels, "Xiu_D_Content", s(x, "Content"), "Xiu_D_PicUrl", x.getJSONArray("Pics"),
				"Xiu_D_VideoUrl", s(x, "Video"), "Xiu_D_Approving", n(people), "Xiu_D_Commentary",
				n(where("post_comments", "XiuId", s(x, "Xiu_D_Id"))), "Xiu_D_FriendNum", n(strings(u, "Friends")),
				"Xiu_D_Approving_People", people, "Xiu_D_IsApproving", flag(strings(x, "Likes").contains(viewer)),
				"Xiu_D_IMSDKUserId", s(u, "IMSDKUserId"), "Xiu_D_IsFriend", flag(isFriend(viewer, s(u, "Id"))), "Xiu_D_Coach", s(u, "UserCoach"));
	}

	private JSONObject subjectRow(JSONObject x, String viewer) throws JSONException {
		JSONObject u = user(viewer);
		return row("Subject_Id", s(x, "Subject_Id"), "Subject_Cate", s(x, "Subject_Cate"), "Subject_Name", s(x, "Subject_Name"),
				"Subject_Img", s(x, "Subject_Img"), "Subject_Content", s(x, "Subject_Content"), "Subject_Money", s(x, "Subject_Money"),
				"Subject_ComNum", n(where("course_comments", "SubjectId", s(x, "Subject_Id"))), "Subject_Cycle", s(x, "Subject_Cycle"),
				"Subject_VideoPath", s(x, "Subject_VideoPath"), "Subject_Intro", s(x, "Subject_Intro"),
				"IsBuy", flag(u != null && strings(u, "Courses").contains(s(x, "Subject_Id"))));
	}

	// --- rules shared by several routes

	private List<JSONObject> booked(JSONObject g, LocalDate date) {
		return where(where("reservations", "GymId", s(g, "Id")), "Date", date.toString());
	}

	private static LocalDate day(Map<String, String> p) {
		return LocalDate.now().plusDays(Math.max(0, Math.min(2, num(p.get("Type"), 0))));
	}

	private List<JSONObject> comboUses(JSONObject c, String gymId) {
		return where(where(where("reservations", "Type", "0"), "CardId", s(c, "CardId")), "GymId", gymId);
	}

	/** The user's package card CardId when it is active, of the gym's level or above and has bookings left there. */
	private JSONObject usableCombo(JSONObject u, JSONObject g, String cardId) {
		JSONObject c = find("user_combos", "CardId", cardId);
		JSONObject k = c == null ? null : find("packages", "T_Id", s(c, "TId"));
		return u == null || g == null || k == null || !s(c, "UserId").equals(s(u, "Id")) || !active(c)
				|| num(s(k, "T_Type"), 0) < num(s(g, "Type"), 0) || comboUses(c, s(g, "Id")).size() >= num(s(k, "Times"), 0) ? null : c;
	}

	/** The user's trial card when some are left and it is of the gym's level or above. */
	private JSONObject usableCard(JSONObject u, JSONObject g, String ownId) {
		JSONObject c = find("user_cards", "Id", ownId);
		JSONObject k = c == null ? null : find("cards", "Id", s(c, "CardId"));
		return u == null || g == null || k == null || !s(c, "UserId").equals(s(u, "Id")) || num(s(c, "Num"), 0) < 1
				|| num(s(k, "CardType"), 0) < num(s(g, "Type"), 0) ? null : c;
	}

	private boolean active(JSONObject c) {
		return "0".equals(s(c, "State")) && !LocalDate.parse(s(c, "End")).isBefore(LocalDate.now());
	}

	/** Gives the user package k from today; orderType, when set, also records the purchase. */
	private JSONObject grantCombo(JSONObject u, JSONObject k, String orderType) throws JSONException {
		JSONObject c = row("CardId", nextId("user_combos", "CardId"), "UserId", s(u, "Id"), "TId", s(k, "T_Id"), "State", "0");
		t("user_combos").add(grantDates(c, k));
		if (orderType != null) {
			order(u, orderType, s(k, "T_Name"), s(k, "T_Money"), s(k, "T_Img"));
		}
		return c;
	}

	private static JSONObject grantDates(JSONObject c, JSONObject k) throws JSONException {
		LocalDate start = LocalDate.now();
		return c.put("Start", start.toString()).put("End", start.plusDays(num(s(k, "T_UseState"), 0)).toString());
	}

	private void order(JSONObject u, String type, String name, String money, String img) throws JSONException {
		t("orders").add(row("UserId", s(u, "Id"), "Pay_T_Type", type, "Pay_T_Name", name, "Pay_T_Money", money,
				"Pay_T_Time", now(), "Pay_T_Img", img));
	}

	private void link(JSONObject a, JSONObject b, boolean on) throws JSONException {
		for (JSONObject[] pair : new JSONObject[][] {{a, b}, {b, a}}) {
			List<String> f = strings(pair[0], "Friends");
			f.remove(s(pair[1], "Id"));
			if (on) {
				f.add(s(pair[1], "Id"));
			}
			pair[0].put("Friends", new JSONArray(f));
		}
	}

	private boolean isFriend(String viewer, String other) {
		return strings(user(viewer), "Friends").contains(other);
	}

	private List<JSONObject> friendsOf(JSONObject u) {
		return users(strings(u, "Friends"));
	}

	private String clubName(JSONObject u) {
		List<String> clubs = strings(u, "Clubs");
		return clubs.isEmpty() ? "" : s(gym(clubs.get(0)), "Name");
	}

	private static String km(Map<String, String> p, JSONObject g) {
		double lon = dbl(p.get("User_long")), lat = dbl(p.get("User_lat"));
		if (Double.isNaN(lon) || Double.isNaN(lat)) {
			return "0";
		}
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(dbl(s(g, "Latitude")));
		double dLon = Math.toRadians(dbl(s(g, "Longitude")) - lon);
		double c = Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon)));
		return String.valueOf(Math.round(c * 6371.0 * 100) / 100.0);
	}

	// --- table helpers

	private List<JSONObject> t(String table) {
		return t.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private JSONObject user(String id) {
		return find("users", "Id", id);
	}

	private JSONObject coach(String id) {
		JSONObject u = user(id);
		return "1".equals(s(u, "UserCoach")) ? u : null;
	}

	private JSONObject gym(String id) {
		return find("gyms", "Id", id);
	}

	private JSONObject post(String id) {
		return find("posts", "Xiu_D_Id", id);
	}

	private List<JSONObject> users(List<String> ids) {
		List<JSONObject> out = new ArrayList<>();
		for (String id : ids) {
			if (user(id) != null) {
				out.add(user(id));
			}
		}
		return out;
	}

	private JSONObject find(String table, String key, String val) {
		return find(t(table), key, val);
	}

	private static JSONObject find(List<JSONObject> rows, String key, String val) {
		List<JSONObject> hit = where(rows, key, val);
		return hit.isEmpty() ? null : hit.get(0);
	}

	private List<JSONObject> where(String table, String key, String val) {
		return where(t(table), key, val);
	}

	private static List<JSONObject> where(List<JSONObject> rows, String key, String val) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : rows) {
			if (val != null && !val.isEmpty() && val.equals(o.optString(key))) {
				out.add(o);
			}
		}
		return out;
	}

	private List<JSONObject> where(String table, Predicate<JSONObject> keep) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : t(table)) {
			if (keep.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<>(rows);
		Collections.reverse(out);
		return out;
	}

	private interface Row<T> {
		JSONObject of(T item) throws JSONException;
	}

	private static <T> List<JSONObject> map(List<T> items, Row<T> f) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (T item : items) {
			out.add(f.of(item));
		}
		return out;
	}

	/** Page PageNo (or pageno) of the rows, PageSize rows (10 when not sent) a page; [] past the end. */
	private static JSONArray page(Map<String, String> p, String pageKey, List<JSONObject> rows) {
		int no = Math.max(1, num(p.get(pageKey), 1)), size = num(p.get("PageSize"), 10);
		size = size < 1 || size > 100 ? 10 : size;
		JSONArray out = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	private String nextId(String table, String key) {
		int max = 0;
		for (JSONObject o : t(table)) {
			max = Math.max(max, num(o.optString(key), 0));
		}
		return String.valueOf(max + 1);
	}

	// --- values

	private static JSONObject row(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONArray one(JSONObject o) {
		return new JSONArray().put(o);
	}

	private static JSONArray status(String code, Object... kv) throws JSONException {
		Object[] all = Arrays.copyOf(new Object[] {"Result", code}, kv.length + 2);
		System.arraycopy(kv, 0, all, 2, kv.length);
		return one(row(all));
	}

	private static String s(JSONObject o, String key) {
		return o == null ? "" : o.optString(key);
	}

	private static String v(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static List<String> strings(JSONObject o, String key) {
		List<String> out = new ArrayList<>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	/** The non-empty parts of a comma list such as ",3,5,". */
	private static List<String> ids(String list) {
		List<String> out = new ArrayList<>();
		for (String part : list.split(",")) {
			if (!part.trim().isEmpty()) {
				out.add(part.trim());
			}
		}
		return out;
	}

	private static String n(List<?> rows) {
		return String.valueOf(rows.size());
	}

	private static String n(JSONArray a) {
		return String.valueOf(a.length());
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static String orNull(String text) {
		return text.isEmpty() ? "null" : text;
	}

	private static int num(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static double dbl(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String now() {
		return LocalDateTime.now().format(MINUTE);
	}
}
