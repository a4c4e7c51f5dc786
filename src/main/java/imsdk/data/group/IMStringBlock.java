/*
 * Adapts a task's fail-end event to result(error); onActionFailedEnd is final, so subclasses
 * implement only result.
 */
package imsdk.data.group;

import am.imsdk.action.Action;

/**
 * 任务失败回调：作为任务的 failEndListener，任务失败时以错误信息调用 result。
 */
public abstract class IMStringBlock implements Action.FailEndListener
{
	@Override
	public final void onActionFailedEnd(String error)
	{
		result(error);
	}

	/**
	 * @param str 错误信息。
	 */
	protected abstract void result(String str);
}
