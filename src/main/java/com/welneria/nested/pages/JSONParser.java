package com.welneria.nested.pages;

/**
 * Held by net/Syncer and net/SenderinfoActivity, which read the server's replies as text and
 * call no member of it.
 */
public class JSONParser {

}
