/*
 * Adds no members of its own; everything it does is inherited from PlugRecord.Tool.
 */
package com.pritatix.sdk.plug.notice;

import com.pritatix.sdk.plug.PlugRecord;

public class NoticePlug extends PlugRecord.Tool {
}
