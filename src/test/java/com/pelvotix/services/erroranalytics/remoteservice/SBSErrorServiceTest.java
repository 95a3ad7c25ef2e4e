/*
 * Checks that SBSErrorService posts each payload to its endpoint's path and maps the outcome to a
 * Status. A 200 answer gives Success, a rejected body gives PermanentError, and a 503 or a
 * connection closed without a response gives TemporaryError.
 */
package com.pelvotix.services.erroranalytics.remoteservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvotix.services.erroranalytics.Endpoint;
import com.pelvotix.services.erroranalytics.remoteservice.IRemoteService.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SBSErrorServiceTest {

    private final SBSErrorService service = new SBSErrorService("switchcraft");

    @Before
    public void backend() throws Exception {
        StandInBackend.start();
    }

    @Test
    public void payloadsArePostedToTheirEndpoints() {
        // Error payloads go to /api/error/ and Start payloads to /api/start/; the back end accepts
        // only a JSON object or array there.
        assertEquals(Status.Success, service.sendPayload("{\"error\":\"boom\"}", Endpoint.Error));
        assertEquals(Status.Success, service.sendPayload("{\"start\":1}", Endpoint.Start));
        assertTrue(StandInBackend.received("/api/error/").contains("{\"error\":\"boom\"}"));
        assertTrue(StandInBackend.received("/api/start/").contains("{\"start\":1}"));
    }

    @Test
    public void clientErrorsArePermanentServerAndConnectionErrorsTemporary() {
        // The back end answers a non-JSON body with 400, which the service reports as permanent.
        assertEquals(Status.PermanentError, service.sendPayload("not json", Endpoint.Error));
        // Each flag is cleared in finally, because the back end is static and shared with later
        // tests.
        StandInBackend.down = true;
        try {
            assertEquals(Status.TemporaryError, service.sendPayload("{}", Endpoint.Start));
        } finally {
            StandInBackend.down = false;
        }
        // hangUp closes the exchange without any response; that connection failure also counts as
        // temporary.
        StandInBackend.hangUp = true;
        try {
            assertEquals(Status.TemporaryError, service.sendPayload("{}", Endpoint.Start));
        } finally {
            StandInBackend.hangUp = false;
        }
    }
}
