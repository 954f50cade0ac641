/*
 * Holds the details of one card-payment transaction (vouchers, document numbers, amounts, card
 * data, enum kinds and integer codes) and moves them between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two methods must always change together.
 * Enums travel as ordinals, the nullable Date and Long fields as a flag byte followed by the
 * value, and the Boolean isFuel as a single byte. Apart from toString and describeContents, the
 * remaining members are plain getters and setters with no validation; getFuel and
 * getDiscount_value also write a debug log line.
 */
package com.cynevo.libgsurfsc3;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;

public class GsurfSC3Transaction implements Parcelable {
	private String merchantVoucher;
	private String customerVoucher;
    private String docNumber;
	private String docNumberSitef;
	private String docNumberFepas;
	private String docNumberPreAuthChanged;
	/**
	 * value, discount_value and authorized_value are independent; nothing in this class derives
	 * one from another or checks their sign or range.
	 */
	private double value;
	private double discount_value;
	private double authorized_value;
	private Date date;
	private String entity;
	private String cardNumber;
	private String authority;
	/**
	 * The enum fields start at OTHER, so a new instance can be written to a parcel before any
	 * setter is called without failing on ordinal().
	 */
	private GsurfSC3CardType cardType = GsurfSC3CardType.OTHER;
	private GsurfSC3PaymentType paymentType = GsurfSC3PaymentType.OTHER;
	private int installments;
	private String modality;
	private GsurfSC3TransactionType transactionType = GsurfSC3TransactionType.OTHER;
	private String confirmationData;
	private String cardPAN;
	private String cardDue;
	private String cardOwner;
	private String cardOwnerName;
	private String acquirer;
	private String lastDigits;
	private int comando;
	private int tipoCampo;
	private int idTransactionDB;
	/**
	 * Wrapper type, so it can hold null even though it starts false; see getFuel and the last byte
	 * of the parcel.
	 */
	private Boolean isFuel = false;
	/**
	 * module and serviceModel are nullable Longs, and the parcel keeps null distinct from 0: null
	 * writes only a 0 byte, while 5L writes a 1 byte and then the long 5.
	 */
	private Long module;
	private Long serviceModel;
	private String additionalParameter;

	/**
	 * Leaves strings, date, module and serviceModel null, numbers 0, enums OTHER and isFuel false
	 * until setters fill them.
	 */
	public GsurfSC3Transaction() {
	}

	/**
	 * Reads fields strictly in the order writeToParcel wrote them; reading one out of step shifts
	 * every later field and yields wrong values or an exception.
	 */
	protected GsurfSC3Transaction(Parcel in) {
		merchantVoucher = in.readString();
		customerVoucher = in.readString();
		docNumber = in.readString();
		docNumberSitef = in.readString();
		docNumberFepas = in.readString();
		docNumberPreAuthChanged = in.readString();
		value = in.readDouble();
		discount_value = in.readDouble();
		authorized_value = in.readDouble();
		entity = in.readString();
		cardNumber = in.readString();
		authority = in.readString();
		// The stored int indexes values(); an ordinal outside the enum's range throws
		// ArrayIndexOutOfBoundsException, and reordering constants makes older parcels decode to
		// different kinds.
		cardType = GsurfSC3CardType.values()[in.readInt()];
		paymentType = GsurfSC3PaymentType.values()[in.readInt()];
		installments = in.readInt();
		modality = in.readString();
		transactionType = GsurfSC3TransactionType.values()[in.readInt()];
		confirmationData = in.readString();
		// The date travels as a flag byte and epoch milliseconds, like module below, so a null date
		// comes back null.
		date = in.readByte() == 0 ? null : new Date(in.readLong());
		cardPAN = in.readString();
		cardDue = in.readString();
		cardOwner = in.readString();
		cardOwnerName = in.readString();
		acquirer = in.readString();
		lastDigits = in.readString();
		comando = in.readInt();
		tipoCampo = in.readInt();
		idTransactionDB = in.readInt();
		// A 0 byte means the writer had null; any nonzero byte means a long follows.
		if (in.readByte() == 0) {
			module = null;
		} else {
			module = in.readLong();
		}
		if (in.readByte() == 0) {
			serviceModel = null;
		} else {
			serviceModel = in.readLong();
		}
		additionalParameter = in.readString();
		// Last field in the layout; any nonzero byte reads as true, so a null isFuel, written as
		// 0, returns as false.
		isFuel = in.readByte() != 0;
	}

