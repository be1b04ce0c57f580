/*
 * Adds nothing to DataBean, so it holds only code, msg and data.
 */
package com.mellerel.formobpush;

public class StringBean extends DataBean {
}
