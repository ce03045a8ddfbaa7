/*
 * Callback taking response and message strings, an integer code and a Boolean.
 */
package com.welneria.nested.net;

public interface SyncListener {
public void onResult(String response , String serverMassage , int errorCode , Boolean isDone);
}
