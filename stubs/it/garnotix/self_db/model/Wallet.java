/*
 * STAND-IN for the maker's database library (it.garnotix.self_db), which is not published: the
 * user's wallet with one merchant.
 */
package it.garnotix.self_db.model;

import java.io.Serializable;

public class Wallet implements Serializable {

    private final long merchantId;
    private final String name;
    private final String currency;
    private final int decimalPlaces;
    private final int maxCharge;

    /**
     * @param name     the merchant's name
     * @param currency the currency symbol shown after amounts
     */
    public Wallet(long merchantId, String name, String currency, int decimalPlaces, int maxCharge) {
        this.merchantId = merchantId;
        this.name = name;
        this.currency = currency;
        this.decimalPlaces = decimalPlaces;
        this.maxCharge = maxCharge;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public int getMaxCharge() {
        return maxCharge;
    }
}
