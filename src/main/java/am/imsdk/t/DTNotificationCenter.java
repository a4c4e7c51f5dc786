package am.imsdk.t;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

/**
 * The SDK's notification bus: observers are kept by name, and posting a name calls each one's
 * update(null, data) on the posting thread, in the order they were added.
 */
public final class DTNotificationCenter {
	private static final DTNotificationCenter sInstance = new DTNotificationCenter();

	private final HashMap<String, List<Observer>> observers = new HashMap<String, List<Observer>>();

	private DTNotificationCenter() {
	}

	public static DTNotificationCenter getInstance() {
		return sInstance;
	}

	public synchronized void addObserver(String name, Observer observer) {
		if (name == null || observer == null) {
			DTLog.e("addObserver: name or observer is null, name=" + name);
			return;
		}
		List<Observer> list = observers.get(name);
		if (list == null) {
			list = new ArrayList<Observer>();
			observers.put(name, list);
		}
		list.add(observer);
	}

	public synchronized void removeObservers(String name) {
		observers.remove(name);
	}

	public synchronized void removeObserver(String name, Observer observer) {
		List<Observer> list = observers.get(name);
		if (list != null) {
			list.remove(observer);
		}
	}

	public void postNotification(String name) {
		postNotification(name, null);
	}

	public void postNotification(String name, Object data) {
		List<Observer> list;
		synchronized (this) {
			List<Observer> current = observers.get(name);
			if (current == null) {
				return;
			}
			// An observer may add or remove observers while it is called.
			list = new ArrayList<Observer>(current);
		}
		for (Observer observer : list) {
			observer.update(null, data);
		}
	}
}
