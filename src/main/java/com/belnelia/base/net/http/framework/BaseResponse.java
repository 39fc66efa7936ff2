package com.belnelia.base.net.http.framework;

/**
 * Base of the responses parsed from the servers' JSON.
 */
public class BaseResponse {
}
