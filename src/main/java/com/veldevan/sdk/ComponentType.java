/*
 * Component kinds. Platform.setup treats two components as duplicates only when their types are
 * equal.
 */
package com.veldevan.sdk;

/**
 * Kind of a platform component; each Platform keeps components of one kind.
 */
public enum ComponentType {
    LOGIN,
    PAY,
    BIND,
    PUSH
}
