/*
 * Payment forms, from cash and predated to installment and recharge kinds.
 */
package com.cynevo.libgsurfsc3;

public enum  GsurfSC3PaymentType {
    CASH,
    PREDATED,
    INSTALLMENTS_MERCHANT,
    INSTALLMENTS_AUTHORITY,
    OTHER,
    RECHARGE
}
