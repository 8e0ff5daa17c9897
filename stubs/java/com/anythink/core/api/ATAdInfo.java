/*
 * Stand-in for the AnyThink (TopOn) ad SDK: information about a shown ad, passed to the listener.
 * No network, no real ads; the app reads nothing from it.
 */
package com.anythink.core.api;

public class ATAdInfo {
}
