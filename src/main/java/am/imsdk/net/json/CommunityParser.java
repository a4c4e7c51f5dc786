/*
 * Translates between the community API's JSON and the imsdk.data.community types. Requests leave
 * as JSONArrays built from CommRequest, OptRequest or topic id lists. Replies arrive either as
 * text, which parseObject turns into a JSONObject, or as a JSONObject already. Fields are read
 * with opt getters, so a missing number becomes 0, a missing string becomes empty and a missing
 * flag becomes false, instead of an error. Batch parsers return one item per list entry, while the
 * single-request helpers go through firstEntry and read index 0 only.
 */
package am.imsdk.net.json;

import am.imsdk.community.task.CommRequest;
import am.imsdk.community.task.OptRequest;
import am.imsdk.t.DTLog;

import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMTopicCommInfo;
import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.CMUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the community API's request arrays and reads its replies:
 * gettopiclist and gettopicinfo answer {"topiclist":[topic...]} (a topic: topicid, uid, content,
 * images, time; gettopiclist adds "end_time"), batchgetcommlist answers {"topiccommlist":[{topicid,
 * end_time, hasnext, commlist:[comment...]}]} (a comment: commid, topicid, uid, content, images,
 * time), opt answers {"topicoptlist":[{communityid, ntype, end_time, hasnext, userlist:[{uid}]}]}.
 * A single (not batch) request reads the first entry of the list.
 */
public final class CommunityParser {
	private CommunityParser() {
	}

