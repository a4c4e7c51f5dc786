/*
 * Part of the stand-in for the IM service: the users' profiles and what the SDK looks up beside
 * them. SET_INFO stores a user's baseinfo and exinfo (Base64, as the SDK sends them) on the account
 * with a new version each ("bv", "v"; in milliseconds, so the SDK's org.json reads them as Long),
 * and ImServer's GET_INFO returns them. GET_PROPERTY tells which custom user ids exist. The users
 * around: each request stores the caller's position (xpos longitude, ypos latitude) and answers the
 * users with a stored position, nearest first, 28 from the index "page" on (the SDK sends the
 * count it already holds). Customer-service accounts and service numbers exist only as a caller adds them
 * (addCustomerService, addServiceNumber): the SDK's sync at login reads the list version, the ids
 * with their versions and their info; with none the version is 0 and the lists are empty.
 */
package imserver;

import am.imsdk.cmd.CommandType;

import imserver.ImServer.Connection;
import imserver.ImServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Profiles {
	/** The users around go out in pages of this many. */
	private static final int AROUND_PAGE = 28;
	private static final int CUSTOMER_SERVICE = 6, SERVICE_NUMBER = 8;

	private final ImServer server;
	/** uid -> {longitude, latitude} of the user's last request for the users around. */
	private final Map<Long, double[]> positions = new ConcurrentHashMap<Long, double[]>();
	/** uid -> the entry the customer-service or service-number info reply carries for it. */
	private final Map<Long, JSONObject> services = new ConcurrentHashMap<Long, JSONObject>();
	private volatile long customerServiceVersion;

	Profiles(ImServer server) {
		this.server = server;
		server.setHandler(CommandType.IM_CMD_USER_SET_INFO, this::setInfo);
		server.setHandler(CommandType.IM_CMD_USER_GET_PROPERTY, this::existing);
		server.setHandler(CommandType.IM_CMD_AROUND_GET_USERS, this::around);
		server.setHandler(CommandType.IM_CMD_USER_GET_CS_VERSION,
				(from, request) -> Reply.ok(new JSONObject().put("csver", customerServiceVersion)));
		server.setHandler(CommandType.IM_CMD_USER_GET_CS_ID_VERSION, this::customerServiceIds);
		server.setHandler(CommandType.IM_CMD_USER_GET_CUSTOMER_SERVICE_INFO,
				(from, request) -> Reply.ok(new JSONObject().put("cslist", services(request, CUSTOMER_SERVICE))));
		server.setHandler(CommandType.IM_CMD_SERVICE_GET_INFO,
				(from, request) -> Reply.ok(new JSONObject().put("snlist", services(request, SERVICE_NUMBER))));
	}

	/** Stores "baseinfo" and "exinfo", those present, on the caller's account. */
	private Reply setInfo(Connection from, JSONObject request) throws JSONException {
		ImServer.Account account = server.account(from.uid);
		if (account == null) {
			return new Reply(ImServer.NO_ACCOUNT, new JSONObject().put("error", "CustomUserID don't Exist"));
		}
		synchronized (account) {
			for (String[] field : new String[][] { { "baseinfo", "bv" }, { "exinfo", "v" } }) {
				if (request.has(field[0])) {
					long version = ((Number) account.info.getOrDefault(field[1], 0L)).longValue();
					account.info.put(field[0], request.getString(field[0]));
					account.info.put(field[1], Math.max(version + 1, System.currentTimeMillis()));
				}
			}
		}
		return Reply.ok(new JSONObject());
	}

	/** Those of the custom user ids in "cidlist" that have an account, in that order. */
	private Reply existing(Connection from, JSONObject request) throws JSONException {
		JSONArray cids = request.optJSONArray("cidlist");
		JSONArray found = new JSONArray();
		for (int i = 0; cids != null && i < cids.length(); i++) {
			if (server.account(cids.getString(i)) != null) {
				found.put(cids.getString(i));
			}
		}
		return Reply.ok(new JSONObject().put("cidlist", found));
	}

	private Reply around(Connection from, JSONObject request) throws JSONException {
		if (from.uid == 0) {
			return new Reply(ImServer.NO_ACCOUNT, new JSONObject().put("error", "CustomUserID don't Exist"));
		}
		double longitude = request.getDouble("xpos"), latitude = request.getDouble("ypos");
		positions.put(from.uid, new double[] { longitude, latitude });
		double scale = Math.cos(Math.toRadians(latitude));
		List<Map.Entry<Long, double[]>> near = new ArrayList<Map.Entry<Long, double[]>>(positions.entrySet());
		near.sort(Comparator.comparingDouble(user -> Math.hypot((user.getValue()[0] - longitude) * scale,
				user.getValue()[1] - latitude)));
		JSONArray users = new JSONArray();
		for (int i = Math.max(0, request.optInt("page")); i < near.size() && users.length() < AROUND_PAGE; i++) {
			double[] position = near.get(i).getValue();
			users.put(new JSONObject().put("uid", near.get(i).getKey()).put("xpos", position[0])
					.put("ypos", position[1]));
		}
		return Reply.ok(new JSONObject().put("userlocations", users));
	}

	private Reply customerServiceIds(Connection from, JSONObject request) throws JSONException {
		JSONArray ids = new JSONArray();
		for (Map.Entry<Long, JSONObject> service : services.entrySet()) {
			if ((service.getKey() & 0xf) == CUSTOMER_SERVICE) {
				ids.put(new JSONObject().put("csid", service.getKey()).put("v", service.getValue().getLong("v")));
			}
		}
		return Reply.ok(new JSONObject().put("csidverlist", ids));
	}

	/** The entries of the uids in "uidlist" that are of the kind (the uid's last hex digit). */
	private JSONArray services(JSONObject request, int kind) throws JSONException {
		JSONArray uids = request.optJSONArray("uidlist");
		JSONArray entries = new JSONArray();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			JSONObject service = services.get(uids.getLong(i));
			if (service != null && (uids.getLong(i) & 0xf) == kind) {
				entries.put(service);
			}
		}
		return entries;
	}

	/** Opens a customer-service account and returns its uid. */
	public synchronized long addCustomerService(String cid, String nickname, String email, String tel)
			throws JSONException {
		long uid = server.addAccount(cid, CUSTOMER_SERVICE);
		customerServiceVersion = Math.max(customerServiceVersion + 1, System.currentTimeMillis());
		services.put(uid, new JSONObject().put("enable", 1).put("uid", uid).put("cid", cid).put("email", email)
				.put("nickname", nickname).put("tel", tel).put("v", customerServiceVersion).put("fid", ""));
		return uid;
	}

	/** Opens a service number and returns its uid. */
	public long addServiceNumber(String cid, String name, String description) throws JSONException {
		long uid = server.addAccount(cid, SERVICE_NUMBER);
		services.put(uid, new JSONObject().put("uid", uid).put("cid", cid).put("snname", name)
				.put("desc", description));
		return uid;
	}
}
