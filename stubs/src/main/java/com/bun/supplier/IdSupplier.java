package com.bun.supplier;

/**
 * Stand-in for the vendor OAID SDK's identifier holder (not served): only the member part 007 calls.
 */
public interface IdSupplier {

    String getOAID();
}
