/*
 * Android Service that allows no binding, since onBind returns null.
 */
package am.imsdk.callback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ImService  extends Service{

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
