/*
 * Adds no members of its own; everything it does is inherited from PlugRecord.Monitor.
 */
package com.pritatix.sdk.plug.shushulog;

import com.pritatix.sdk.plug.PlugRecord;

public class ShushuLogPlug extends PlugRecord.Monitor {
}
