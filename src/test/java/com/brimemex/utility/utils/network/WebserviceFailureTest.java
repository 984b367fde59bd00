/*
 * Drives one SOAP call against a port nothing listens on and checks how the failure reaches the
 * caller: the result code on the receiver, and the message that WsResponse derives from the result
 * bundle.
 */
package com.brimemex.utility.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.behavior.WsResponse;

import org.junit.Test;
import org.ksoap2.serialization.PropertyInfo;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** With nothing listening at the url, every web-service call answers its receiver with code 0 and a reason. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceFailureTest {

    @Test
    public void unreachableServerAnswersFailureWithItsReason() throws Exception {
        // One-element arrays let the anonymous receiver hand back its values, since it can only
        // capture effectively final locals.
        int[] code = {-1};
        Bundle[] data = new Bundle[1];
        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket at once leaves that port
        // with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(WebserviceConsumerService.prepareParam("data", "{\"emailAddress\":\"nobody@example.com\"}"));
        String url = "http://localhost:" + closedPort + "/UserAccount?wsdl";
        WebserviceConsumerService.startSOAPAction(RuntimeEnvironment.getApplication(),
                new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code[0] = resultCode;
                        data[0] = resultData;
                    }
                }, "urn:UserAccountRequestHandler", url, "CheckUserExistence", url + "#CheckUserExistence", params);
        // The receiver posts to the main looper, so the loop sleeps and then drains it, for up to
        // 100 rounds of 100 ms (about ten seconds), until a bundle arrives.
        for (int i = 0; i < 100 && data[0] == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, code[0]);
        // initOnFailed builds the response from the failure bundle, and its message must be the
        // no-internet text.
        WsResponse<Object> response = WsResponse.initOnFailed(RuntimeEnvironment.getApplication(), data[0]);
        assertFalse(response.result);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noInternetAccess), response.message);
    }
}
