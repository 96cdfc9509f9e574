package com.bun.supplier;

/**
 * Stand-in for the vendor OAID SDK's result listener (not served).
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
