/*
 * Lists card kinds, from check and debit to money and other.
 */
package com.cynevo.libgsurfsc3;

public enum  GsurfSC3CardType {
   CHECK,
   DEBIT,
   CREDIT,
   VOUCHER,
   MONEY,
   OTHER
}
