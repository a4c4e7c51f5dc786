/*
 * Part of the stand-in for the IM service: the data it keeps in memory, shared by the socket server
 * (ImServer) and its HTTPS community API (CommunityServer). It holds the http tokens handed out at
 * login (the login reply's "httptoken", which the SDK sends back as "token" to the community API)
 * and the community: topics, the comments published on them, and what users did to them (opts).
 */
package imserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImStore {
	/** How many comments or opts one community reply carries at most. */
	static final int PAGE = 20;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Long> httpTokens = new HashMap<String, Long>();
	/** Topics and comments in the order they were published; a comment's topicId is its topic's id. */
	private final List<Item> items = new ArrayList<Item>();
	private final List<Opt> opts = new ArrayList<Opt>();
	private long lastId;
	private long lastTime;

	private static final class Item {
		long id;
		long topicId;
		long uid;
		String content;
		JSONArray images;
		long time;
	}

	private static final class Opt {
		long communityId;
		int ntype;
		long uid;
		long time;
	}

	/** A new http token for a login of uid, for the login reply; the uid's earlier tokens stay valid. */
	public synchronized String issueHttpToken(long uid) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b & 0xff));
		}
		httpTokens.put(token.toString(), uid);
		return token.toString();
	}

	/** The uid the token was issued to, or 0 for a token this store never issued. */
	public synchronized long uidOfHttpToken(String token) {
		Long uid = token == null ? null : httpTokens.get(token);
		return uid == null ? 0 : uid;
	}

	/** Times are milliseconds, strictly increasing, so that a time names one item. */
	private long nextTime() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/**
	 * Publishes content as uid: a new topic when communityId is 0, else a comment on the topic with
	 * that id. The new item's id, or 0 when there is no such topic.
	 */
	public synchronized long publish(long uid, long communityId, String content, JSONArray images) {
		if (communityId != 0 && topic(communityId) == null) {
			return 0;
		}
		Item item = new Item();
		item.id = ++lastId;
		item.topicId = communityId;
		item.uid = uid;
		item.content = content;
		item.images = images == null ? new JSONArray() : images;
		item.time = nextTime();
		items.add(item);
		return item.id;
	}

	/** Records that uid did ntype (a like, ...) to the community item; false when there is no such item. */
	public synchronized boolean opt(long uid, long communityId, int ntype) {
		if (topic(communityId) == null) {
			return false;
		}
		Opt opt = new Opt();
		opt.communityId = communityId;
		opt.ntype = ntype;
		opt.uid = uid;
		opt.time = nextTime();
		opts.add(opt);
		return true;
	}

	public synchronized boolean hasTopic(long id) {
		return topic(id) != null;
	}

	private Item topic(long id) {
		for (Item item : items) {
			if (item.id == id && item.topicId == 0) {
				return item;
			}
		}
		return null;
	}

	private static JSONObject toJson(Item item) throws JSONException {
		JSONObject json = new JSONObject().put("uid", item.uid).put("content", item.content)
				.put("images", item.images).put("time", item.time);
		return item.topicId == 0 ? json.put("topicid", item.id) : json.put("commid", item.id).put("topicid", item.topicId);
	}

	/**
	 * One page of topics, newest first: all topics, or for ntype 2 those of destUid; only those older
	 * than time when time is not 0. "end_time" is the time to ask with for the next page, 0 when this
	 * page holds the oldest topic.
	 */
	public synchronized JSONObject topicList(int ntype, long destUid, long time, int pageNum) throws JSONException {
		JSONArray list = new JSONArray();
		long endTime = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item.topicId != 0 || (ntype == 2 && item.uid != destUid) || (time != 0 && item.time >= time)) {
				continue;
			}
			if (list.length() >= Math.max(pageNum, 1)) {
				endTime = list.getJSONObject(list.length() - 1).getLong("time");
				break;
			}
			list.put(toJson(item));
		}
		return new JSONObject().put("topiclist", list).put("end_time", endTime);
	}

	/** The topics with the given ids, in that order; ids of no topic are left out. */
	public synchronized JSONObject topicInfo(JSONArray topicIds) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < topicIds.length(); i++) {
			Item topic = topic(topicIds.getLong(i));
			if (topic != null) {
				list.put(toJson(topic));
			}
		}
		return new JSONObject().put("topiclist", list);
	}

	/**
	 * The comments on a topic published after time, oldest first, one page; "end_time" is the time
	 * of the last one (the time to ask with for the next page), "hasnext" whether more follow.
	 */
	public synchronized JSONObject comments(long topicId, long time) throws JSONException {
		JSONArray list = new JSONArray();
		long endTime = time;
		boolean hasNext = false;
		for (Item item : items) {
			if (item.topicId != topicId || topicId == 0 || item.time <= time) {
				continue;
			}
			if (list.length() == PAGE) {
				hasNext = true;
				break;
			}
			list.put(toJson(item));
			endTime = item.time;
		}
		return new JSONObject().put("topicid", topicId).put("end_time", endTime).put("hasnext", hasNext)
				.put("commlist", list);
	}

	/** The users who did ntype to a community item after time, in that order, one page, as comments() pages. */
	public synchronized JSONObject opts(long communityId, int ntype, long time) throws JSONException {
		JSONArray users = new JSONArray();
		long endTime = time;
		boolean hasNext = false;
		for (Opt opt : opts) {
			if (opt.communityId != communityId || opt.ntype != ntype || opt.time <= time) {
				continue;
			}
			if (users.length() == PAGE) {
				hasNext = true;
				break;
			}
			users.put(new JSONObject().put("uid", opt.uid).put("time", opt.time));
			endTime = opt.time;
		}
		return new JSONObject().put("communityid", communityId).put("ntype", ntype).put("end_time", endTime)
				.put("hasnext", hasNext).put("userlist", users);
	}
}
