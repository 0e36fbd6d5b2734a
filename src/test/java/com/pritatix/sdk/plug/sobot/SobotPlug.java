/*
 * Adds no members of its own; everything it does is inherited from PlugRecord.Tool.
 */
package com.pritatix.sdk.plug.sobot;

import com.pritatix.sdk.plug.PlugRecord;

public class SobotPlug extends PlugRecord.Tool {
}
