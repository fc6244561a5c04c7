/*
 * Stand-in for the in-app billing sample's Inventory: the purchases owned when it was queried.
 */
package by.briretor.kingsquare.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchaseMap;

    Inventory(Map<String, Purchase> purchases) {
        mPurchaseMap = new HashMap<String, Purchase>(purchases);
    }

    /** @return the owned purchase of that product, or null */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
