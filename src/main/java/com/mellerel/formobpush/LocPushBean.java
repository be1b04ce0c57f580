/*
 * Declares no members, so it holds only DataBean's code, msg and data.
 */
package com.mellerel.formobpush;

public class LocPushBean extends DataBean {
}
