/*
 * Pairs a sale type with a payment type. Each constant holds a fixed configuration string that
 * getValue returns unchanged.
 */
package com.cynevo.libgsurfsc3;

public enum GsurfSC3SaleTypePaymentType {
    DEBITANDCASH("[17;18;19;42;3031];"),
    CREDITANDAUTHORITY("[26;27;29;36];"),
    CREDITANDMERCHANT("[26;28;29;36];"),
    CREDITANDCASH("[27;28;29;36];"),
    RECHARGE("{ConfirmarValorPinPad=1}");

    private String value;

    GsurfSC3SaleTypePaymentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
