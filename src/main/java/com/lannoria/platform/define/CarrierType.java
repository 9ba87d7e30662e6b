/*
 * UNKNOWN is the only constant declared.
 */
package com.lannoria.platform.define;

/**
 * The carrier a pay plugin bills through.
 */
public enum CarrierType {
    UNKNOWN
}
