/*
 * Adds no members of its own; everything it does is inherited from PlugRecord.Social.
 */
package com.pritatix.sdk.plug.facebook;

import com.pritatix.sdk.plug.PlugRecord;

public class FacebookPlug extends PlugRecord.Social {
}