	/**
	 * Parcelable requires this public static field, which Android looks up by name to rebuild
	 * instances from a Parcel.
	 */
	public static final Creator<GsurfSC3Transaction> CREATOR = new Creator<GsurfSC3Transaction>() {
		@Override
		public GsurfSC3Transaction createFromParcel(Parcel in) {
			return new GsurfSC3Transaction(in);
		}

		@Override
		public GsurfSC3Transaction[] newArray(int size) {
			// Returns an array of nulls, sized for the parcel framework to fill.
			return new GsurfSC3Transaction[size];
		}
	};

	public String getMerchantVoucher() {
		return merchantVoucher;
	}

	public void setMerchantVoucher(String merchantVoucher) {
		this.merchantVoucher = merchantVoucher;
	}

	public String getCustomerVoucher() {
		return customerVoucher;
	}

	public void setCustomerVoucher(String customerVoucher) {
		this.customerVoucher = customerVoucher;
	}

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * Returns the stored Date object itself, and setDate keeps the caller's object, so changing
	 * that Date later changes this transaction too.
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public GsurfSC3CardType getCardType() {
		return cardType;
	}

	/**
	 * Returns the Boolean wrapper; starts as false but a caller may set it to null through
	 * setFuel. The parcel carries it as a byte, so a null comes back false.
	 */
	public Boolean getFuel() {
		// Logs a fixed debug message under the tag "isfuel" on each call; the value itself is not
		// logged.
		Log.d("isfuel", "isfuel");
		return isFuel;
	}

	public void setFuel(Boolean fuel) {
		isFuel = fuel;
	}

	public void setCardType(GsurfSC3CardType cardType) {
		this.cardType = cardType;
	}

