package com.welrarel.request;

/**
 * Base class for all requests. extended from this class for all the requests to
 * be sent to server.
 */
public class BaseRequest {

}
