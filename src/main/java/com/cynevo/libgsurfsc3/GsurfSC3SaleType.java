/*
 * Sale kinds: debit, credit, fuel or other.
 */
package com.cynevo.libgsurfsc3;

public enum GsurfSC3SaleType {
	DEBIT,
	CREDIT,
	OTHER,
	FUEL
}
