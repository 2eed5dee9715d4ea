/*
 * Shows the value from DeviceUtils.getDeviceUUID in the device_id TextView of its layout, with
 * onCreate routed through showDeviceId.
 */
package com.brimemex.framework.utils;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brimemex.sdyxzgjb.R;

public class DeviceIdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showDeviceId(savedInstanceState);
    }

    protected void showDeviceId(Bundle savedInstanceState) {
        // super.onCreate runs here, so any override of showDeviceId must still call it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_item_sign_with_facebook);
        ((TextView) findViewById(R.id.device_id)).setText(DeviceUtils.getDeviceUUID(this));
    }
}
