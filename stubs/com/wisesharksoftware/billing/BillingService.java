// Stand-in for the maker's billing service (com.wisesharksoftware.billing): declared in the
// manifest and stopped by GallerySplashActivity; there is no store to talk to here.
package com.wisesharksoftware.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void unbind() {
	}
}