	public GsurfSC3PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(GsurfSC3PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public int getInstallments() {
		return installments;
	}

	public void setInstallments(int installments) {
		this.installments = installments;
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public GsurfSC3TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(GsurfSC3TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public int getComando() {
		return comando;
	}

	public void setComando(int comando) {
		this.comando = comando;
	}

	public int getTipoCampo() {
		return tipoCampo;
	}

	public void setTipoCampo(int tipoCampo) {
		this.tipoCampo = tipoCampo;
	}

	public int getIdTransactionDB() {
		return idTransactionDB;
	}

	public void setIdTransactionDB(int idTransactionDB) {
		this.idTransactionDB = idTransactionDB;
	}

	public String getDocNumberSitef() {
		return docNumberSitef;
	}

	public void setDocNumberSitef(String docNumberSitef) {
		this.docNumberSitef = docNumberSitef;
	}

	public String getDocNumberPreAuthChanged() {
		return docNumberPreAuthChanged;
	}

	public void setDocNumberPreAuthChanged(String docNumberPreAuthChanged) {
		this.docNumberPreAuthChanged = docNumberPreAuthChanged;
	}

	public String getConfirmationData() {
		return confirmationData;
	}

	public void setConfirmationData(String confirmationData) {
		this.confirmationData = confirmationData;
	}

	public String getCardPAN() {
		return cardPAN;
	}

	public void setCardPAN(String cardPAN) {
		this.cardPAN = cardPAN;
	}

	public String getCardDue() {
		return cardDue;
	}

	public void setCardDue(String cardDue) {
		this.cardDue = cardDue;
	}

	public String getCardOwner() {
		return cardOwner;
	}

	public String getCardOwnerName() {
		return cardOwnerName;
	}

	public void setCardOwner(String cardOwner) {
		this.cardOwner = cardOwner;
	}

	public void setCardOwnerName(String cardOwnerName) {
		this.cardOwnerName = cardOwnerName;
	}

	public double getAuthorized_value() {
		return authorized_value;
	}

	public void setAuthorized_value(double authorized_value) {
		this.authorized_value = authorized_value;
	}

	public double getDiscount_value() {
		// Logs the current discount at debug level each time it is read.
		Log.d("TESTANDO", "Get discount = " +discount_value);
		return discount_value;
	}

	public void setDiscount_value(double discount_value) {
		this.discount_value = discount_value;
	}

	public String getAcquirer() {
		return acquirer;
	}

	public void setAcquirer(String acquirer) {
		this.acquirer = acquirer;
	}

	public String getDocNumberFepas() {
		return docNumberFepas;
	}

	public void setDocNumberFepas(String docNumberFepas) {
		this.docNumberFepas = docNumberFepas;
	}

	public String getLastDigits() {
		return lastDigits;
	}

	public void setLastDigits(String lastDigits) {
		this.lastDigits = lastDigits;
	}

	public Long getModule() {
		return module;
	}

	public void setModule(Long _module) {
		this.module = _module;
	}

	public Long getServiceModel() {
		return serviceModel;
	}

	public void setServiceModel(Long _serviceModel) {
		this.serviceModel = _serviceModel;
	}

	public String getAdditionalParameter() {
		return additionalParameter;
	}

	public void setAdditionalParameter(String _additionalParameter) {
		this.additionalParameter = _additionalParameter;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are among the parcelled fields.
		return 0;
	}

	@Override
	public String toString() {
		// Lists the fields on a single line; null strings print as null inside the quotes, and
		// isFuel is left out.
		return "GsurfSC3Transaction{" +
				"merchantVoucher='" + merchantVoucher + '\'' +
				", customerVoucher='" + customerVoucher + '\'' +
				", docNumber='" + docNumber + '\'' +
				", docNumberSitef='" + docNumberSitef + '\'' +
				", docNumberFepas='" + docNumberFepas + '\'' +
				", docNumberPreAuthChanged='" + docNumberPreAuthChanged + '\'' +
				", value=" + value +
				", discount_value=" + discount_value +
				", authorized_value=" + authorized_value +
				", date=" + date +
				", entity='" + entity + '\'' +
				", cardNumber='" + cardNumber + '\'' +
				", authority='" + authority + '\'' +
				", cardType=" + cardType +
				", paymentType=" + paymentType +
				", installments=" + installments +
				", modality='" + modality + '\'' +
				", transactionType=" + transactionType +
				", confirmationData='" + confirmationData + '\'' +
				", cardPAN='" + cardPAN + '\'' +
				", cardDue='" + cardDue + '\'' +
				", cardOwner='" + cardOwner + '\'' +
				", cardOwnerName='" + cardOwnerName + '\'' +
				", acquirer='" + acquirer + '\'' +
				", tipoCampo='" + tipoCampo + '\'' +
				", comando='" + comando + '\'' +
				", idTransactionDB='" + idTransactionDB + '\'' +
				", lastDigits='" + lastDigits + '\'' +
				", module=" + module +
				", serviceModel=" + serviceModel +
				", additionalParameter='" + additionalParameter + '\'' +
				'}';
	}

	/**
	 * Field order here defines the wire layout read by the parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The six strings come first, then the three amounts, matching the constructor's first
		// reads; Parcel.writeString accepts null and readString returns it as null.
		dest.writeString(merchantVoucher);
		dest.writeString(customerVoucher);
		dest.writeString(docNumber);
		dest.writeString(docNumberSitef);
		dest.writeString(docNumberFepas);
		dest.writeString(docNumberPreAuthChanged);
		dest.writeDouble(value);
		dest.writeDouble(discount_value);
		dest.writeDouble(authorized_value);
		dest.writeString(entity);
		dest.writeString(cardNumber);
		dest.writeString(authority);
		// Enum fields are written as ordinals; a null cardType, paymentType or transactionType
		// throws NullPointerException here.
		dest.writeInt(cardType.ordinal());
		dest.writeInt(paymentType.ordinal());
		// installments sits between the paymentType and transactionType ordinals, so the
		// constructor reads it in that same slot.
		dest.writeInt(installments);
		dest.writeString(modality);
		dest.writeInt(transactionType.ordinal());
		dest.writeString(confirmationData);
		// Stored as milliseconds since the epoch after a flag byte, read back in the same position
		// after confirmationData.
		if (date == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(date.getTime());
		}
		dest.writeString(cardPAN);
		dest.writeString(cardDue);
		dest.writeString(cardOwner);
		dest.writeString(cardOwnerName);
		dest.writeString(acquirer);
		dest.writeString(lastDigits);
		// comando, tipoCampo and idTransactionDB are plain ints, so each is always written and
		// needs no flag byte.
		dest.writeInt(comando);
		dest.writeInt(tipoCampo);
		dest.writeInt(idTransactionDB);
		// A leading flag byte marks whether the nullable value follows
		if (module == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(module);
		}
		if (serviceModel == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(serviceModel);
		}
		// additionalParameter precedes isFuel, matching the constructor's last two reads.
		dest.writeString(additionalParameter);
		// Boolean.TRUE.equals avoids unboxing a null isFuel; true writes 1, while false or null
		// write 0.
		dest.writeByte((byte) (Boolean.TRUE.equals(isFuel) ? 1 : 0));
	}
}
