/*
 * Maps each protocol command to its wire number. The numbers are grouped in hundreds by area, with
 * pushes from 1001 upward.
 */
package am.imsdk.cmd;

/**
 * The command numbers on the wire (header bytes 2-3): the requests the SDK sends, whose replies
 * carry the same number, and the pushes the server sends (IM_PUSH_*). The IM stand-in uses this
 * enum too, so both sides agree.
 */
public enum CommandType {
	// session
	IM_CMD_HEARTBEAT(1),

	// user and account
	IM_CMD_USER_REGISTER(101),
	IM_CMD_USER_LOGIN(102),
	IM_CMD_USER_PURE(103),
	IM_CMD_USER_MODIFY_PASSWORD(104),
	IM_CMD_USER_SET_INFO(105),
	IM_CMD_USER_GET_INFO(106),
	IM_CMD_USER_GET_UID(107),
	IM_CMD_USER_GET_APP_INFO(108),
	IM_CMD_USER_GET_CUSTOMER_SERVICE_INFO(109),
	IM_CMD_USER_GET_SETUP_ID(110),
	IM_CMD_USER_SETUP_NOTIFY(111),
	IM_CMD_USER_GET_CS_VERSION(112),
	IM_CMD_USER_GET_CS_ID_VERSION(113),
	IM_CMD_USER_GET_PROPERTY(114),

	// messages
	IM_CMD_IM_SEND_USER_MSG(201),
	IM_CMD_IM_SEND_TEAM_MSG(202),
	IM_CMD_IM_USER_MSG_RECEIVED(203),
	IM_CMD_IM_SYSTEM_MSG_RECEIVED(204),
	IM_CMD_IM_TEAM_MSG_RECEIVED(205),

	// teams (groups), and the friends list and blacklist, kept as two member lists
	IM_CMD_TEAM_CREATE(301),
	IM_CMD_TEAM_DELETE(302),
	IM_CMD_TEAM_ADD_MEMBER(303),
	IM_CMD_TEAM_REMOVE_MEMBER(304),
	IM_CMD_TEAM_SET_INFO(305),
	IM_CMD_TEAM_GET_MEMBERS(306),
	IM_CMD_TEAM_GET_ALL(307),
	IM_CMD_TEAM_GET_INFO(308),
	IM_CMD_TEAM_GET_SUB_TEAMS(309),
	IM_CMD_TEAM_ADD_MEMBER_2_WB(310),
	IM_CMD_TEAM_DEL_MEMBER_FROM_WB(311),
	IM_CMD_TEAM_GET_WB_MEMBERS(312),

	// service numbers
	IM_CMD_SERVICE_GET_INFO(401),

	// users around
	IM_CMD_AROUND_GET_USERS(501),

	// community
	IM_CMD_COMMU_CREAT_TOPIC(601),
	IM_CMD_COMMU_PUBLISH(602),
	IM_CMD_COMMU_COMMENT(603),
	IM_CMD_COMMU_GET_TOPICS(604),
	IM_CMD_COMMU_TOPIC_OPT(605),
	IM_CMD_COMMU_GET_USER_INFO(606),

	// pushes (sequence 0)
	IM_PUSH_CMD_IM_USER_MSG(1001),
	IM_PUSH_CMD_IM_TEAM_MSG(1002),
	IM_PUSH_CMD_IM_SYSTEM_MSG(1003),
	/**
	 * A new constant needs a number no other constant uses; nothing in the enum checks that
	 * numbers are distinct.
	 */
	IM_PUSH_CMD_USER_LOGIN_CONFLICT(1004);

	/**
	 * The wire number, which differs from ordinal(). IM_CMD_USER_LOGIN has ordinal 2 but value
	 * 102, so encode with getValue and never with ordinal; reordering the constants changes their
	 * ordinals but not their values.
	 */
	private final int value;

	CommandType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
