/*
 * Transaction kinds; GsurfSC3Transaction parcels them by ordinal, so reordering or inserting
 * constants changes what stored parcels decode to.
 */
package com.cynevo.libgsurfsc3;

public enum GsurfSC3TransactionType {
	SALE,
	REVERSE,
	LOG,
	REPRINT,
	SMS,
	EMAIL,
	OTHER,
	PRE_AUTHORIZATION,
	PRE_AUTHORIZATION_CANCELLED,
	PRE_AUTHORIZATION_CHANGE,
	PRE_AUTHORIZATION_CAPTURED,
	CAPTURED_PRE_AUTHORIZATION_CANCELLED,
	QR_PAYMENT,
	CANCEL_QR_PAYMENT,
	FUEL,
	RECHARGE,
	WITHDRAW
}
