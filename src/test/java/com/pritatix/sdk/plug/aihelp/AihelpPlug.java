/*
 * Adds no members of its own; everything it does is inherited from PlugRecord.Tool.
 */
package com.pritatix.sdk.plug.aihelp;

import com.pritatix.sdk.plug.PlugRecord;

public class AihelpPlug extends PlugRecord.Tool {
}
