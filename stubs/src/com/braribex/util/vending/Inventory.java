// Stand-in for Google Play in-app billing's Inventory: the SKUs owned.
package com.braribex.util.vending;

import java.util.Set;

public class Inventory {
    private final Set<String> skus;

    Inventory(Set<String> skus) {
        this.skus = skus;
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}
