/*
 * Stand-in for the hivision live plugin SDK (com.hivision.liveapi): the channel groups.
 */
package com.hivision.liveapi.bean;

/**
 * The plugin's channel groups as loaded. The app only passes it on.
 */
public class Group {
}
