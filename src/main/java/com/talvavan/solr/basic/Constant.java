/*
 * Holds a shared integer constant, zero, for the Solr client code.
 */
package com.talvavan.solr.basic;

public interface Constant {

    int NUMBER_ZERO = 0;//数字0
}
