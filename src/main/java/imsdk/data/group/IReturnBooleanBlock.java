/*
 * Adapts a task's done-end event to onReturn; onActionDoneEnd always passes true and an empty
 * string.
 */
package imsdk.data.group;

import am.imsdk.action.Action;

/**
 * 任务结果回调：作为任务的 doneEndListener，任务完成时以 onReturn(true, "") 回调。
 */
public abstract class IReturnBooleanBlock implements Action.DoneEndListener
{
	@Override
	public final void onActionDoneEnd()
	{
		onReturn(true, "");
	}

	/**
	 * @param succeed 任务是否成功。
	 * @param result 结果说明，失败时为错误信息。
	 */
	public abstract void onReturn(boolean succeed, String result);
}
