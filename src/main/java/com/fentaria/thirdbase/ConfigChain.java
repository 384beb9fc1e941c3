/*
 * Chainable configuration contract: configure returns a chain to name and apply.
 */
package com.fentaria.thirdbase;

public interface ConfigChain {
    ConfigChain configure();

    void setName(String name);

    void apply();
}
