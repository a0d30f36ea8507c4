/*
 * Stand-in for the ad service's error codes (see a_2): only the codes that the app names.
 */
package com.a.a.a;

public class c_2 {
    public enum a { EXCEED_LIMIT, NEED_CONNECTION }
}
