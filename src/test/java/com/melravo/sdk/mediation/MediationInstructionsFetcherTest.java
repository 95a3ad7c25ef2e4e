/*
 * Drives the instructions fetcher through its cache states against the backend. The states are an
 * empty cache with the server down, a fresh fetch, a cached hit, revalidation after the cache goes
 * stale, and a stale answer when the server is down again. The request count at /mi shows which
 * fetches reached the server.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.melravo.sdk.common.AdvertisingId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class MediationInstructionsFetcherTest {

    @Test
    public void cacheIsFreshThenRevalidatedWithItsEtagAndServedStaleWhenTheServerIsDown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdvertisingId.init(context);
        Pam.setPrivacyConsent(Pam.PrivacyConsent.NON_RESTRICTED);
        StandInBackend.start();
        List<String> requests = StandInBackend.received("/mi");
        MediationInstructionsFetcher fetcher = new MediationInstructionsFetcher(context.getCacheDir() + "/mi/", 1024);

        StandInBackend.down = true;
        // Nothing is cached yet and the server is down, so fetch throws.
        assertThrows(IOException.class, () -> fetcher.fetch(context));
        StandInBackend.down = false;

        String body = fetcher.fetch(context).getBody();
        assertTrue(body.contains("mediationSettings"));
        MediationInstructionsFetcher.FetchResponse cached = fetcher.fetch(context);
        assertEquals(body, cached.getBody());
        assertFalse(cached.hasHeaders());
        // Two requests so far: the failed one and the first success. The cached fetch sends none
        // and its response has no headers.
        assertEquals(2, requests.size());

        // From here on, responses expire at once, and invalidate drops what is held, so the next
        // fetch goes to the server as request 3.
        StandInBackend.maxAgeSeconds = 0;
        fetcher.invalidate();
        fetcher.fetch(context);
        MediationInstructionsFetcher.FetchResponse revalidated = fetcher.fetch(context);
        assertEquals(body, revalidated.getBody());
        assertTrue(revalidated.hasHeaders());
        // The fourth request (index 3) revalidates with the stored ETag in If-None-Match, and the
        // response it returns has headers.
        assertTrue(requests.get(3).contains("If-None-Match: \""));

        StandInBackend.down = true;
        assertEquals(body, fetcher.fetch(context).getBody());
        // The fifth request fails, yet fetch still returns the stale body.
        assertEquals(5, requests.size());
    }
}
