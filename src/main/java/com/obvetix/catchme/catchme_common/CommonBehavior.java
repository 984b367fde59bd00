/*
 * Extends Behavior without adding or overriding anything, so it behaves exactly as Behavior.
 */
package com.obvetix.catchme.catchme_common;

import com.brimemex.utility.utils.behavior.Behavior;

public class CommonBehavior extends Behavior {
}
