package by.briretor.kingsquare.billing;

/** Test access to the billing stand-in's owned purchases */
public class PaidStore {

	public static void own(String sku) {
		IabHelper.OWNED_PURCHASES.put(sku, new Purchase(sku));
	}

	public static void clear() {
		IabHelper.OWNED_PURCHASES.clear();
	}
}
