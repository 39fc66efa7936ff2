package com.belnelia.base.net.http.framework;

import java.util.Map;

/**
 * A request's parameters; every request names the terminal type (1: TV).
 */
public abstract class BaseRequest {

    protected String terminalType = "1";

    public abstract Map<String, String> getParamsMap();
}