	/** null when the text is not a JSON object. */
	public static JSONObject parseObject(String text) {
		// Null text returns null without logging; malformed text is logged and also returns null,
		// so callers need only a null check.
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			DTLog.e("not a JSON object: " + text);
			return null;
		}
	}

	public static JSONArray buildCommReqArray(List commRequests) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < commRequests.size(); i++) {
			// Each list item must be a CommRequest, or the cast throws ClassCastException; the
			// output keeps the list order.
			CommRequest request = (CommRequest) commRequests.get(i);
			array.put(new JSONObject().put("communityid", request.getCommunityId())
					.put("communitytype", request.getCommunityType()).put("type", request.getType())
					.put("time", request.getTime()));
		}
		return array;
	}

	public static JSONArray buildOptReqArray(List optRequests) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < optRequests.size(); i++) {
			// Same object shape as the comm array plus filtertype; the items must be OptRequest.
			OptRequest request = (OptRequest) optRequests.get(i);
			array.put(new JSONObject().put("communityid", request.getCommunityId()).put("type", request.getType())
					.put("communitytype", request.getCommunityType()).put("filtertype", request.getFilterType())
					.put("time", request.getTime()));
		}
		return array;
	}

	/** The ids are Longs. */
	public static JSONArray buildTopicIdArray(List topicIds) {
		// Wraps the list as given, so an empty list becomes [].
		return new JSONArray(topicIds);
	}

	/** The topics of a gettopiclist or gettopicinfo reply; null when it has none to read. */
	public static List parseTopicInfoList(JSONObject reply) {
		// A null reply or a missing topiclist gives null, whereas an empty topiclist gives an
		// empty list.
		JSONArray topics = reply == null ? null : reply.optJSONArray("topiclist");
		if (topics == null) {
			return null;
		}
		List list = new ArrayList();
		for (int i = 0; i < topics.length(); i++) {
			JSONObject json = topics.optJSONObject(i);
			CMTopicInfo topic = new CMTopicInfo();
			topic.setTopicId(json.optLong("topicid"));
			topic.setUid(json.optLong("uid"));
			topic.setContent(json.optString("content"));
			topic.setImages(parseStrings(json.optJSONArray("images")));
			topic.setTime(json.optLong("time"));
			list.add(topic);
		}
		return list;
	}

	public static List<CMTopicCommInfo> parseTopicCommInfoList(String text) {
		JSONObject reply = parseObject(text);
		// Unlike parseCommInfoList, this takes raw text and keeps every entry as one
		// CMTopicCommInfo with its topic id and end_time.
		JSONArray entries = reply == null ? null : reply.optJSONArray("topiccommlist");
		if (entries == null) {
			return null;
		}
		List<CMTopicCommInfo> list = new ArrayList<CMTopicCommInfo>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.optJSONObject(i);
			CMTopicCommInfo info = new CMTopicCommInfo();
			info.setTopicId(entry.optLong("topicid"));
			info.setEnd_time(entry.optLong("end_time"));
			info.setComminfoList(parseComments(entry.optJSONArray("commlist")));
			list.add(info);
		}
		return list;
	}

	/** The comments of the first entry of a batchgetcommlist reply. */
	public static List<CMCommInfo> parseCommInfoList(JSONObject reply) {
		// Reads the first topic only: no reply or no entries gives null, while an entry without
		// commlist gives an empty list.
		JSONObject entry = firstEntry(reply, "topiccommlist");
		return entry == null ? null : parseComments(entry.optJSONArray("commlist"));
	}

	/** Whether more comments follow the first entry's. */
	public static boolean hasNextPage(JSONObject reply) {
		JSONObject entry = firstEntry(reply, "topiccommlist");
		// A missing reply, list, entry or hasnext flag all mean there is no next page.
		return entry != null && entry.optBoolean("hasnext");
	}

	public static List parseTopicOptInfoList(String text) {
		JSONObject reply = parseObject(text);
		// Null when the text is not JSON or lacks topicoptlist; otherwise one CMTopicOptInfo per
		// entry, in reply order.
		JSONArray entries = reply == null ? null : reply.optJSONArray("topicoptlist");
		if (entries == null) {
			return null;
		}
		List list = new ArrayList();
		for (int i = 0; i < entries.length(); i++) {
			list.add(parseOptEntry(entries.optJSONObject(i)));
		}
		return list;
	}

	/** The first entry of an opt reply; null when it has none. */
	public static CMTopicOptInfo parseTopicOptInfo(JSONObject reply) {
		JSONObject entry = firstEntry(reply, "topicoptlist");
		return entry == null ? null : parseOptEntry(entry);
	}

	/** Whether more users follow the first entry's. */
	public static boolean parseHasOpt(JSONObject reply) {
		JSONObject entry = firstEntry(reply, "topicoptlist");
		// Same first-entry rule as hasNextPage, applied to topicoptlist.
		return entry != null && entry.optBoolean("hasnext");
	}

	private static JSONObject firstEntry(JSONObject reply, String listName) {
		// An empty list or a first entry that is not an object also gives null.
		JSONArray entries = reply == null ? null : reply.optJSONArray(listName);
		return entries == null ? null : entries.optJSONObject(0);
	}

	private static CMTopicOptInfo parseOptEntry(JSONObject entry) {
		CMTopicOptInfo info = new CMTopicOptInfo();
		info.setCommunityId(entry.optLong("communityid"));
		info.setNtype(entry.optInt("ntype"));
		info.setEndTime(entry.optLong("end_time"));
		List users = new ArrayList();
		// A missing userlist yields an empty user list, never null; each user carries only its
		// uid.
		JSONArray userList = entry.optJSONArray("userlist");
		for (int i = 0; userList != null && i < userList.length(); i++) {
			CMUserInfo user = new CMUserInfo();
			user.setUid(userList.optJSONObject(i).optLong("uid"));
			users.add(user);
		}
		info.setUserInfoList(users);
		return info;
	}

	private static List<CMCommInfo> parseComments(JSONArray comments) {
		List<CMCommInfo> list = new ArrayList<CMCommInfo>();
		// The null check sits in the loop condition, so a missing array yields an empty list.
		for (int i = 0; comments != null && i < comments.length(); i++) {
			JSONObject json = comments.optJSONObject(i);
			CMCommInfo comment = new CMCommInfo();
			comment.setCommId(json.optLong("commid"));
			comment.setTopicId(json.optLong("topicid"));
			comment.setUid(json.optLong("uid"));
			comment.setContent(json.optString("content"));
			comment.setImages(parseStrings(json.optJSONArray("images")));
			comment.setTime(json.optLong("time"));
			list.add(comment);
		}
		return list;
	}

	private static List parseStrings(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; array != null && i < array.length(); i++) {
			// optString converts non-string items to text, so a number 5 becomes the string 5, and
			// a missing array gives an empty list.
			list.add(array.optString(i));
		}
		return list;
	}
}
