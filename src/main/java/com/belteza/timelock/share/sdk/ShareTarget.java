/*
 * Empty type; ShareMenu.showMenu takes and stores an instance.
 */
package com.belteza.timelock.share.sdk;

public class ShareTarget {

}
