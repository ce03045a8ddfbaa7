/*
 * Callback that receives a parsed State through onStateChange.
 */
package com.welneria.nested.net;

public interface StateListener {
	public void onStateChange(State currentState);
}
