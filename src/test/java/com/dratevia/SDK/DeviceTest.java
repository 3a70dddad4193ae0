/*
 * Checks how DeviceUtils reads the cell location and operator code from TelephonyManager under
 * Robolectric shadows. It also checks that NetworkUtils can unregister its receiver when none was
 * registered.
 */
package com.dratevia.SDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the SDK reads from the device's radio and network. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void aThreeDigitNetworkCodeIsReadWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        // A cell location must be present; the LAC and CID values are not asserted here.
        cell.setLacAndCid(12, 34);
        shadowOf(tm).setCellLocation(cell);
        // The operator string is the country code followed by the network code: "310260" gives mcc
        // 310 and mnc 260. The assertions show all three remaining digits are kept, not just two.
        shadowOf(tm).setNetworkOperator("310260");

        JSONObject info = DeviceUtils.getCellInfo(app);
        assertEquals(310, info.getInt("mcc"));
        assertEquals(260, info.getInt("mnc"));
    }

    @Test
    public void unregisteringTheNetworkReceiverWhenNoneIsSetDoesNotThrow() {
        // Passes if no exception is thrown; no receiver was registered in this test.
        NetworkUtils.unregisterNetworkReceiver(RuntimeEnvironment.getApplication());
    }
}
