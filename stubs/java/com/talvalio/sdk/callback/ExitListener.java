/*
 * Stand-in for the host framework (com.talvalio.sdk): the host's exit callback. Not the real
 * framework; the plug-in never calls it, so it has no methods.
 */
package com.talvalio.sdk.callback;

public interface ExitListener {
}
