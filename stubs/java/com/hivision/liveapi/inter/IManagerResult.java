/*
 * Stand-in for the hivision live plugin SDK (com.hivision.liveapi): the callback of a data load.
 */
package com.hivision.liveapi.inter;

/**
 * Told how a {@link IApi#loadData} call ended: succeed when the plugin answered, then downloadOk
 * once its channel tables are in place; failed when the load did not work.
 */
public interface IManagerResult {

    void succeed(Object result);

    void failed(Object result);

    void downloadOk(Object result);
}
