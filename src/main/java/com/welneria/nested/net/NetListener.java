/*
 * Declares a one-method callback that receives a single String argument.
 */
package com.welneria.nested.net;

public interface NetListener {
 public void onResult(String Error);
}
