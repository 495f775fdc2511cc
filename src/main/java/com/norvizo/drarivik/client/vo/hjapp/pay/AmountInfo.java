/*
 * Holds two amounts as strings, reachable both through the public fields and through getters and
 * setters that read and write those same fields.
 */
package com.norvizo.drarivik.client.vo.hjapp.pay;

public class AmountInfo {
    public String amount;
    public String ensureAmount;

    public String getAmount() {
        return amount;
    }

    public String getEnsureAmount() {
        return ensureAmount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setEnsureAmount(String ensureAmount) {
        this.ensureAmount = ensureAmount;
    }
}
