/*
 * Declares an enumeration whose only constant is APP.
 */
package com.quatato.kav.w2_free;

public enum ComponentType {
    APP,
}
