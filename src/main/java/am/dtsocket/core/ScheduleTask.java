package am.dtsocket.core;

import am.sdk.base.app.env.AppEnv;

final class ScheduleTask implements Runnable {

	private DTSocket client;

	ScheduleTask(DTSocket client) {
		this.client = client;
	}

	@Override
	public final void run() {
		// Removing any pending reconnect first keeps at most one reconnect queued, delayed by 3.
		AppEnv.removeCallbacks(this.client.reconnectTask);

		AppEnv.postDelayed(3L, client.reconnectTask);
	}

}
