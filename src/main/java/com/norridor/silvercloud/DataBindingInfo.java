/*
 * Declares an empty public class with no members.
 */
package com.norridor.silvercloud;

public class DataBindingInfo {
}
