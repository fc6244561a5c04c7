/*
 * Stand-in for the in-app billing sample's Purchase: an owned product. Only code in this package
 * (a test) can make one.
 */
package by.briretor.kingsquare.billing;

public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
