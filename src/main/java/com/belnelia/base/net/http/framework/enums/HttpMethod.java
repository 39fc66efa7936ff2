package com.belnelia.base.net.http.framework.enums;

public enum HttpMethod {
    GET,
    POST
}
