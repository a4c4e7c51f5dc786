/*
 * Stand-in for the IM service's team side (registered by ImServer): groups (teams kept by id with
 * their owner, name, custom info and members; team messages pushed to the other members and kept
 * until each acknowledges them) and each account's friends list and blacklist (the two "WB" lists,
 * told apart by the SDK's "type": 1 friends, 2 blacklist). Team message pushes go through
 * ImServer's kept messages, so a member that logs in later gets them then. It also answers the
 * login sync's customer-service version while no customer-service list is kept.
 */
package imserver;

import am.imsdk.cmd.CommandType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Teams {
	/** The error codes of a request on a team that does not exist, or that the caller may not change. */
	static final int NO_TEAM = 301, NOT_ALLOWED = 302;
	/** The members a team may hold. */
	static final int MAX_COUNT = 100;
	static final int FRIENDS = 1, BLACKLIST = 2;

	private static final class Team {
		final long id;
		final long owner;
		final int type;
		String name;
		String exInfo = "";
		final List<Long> members = new ArrayList<Long>();

		Team(long id, long owner, int type, String name) {
			this.id = id;
			this.owner = owner;
			this.type = type;
			this.name = name;
			members.add(owner);
		}

		JSONObject info() throws JSONException {
			return new JSONObject().put("uid", owner).put("teamid", id).put("teamname", name)
					.put("maxcount", MAX_COUNT).put("teamtype", type).put("exinfo", exInfo);
		}
	}

	private final ImServer server;
	private final Map<Long, Team> teams = new LinkedHashMap<Long, Team>();
	/** uid => (list type => uids on that list). */
	private final Map<Long, Map<Integer, Set<Long>>> lists = new HashMap<Long, Map<Integer, Set<Long>>>();
	private long nextTeamId = 1001;

	Teams(ImServer server) {
		this.server = server;
		server.setHandler(CommandType.IM_CMD_TEAM_CREATE, this::create);
		server.setHandler(CommandType.IM_CMD_TEAM_DELETE, this::delete);
		server.setHandler(CommandType.IM_CMD_TEAM_ADD_MEMBER, this::addMember);
		server.setHandler(CommandType.IM_CMD_TEAM_REMOVE_MEMBER, this::removeMember);
		server.setHandler(CommandType.IM_CMD_TEAM_SET_INFO, this::setInfo);
		server.setHandler(CommandType.IM_CMD_TEAM_GET_MEMBERS, this::getMembers);
		server.setHandler(CommandType.IM_CMD_TEAM_GET_ALL, this::getAll);
		server.setHandler(CommandType.IM_CMD_TEAM_GET_INFO, this::getInfo);
		// A group is its own only sub-team.
		server.setHandler(CommandType.IM_CMD_TEAM_GET_SUB_TEAMS, this::getInfo);
		server.setHandler(CommandType.IM_CMD_IM_SEND_TEAM_MSG, this::sendTeamMessage);
		server.setHandler(CommandType.IM_CMD_IM_TEAM_MSG_RECEIVED, (from, request) -> {
			server.dropKept(from.uid, message -> message.optLong("msgid") == request.optLong("msgid")
					&& message.optLong("toteamid") == request.optLong("teamid"));
			return ok();
		});
		server.setHandler(CommandType.IM_CMD_TEAM_ADD_MEMBER_2_WB, this::addToList);
		server.setHandler(CommandType.IM_CMD_TEAM_DEL_MEMBER_FROM_WB, (from, request) -> {
			synchronized (this) {
				list(from.uid, request.optInt("type")).remove(request.optLong("uid"));
			}
			return ok();
		});
		server.setHandler(CommandType.IM_CMD_TEAM_GET_WB_MEMBERS, (from, request) -> {
			synchronized (this) {
				return ImServer.Reply.ok(new JSONObject().put("uidlist",
						new JSONArray(list(from.uid, request.optInt("type")))));
			}
		});
	}

	private static ImServer.Reply error(int code, String text) throws JSONException {
		return new ImServer.Reply(code, new JSONObject().put("error", text));
	}

	private static ImServer.Reply ok() {
		return ImServer.Reply.ok(new JSONObject());
	}

	/** The team "teamid" names if the caller is one of its members, else null. */
	private Team memberTeam(ImServer.Connection from, long teamId) {
		Team team = teams.get(teamId);
		return team != null && team.members.contains(from.uid) ? team : null;
	}

	private synchronized ImServer.Reply create(ImServer.Connection from, JSONObject request) throws JSONException {
		if (from.uid == 0) {
			return error(NOT_ALLOWED, "not logged in");
		}
		Team team = new Team(nextTeamId++, from.uid, request.optInt("teamtype"), request.optString("teamname"));
		teams.put(team.id, team);
		return ImServer.Reply.ok(new JSONObject().put("teamid", team.id).put("maxcount", MAX_COUNT));
	}

	private synchronized ImServer.Reply delete(ImServer.Connection from, JSONObject request) throws JSONException {
		Team team = teams.get(request.optLong("teamid"));
		if (team == null) {
			return error(NO_TEAM, "no such team");
		}
		if (team.owner != from.uid) {
			return error(NOT_ALLOWED, "only the owner deletes a team");
		}
		teams.remove(team.id);
		return ok();
	}

	private synchronized ImServer.Reply addMember(ImServer.Connection from, JSONObject request) throws JSONException {
		Team team = memberTeam(from, request.optLong("teamid"));
		long uid = request.optLong("uid");
		if (team == null) {
			return error(NO_TEAM, "no such team");
		}
		if (!server.hasAccount(uid)) {
			return error(ImServer.NO_ACCOUNT, "CustomUserID don't Exist");
		}
		if (team.members.size() >= MAX_COUNT) {
			return error(NOT_ALLOWED, "the team is full");
		}
		if (!team.members.contains(uid)) {
			team.members.add(uid);
		}
		return ok();
	}

	/** The caller's own uid quits the team; another member is removed by the owner only. */
	private synchronized ImServer.Reply removeMember(ImServer.Connection from, JSONObject request)
			throws JSONException {
		Team team = memberTeam(from, request.optLong("teamid"));
		long uid = request.optLong("uid");
		if (team == null) {
			return error(NO_TEAM, "no such team");
		}
		if (uid != from.uid && team.owner != from.uid) {
			return error(NOT_ALLOWED, "only the owner removes a member");
		}
		team.members.remove(uid);
		return ok();
	}

	private synchronized ImServer.Reply setInfo(ImServer.Connection from, JSONObject request) throws JSONException {
		Team team = memberTeam(from, request.optLong("teamid"));
		if (team == null) {
			return error(NO_TEAM, "no such team");
		}
		team.name = request.optString("teamname", team.name);
		team.exInfo = request.optString("exinfo", team.exInfo);
		return ok();
	}

	private synchronized ImServer.Reply getMembers(ImServer.Connection from, JSONObject request)
			throws JSONException {
		Team team = memberTeam(from, request.optLong("teamid"));
		if (team == null) {
			return error(NO_TEAM, "no such team");
		}
		return ImServer.Reply.ok(new JSONObject().put("uidlist", new JSONArray(team.members)));
	}

	/** The ids of the teams "uid" is a member of. */
	private synchronized ImServer.Reply getAll(ImServer.Connection from, JSONObject request) throws JSONException {
		JSONArray ids = new JSONArray();
		for (Team team : teams.values()) {
			if (team.members.contains(request.optLong("uid"))) {
				ids.put(team.id);
			}
		}
		return ImServer.Reply.ok(new JSONObject().put("teamidlist", ids));
	}

	/** The info of the teams in "teamidlist" (or of team "teamid") that exist. */
	private synchronized ImServer.Reply getInfo(ImServer.Connection from, JSONObject request) throws JSONException {
		JSONArray ids = request.has("teamidlist") ? request.getJSONArray("teamidlist")
				: new JSONArray().put(request.optLong("teamid"));
		JSONArray infos = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			Team team = teams.get(ids.getLong(i));
			if (team != null) {
				infos.put(team.info());
			}
		}
		return ImServer.Reply.ok(new JSONObject().put("teaminfolist", infos));
	}

	/**
	 * Gives the message an id and a send time (in seconds) and keeps it for each other member. A
	 * member that has just quit may still send: the SDK tells the group after it has left.
	 */
	private ImServer.Reply sendTeamMessage(ImServer.Connection from, JSONObject request) throws JSONException {
		List<Long> receivers;
		synchronized (this) {
			Team team = teams.get(request.optLong("toteamid"));
			if (team == null || from.uid == 0) {
				return error(NO_TEAM, "no such team");
			}
			receivers = new ArrayList<Long>(team.members);
		}
		receivers.remove(from.uid);
		long msgId = server.newMsgId();
		long sendTime = System.currentTimeMillis() / 1000;
		JSONObject message = new JSONObject().put("fromuid", from.uid).put("toteamid", request.optLong("toteamid"))
				.put("msgid", msgId).put("sendtime", sendTime).put("msgtype", request.optInt("msgtype"))
				.put("msgcontent", request.optString("msgcontent"));
		ImServer.Reply reply = ImServer.Reply.ok(new JSONObject().put("msgid", msgId).put("sendtime", sendTime));
		reply.then = () -> {
			for (long uid : receivers) {
				server.keep(uid, message);
			}
		};
		return reply;
	}

	private Set<Long> list(long uid, int type) {
		return lists.computeIfAbsent(uid, key -> new HashMap<Integer, Set<Long>>()).computeIfAbsent(type,
				key -> new LinkedHashSet<Long>());
	}

	/** Adds "uid" to the caller's friends list or blacklist; it leaves the other list. */
	private synchronized ImServer.Reply addToList(ImServer.Connection from, JSONObject request)
			throws JSONException {
		long uid = request.optLong("uid");
		int type = request.optInt("type");
		if (type != FRIENDS && type != BLACKLIST) {
			return error(NOT_ALLOWED, "no such list");
		}
		if (!server.hasAccount(uid) || uid == from.uid) {
			return error(ImServer.NO_ACCOUNT, "CustomUserID don't Exist");
		}
		list(from.uid, type == FRIENDS ? BLACKLIST : FRIENDS).remove(uid);
		list(from.uid, type).add(uid);
		return ok();
	}
}
