/*
 * Adapts java.util.Observer to a single callback: update is final and drops the Observable, so
 * subclasses see only the data.
 */
package imsdk.data.group;

import java.util.Observable;
import java.util.Observer;

/**
 * 通知回调：作为观察者注册到 DTNotificationCenter，收到通知时以通知携带的数据调用 callback。
 */
public abstract class IDTNotificationCallback implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		callback(data);
	}

	/**
	 * 收到通知时调用。
	 * 
	 * @param obj 通知携带的数据，可为 null。
	 */
	public abstract void callback(Object obj);
}
