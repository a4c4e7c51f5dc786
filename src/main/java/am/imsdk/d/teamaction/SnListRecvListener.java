/*
 * Turns each uid in TeamInfoAction.uidList into a service number info and appends it to infoList,
 * then advances the action. Each uid is mapped to its custom user ID by ServiceNumberManager, and
 * that ID is looked up through CustomerServiceManager.
 */
package am.imsdk.d.teamaction;

import am.dtsocket.core.Command;
import am.imsdk.callback.CustomerServiceManager;
import am.imsdk.f.servicenumber.ServiceNumberManager;

import imsdk.data.customerservice.IMServiceNumberInfo;

import org.json.JSONObject;

/**
 * Step 2 of TeamInfoAction: SnListRequest has cached the service numbers; the info of each
 * requested uid goes into the action's infoList, and the action finishes.
 */
final class SnListRecvListener implements Command.RecvListener {
	private final TeamInfoAction owner;

	SnListRecvListener(TeamInfoAction owner) {
		this.owner = owner;
	}

	@Override
	public void onRecvEnd(JSONObject jsonObject) {
		for (int i = 0; i < owner.uidList.size(); i++) {
			// uidList holds Long objects, so each one is cast and unboxed to a primitive uid.
			long uid = ((Long) owner.uidList.get(i)).longValue();
			String serviceId = ServiceNumberManager.getInstance().getCustomUserId(uid);
			IMServiceNumberInfo info = CustomerServiceManager.getServiceNumberInfo(serviceId);

			// A uid with no info found is skipped, so infoList can end up shorter than uidList.
			if (info != null) {
				owner.infoList.add(info);
			}
		}

		owner.nextStep();
	}
}
