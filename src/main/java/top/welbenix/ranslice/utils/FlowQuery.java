/*
 * Declares no members; only the implicit default constructor exists.
 */
package top.welbenix.ranslice.utils;

public class FlowQuery {


}
