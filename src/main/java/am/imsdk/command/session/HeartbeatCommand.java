/*
 * Only sets the command type; initSendJsonObject is overridden to add nothing, so sendJson stays
 * as the base class leaves it.
 */
package am.imsdk.command.session;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

/** Tells the server the session is alive; any reply counts, so nothing is sent or read. */
public final class HeartbeatCommand extends Command {
	public HeartbeatCommand() {
		cmdType = CommandType.IM_CMD_HEARTBEAT.getValue();
	}

	@Override
	public void initSendJsonObject() {
	}
}
