/*
 * Restarts the reconnect delay: any pending reconnectTask is removed and then reposted with delay
 * 3, so one reconnect stays pending.
 */
package am.dtsocket.core;

import am.dtsocket.core.app.env.DTAppEnv;

final class ScheduleTask implements Runnable {

	private DTSocket client;

	ScheduleTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		DTAppEnv.removeCallbacks(this.client.reconnectTask);

		DTAppEnv.postDelayed(3L, client.reconnectTask);
	}

}
