/*
 * Sends one payload to one endpoint. Status tells the caller whether the send succeeded and, if
 * not, whether to try again.
 */
package com.pelvotix.services.erroranalytics.remoteservice;

import com.pelvotix.services.erroranalytics.Endpoint;

public interface IRemoteService {
  // TemporaryError may be retried later; PermanentError should not be.
  enum Status {
    Success,
    TemporaryError,
    PermanentError
  }

  Status sendPayload(String payload, Endpoint endpoint);
}
