package com.belnelia.statistics.intf;

import com.belnelia.statistics.json.StatisticalConfig;
import com.belnelia.statistics.manager.UrlManager;

/**
 * Gets the answer to a config request; a null config means the request failed.
 */
public interface ProcessConfig {
    void onConfig(StatisticalConfig statisticalConfig, UrlManager.Url url);
}
