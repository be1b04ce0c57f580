/*
 * result is JSON text; moduleName is "platform" or a module's name such as "mobpush".
 */
package com.mellerel.openapi;

/**
 * Receives every result of the SDK and its modules.
 */
public interface OnMelleRelListener {

    void onMelleRel(String moduleName, String funcName, String result);
}
