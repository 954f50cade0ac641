/*
 * Pairs a transaction kind with a card or recharge method, each constant carrying a fixed integer
 * code that getValue returns.
 */
package com.cynevo.libgsurfsc3;

public enum GsurfSC3TransactionTypeCardType {
    SALEANDCREDIT(3),
    SALEANDDEBIT(2),
    REVERSEANDCREDIT (210),
    REVERSEANDDEBIT (211),
    RECHARGEPHONECARD(300),
    RECHARGEPHONECASH(301);
    private int value;
    GsurfSC3TransactionTypeCardType(int value) {
        this.value = value;
    }
    public int getValue(){
        return value;
    }
}
