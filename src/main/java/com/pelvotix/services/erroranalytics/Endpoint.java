/*
 * Names the two targets that IRemoteService.sendPayload can post a payload to.
 */
package com.pelvotix.services.erroranalytics;

// Error posts to api/error/, Start to api/start/.
public enum Endpoint {
  Error,
  Start
}
