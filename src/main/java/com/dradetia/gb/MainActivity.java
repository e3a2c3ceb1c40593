/*
 * Starts the beacon service and makes this Activity the target for beacon modals. onCreate also
 * shows the modal stored under the id in the launching Intent, and onResume and onPause keep the
 * app's visibility flag in step with this Activity being in front.
 */
package com.dradetia.gb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradetia.gb.gimbal.GimbalManager;
import com.dradetia.gb.gimbal.GimbalService;

/**
 * The start: hands itself to the beacon code, starts GimbalService, and shows the modal kept for a
 * notification that opened it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GimbalManager.displayModal casts this field to an Activity, so it must be set before the
        // modal below is shown.
        GimbalManager.mContext = this;
        requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
        startService(new Intent(this, GimbalService.class));
        // The id is -1 when the Intent carries none. Removing the bundle means the same Intent
        // cannot bring the modal up a second time.
        Bundle modal = GimbalManager.removeModalBundle(getIntent().getIntExtra(GimbalManager.EXTRA_MODAL_ID, -1));
        if (modal != null) {
            GimbalManager.displayModal(modal.getString("title"), modal.getString("imagename"),
                    modal.getString("description"), modal.getString("dispatchURI"), modal.getBundle("extras"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set again on every resume, so modals go to the instance now in front.
        GimbalManager.mContext = this;
        EventApplication.setApplicationVisible(true);
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so it is already false while the Activity is
        // leaving the front.
        EventApplication.setApplicationVisible(false);
        super.onPause();
    }
}
