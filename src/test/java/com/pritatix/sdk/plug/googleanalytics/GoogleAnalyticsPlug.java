/*
 * Adds no members of its own; everything it does is inherited from PlugRecord.Monitor.
 */
package com.pritatix.sdk.plug.googleanalytics;

import com.pritatix.sdk.plug.PlugRecord;

public class GoogleAnalyticsPlug extends PlugRecord.Monitor {
}
