/*
 * Bare holder of a name and an int status with no accessors, readable only from subclasses or
 * same-package code.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.model;

public class JCCallbackbInfo {
	protected String mName;
	protected int mStatus;
}
