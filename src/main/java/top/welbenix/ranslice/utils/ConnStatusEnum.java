/*
 * Connection statuses of the state machine; UNCONNECTED is its initial state.
 */
package top.welbenix.ranslice.utils;

public enum ConnStatusEnum {
    UNCONNECTED,
    CONNECTED,
    CONNECTING;
}
