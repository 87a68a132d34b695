/*
 * Sends a spam report through ReportApi in an anonymous session, then checks through the stub
 * server's records that the reported id arrived.
 */
package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.api.manager.ApiClient;
import com.ellenor.allklips.testing.Accounts;
import com.ellenor.allklips.testing.Requests;
import com.ellenor.allklips.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportApiTest {

    @Test
    public void klipReportReachesTheServer() {
        StubServer.start();
        Accounts.awaitSession();

        assertTrue(Requests.<Boolean>await(callback -> ApiClient.getService(ReportApi.class)
                .sendSpamReport("spam", "k-reported", "Post", callback)));
        // records returns the stub's log as JSON text, so a plain contains on the id is enough.
        assertTrue(StubServer.control("records").contains("k-reported"));
    }
}
