/*
 * Events that move the socket client's connection state machine between statuses.
 */
package top.welbenix.ranslice.utils;

public enum ConnEventEnum {
    CONNECT, CONNECT_SUCCESS, CONNECT_FAILED, UN_CONNECT;
}
