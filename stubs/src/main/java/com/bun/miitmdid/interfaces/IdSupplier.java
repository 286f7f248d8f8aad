// Stand-in for the OAID SDK's id supplier (the SDK is not served by any registry).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
