package com.cynevo.libgsurfsc3;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import br.com.jaldazo.sitef.android.CliSiTefI;
import br.com.jaldazo.sitef.android.ICliSiTefListener;

/**
 * Singleton between libgsurf and CliSiTef: configures CliSiTef from the SC3 parameters and runs its
 * functions. Each step of a function goes through GsurfSC3Rotina: a result field (command 0) is
 * stored in the transaction, a collection step is answered there or handed to the listener, which
 * answers it with continueTransactionProcess. At the end the listener gets clisitefTransactionSuccess
 * or clisitefShowErrorMessage; commitTransaction confirms what the coupon approved.
 */
public class GsurfSC3Clisitef {
	private static final String LOG_TAG = "GsurfSC3Clisitef";
	/** CliSiTef's configuration file, written by the SC3 core under the app files directory. */
	private static final String FILE_CLSIT = "/CLSIT";
	private static final String KEY_SITEF_ADDRESS = "EnderecoSitef=";

	/** Interactive function codes of CliSiTef. */
	private static final int FUNC_SALE = 1;
	private static final int FUNC_SALE_DEBIT = 2;
	private static final int FUNC_SALE_CREDIT = 3;
	private static final int FUNC_REVERSE_DEBIT = 4;
	private static final int FUNC_REVERSE_CREDIT = 5;
	private static final int FUNC_REPRINT = 6;
	private static final int FUNC_SEND_LOG = 7;
	private static final int FUNC_PRE_AUTH = 8;
	private static final int FUNC_PRE_AUTH_CANCEL = 9;
	private static final int FUNC_CAPTURE = 10;
	private static final int FUNC_CAPTURE_CANCEL = 11;
	private static final int FUNC_QR_PAYMENT = 12;
	private static final int FUNC_QR_CANCEL = 13;
	private static final int FUNC_VOUCHER_SMS = 14;
	private static final int FUNC_VOUCHER_EMAIL = 15;
	private static final int FUNC_PENDING_CONFIRM = 16;
	private static final int FUNC_PENDING_CANCEL = 17;
	/**
	 * CliSiTefI returns this value when a function has started. Any other value means the core
	 * refused it.
	 */
	private static final int RC_CONTINUE = 10000;

	/**
	 * These are set by GsurfSC3Rotina before a step. 0, 6 and 12 are handled without waiting for
	 * input; all the others wait for continueTransactionProcess.
	 */
	private static final int CALLBACK_SHOW_MESSAGE = 0;
	private static final int CALLBACK_SHOW_MENU = 1;
	private static final int CALLBACK_SHOW_ERROR = 2;
	private static final int CALLBACK_SHOW_YES_NO = 3;
	private static final int CALLBACK_SHOW_MONETARY = 4;
	private static final int CALLBACK_SHOW_TEXTFIELD = 5;
	private static final int CALLBACK_CLEAR_MESSAGE = 6;
	private static final int CALLBACK_SHOW_BARCODE = 7;
	private static final int CALLBACK_SHOW_INSTALLMENTS = 8;
	private static final int CALLBACK_SHOW_DATE = 9;
	private static final int CALLBACK_SHOW_PHONE = 10;
	private static final int CALLBACK_SHOW_EMAIL = 11;
	private static final int CALLBACK_STOP_PROCESS = 12;
	private static final int CALLBACK_SHOW_QR_CODE = 13;
	private static final int CALLBACK_FLOAT_NUMBER = 14;

	/**
	 * There is one instance per process, and nothing here ever clears it.
	 */
	private static GsurfSC3Clisitef instance = null;

	private AppCompatActivity activity;
	private GsurfSC3ClisitefListener listener;
	/**
	 * The first caller's activity builds this, from its application context. Later getInstance
	 * calls only swap the activity.
	 */
	private final CliSiTefI cliSiTef;

	private String additionalParams = "";
	private String merchantCode;
	private String terminalCode;

	private final GsurfSC3Rotina rotina = new GsurfSC3Rotina();
	/** The transaction of the running function, and the one whose voucher is being sent. */
	private GsurfSC3Transaction transaction = new GsurfSC3Transaction();
	private GsurfSC3Transaction voucherTransaction;
	/** Fiscal coupon of the approved transactions that wait for commitTransaction; null when none. */
	private String cupomFiscal;

	/** State of the running function, read and written by GsurfSC3Rotina. */
	private int callbackType = CALLBACK_SHOW_MESSAGE;
	private String menuTitle = "";
	private boolean waitKey;
	private boolean qrCode;
	private boolean firstTimeValueRequest;
	private boolean firstTimeDocRequest;
	private boolean docRequested;
	private boolean hasInstallments;
	private boolean reverse;

	private boolean running;
	private boolean waitingInput;
	private boolean cancelRequested;
	private boolean starting;
	private int startResult;
	private String lastError;

	private final ICliSiTefListener cliSiTefListener = new ICliSiTefListener() {
		@Override
		public void onData(int stage, int command, int fieldId, int minLength, int maxLength, byte[] input) {
			onStep(command);
		}

		@Override
		public void onTransactionResult(int stage, int resultCode) {
			onResult(stage, resultCode);
		}
	};

	private GsurfSC3Clisitef(AppCompatActivity activity) {
		this.activity = activity;
		this.cliSiTef = new CliSiTefI(activity.getApplicationContext());
	}

	/**
	 * The instance is built once; each call swaps in the caller's activity, and its listener when it
	 * gives one.
	 */
	public static GsurfSC3Clisitef getInstance(AppCompatActivity activity, GsurfSC3ClisitefListener listener) {
		if (instance == null) {
			instance = new GsurfSC3Clisitef(activity);
		}
		instance.activity = activity;
		// A null listener keeps the previous one, so getInstance(activity, null) can be used to
		// read state without dropping it.
		if (listener != null) {
			instance.listener = listener;
		}
		return instance;
	}

	public String getAdditionalParams() {
		return additionalParams;
	}

	public void setAdditionalParams(String additionalParams) {
		// Null is stored as "", because configure passes this string to CliSiTef.
		this.additionalParams = additionalParams == null ? "" : additionalParams;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
	}

	/**
	 * Hands CliSiTef the SiTef address read from CLSIT, the merchant and terminal codes and the
	 * additional parameters.
	 * @return 0 when CliSiTef accepts them, else its error code (-1 without a SiTef address)
	 */
	public int configure() {
		String address = readSitefAddress();
		if (address == null) {
			Log.e(LOG_TAG, "no SiTef address in CLSIT");
			return -1;
		}
		return cliSiTef.configure(address, merchantCode, terminalCode, additionalParams);
	}

	private String readSitefAddress() {
		File file = new File(activity.getApplicationContext().getFilesDir().getAbsolutePath() + FILE_CLSIT);
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The first line that starts with "EnderecoSitef=", after trimming, wins. "
				// EnderecoSitef= host " gives "host". A missing file ends up as null, and
				// configure then returns -1.
				if (line.trim().startsWith(KEY_SITEF_ADDRESS)) {
					return line.trim().substring(KEY_SITEF_ADDRESS.length()).trim();
				}
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "CLSIT: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Copies the message translation file the app ships in its assets, if any, to the files directory,
	 * where CliSiTef reads it.
	 * @return true when the file was copied
	 */
	public boolean loadTranslationFileCielo(String assetName, String fileName) {
		File out = new File(activity.getApplicationContext().getFilesDir(), fileName);
		// Resources open in order, so a missing asset throws before the output file is created.
		try (InputStream in = activity.getAssets().open(assetName);
			 OutputStream os = new FileOutputStream(out)) {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			Log.i(LOG_TAG, "no translation file " + assetName);
			return false;
		}
	}

	public void setVirtualPinPad(AppCompatActivity activity) {
		// This also swaps in the activity. Nothing here turns the virtual pin pad off again.
		this.activity = activity;
		cliSiTef.setVirtualPinPad(true);
	}

	public boolean startSale(double value, int idTransactionDB) {
		return startSale(value, idTransactionDB, "");
	}

	/** @param params restrictions handed to the function (for example the NFC field list) */
	public boolean startSale(double value, int idTransactionDB, String params) {
		// A sale is financial: it joins the current fiscal coupon until commitTransaction.
		return start(newTransaction(GsurfSC3TransactionType.SALE, value, idTransactionDB), FUNC_SALE, params, true);
	}

	/** Reverses the sale of that type made on saleDate; amount and document number are asked. */
	public boolean startReverse(GsurfSC3SaleType saleType, Date saleDate, int idTransactionDB) {
		GsurfSC3Transaction t = newTransaction(GsurfSC3TransactionType.REVERSE, 0, idTransactionDB);
		// The sale date replaces the "now" that newTransaction set.
		t.setDate(saleDate);
		return start(t, saleType == GsurfSC3SaleType.DEBIT ? FUNC_REVERSE_DEBIT : FUNC_REVERSE_CREDIT, "", true);
	}

	/**
	 * Runs a sale or a reverse described by the transaction (type, card type, value, installments,
	 * date); what it leaves out is asked.
	 */
	public boolean startTransaction(GsurfSC3Transaction obj) {
		if (obj == null) {
			return false;
		}
		// A reverse whose card type is not DEBIT runs as a credit reverse. A sale that is neither
		// DEBIT nor CREDIT runs as FUNC_SALE.
		boolean debit = obj.getCardType() == GsurfSC3CardType.DEBIT;
		boolean credit = obj.getCardType() == GsurfSC3CardType.CREDIT;
		if (obj.getTransactionType() == GsurfSC3TransactionType.REVERSE) {
			return start(obj, debit ? FUNC_REVERSE_DEBIT : FUNC_REVERSE_CREDIT, "", true);
		}
		if (obj.getTransactionType() == GsurfSC3TransactionType.SALE) {
			return start(obj, debit ? FUNC_SALE_DEBIT : credit ? FUNC_SALE_CREDIT : FUNC_SALE, "", true);
		}
		// Any other transaction type returns false, and nothing is started.
		return false;
	}

	public boolean startPrintVoucher() {
		// A function that is not financial gets a coupon from the clock that is not kept, so it
		// never joins a pending commit.
		return start(newTransaction(GsurfSC3TransactionType.REPRINT, 0, 0), FUNC_REPRINT, "", false);
	}

	public boolean startSendLog() {
		return start(newTransaction(GsurfSC3TransactionType.LOG, 0, 0), FUNC_SEND_LOG, "", false);
	}

	public boolean startPreAuthorization(int idTransactionDB) {
		return start(newTransaction(GsurfSC3TransactionType.PRE_AUTHORIZATION, 0, idTransactionDB),
				FUNC_PRE_AUTH, "", true);
	}

	public boolean startCancelPreAuthorization(int idTransactionDB) {
		return start(newTransaction(GsurfSC3TransactionType.PRE_AUTHORIZATION_CANCELLED, 0, idTransactionDB),
				FUNC_PRE_AUTH_CANCEL, "", true);
	}

	public boolean startCapturePreAuthorization(double value, int idTransactionDB) {
		return start(newTransaction(GsurfSC3TransactionType.PRE_AUTHORIZATION_CAPTURED, value, idTransactionDB),
				FUNC_CAPTURE, "", true);
	}

	public boolean startCancelCapturedPreAuthorization(int idTransactionDB) {
		return start(newTransaction(GsurfSC3TransactionType.CAPTURED_PRE_AUTHORIZATION_CANCELLED, 0, idTransactionDB),
				FUNC_CAPTURE_CANCEL, "", true);
	}

	public boolean startQrCodePayment(double value, int idTransactionDB) {
		return start(newTransaction(GsurfSC3TransactionType.QR_PAYMENT, value, idTransactionDB),
				FUNC_QR_PAYMENT, "", true);
	}

	public boolean startCancelQrCodePayment(int idTransactionDB) {
		return start(newTransaction(GsurfSC3TransactionType.CANCEL_QR_PAYMENT, 0, idTransactionDB),
				FUNC_QR_CANCEL, "", true);
	}

	/** Sends the transaction's voucher by SMS to the phone the listener is asked for. */
	public boolean startSendVoucherSMS(GsurfSC3Transaction voucher) {
		return startVoucher(voucher, GsurfSC3TransactionType.SMS, FUNC_VOUCHER_SMS);
	}

	/** Sends the transaction's voucher by e-mail to the address the listener is asked for. */
	public boolean startSendVoucherEmail(GsurfSC3Transaction voucher) {
		return startVoucher(voucher, GsurfSC3TransactionType.EMAIL, FUNC_VOUCHER_EMAIL);
	}

	private boolean startVoucher(GsurfSC3Transaction voucher, GsurfSC3TransactionType type, int funcao) {
		if (voucher == null) {
			return false;
		}
		// This is set before the start so that the getVoucher* calls made during the function
		// answer for this voucher. It stays set afterwards.
		voucherTransaction = voucher;
		return start(newTransaction(type, 0, voucher.getIdTransactionDB()), funcao, "", false);
	}

	/** Transactions approved by SiTef and not yet confirmed or undone. */
	public int quantidadeTransacoesPendentes() {
		return cliSiTef.getQttPendingTransactions(format("yyyyMMdd", new Date()), "");
	}

	/** Confirms every pending transaction. */
	public boolean finalizaTransacoesPendentes() {
		// The coupon is dropped even when start returns false because a function is running.
		// Either way, commitTransaction has nothing left to confirm.
		cupomFiscal = null;
		return start(newTransaction(GsurfSC3TransactionType.OTHER, 0, 0), FUNC_PENDING_CONFIRM, "", false);
	}

	/** Undoes every pending transaction. */
	public boolean cancelarTransacoesPendentes() {
		cupomFiscal = null;
		return start(newTransaction(GsurfSC3TransactionType.OTHER, 0, 0), FUNC_PENDING_CANCEL, "", false);
	}

	/**
	 * Confirms the transactions approved under the current fiscal coupon (finalisation of the last
	 * transaction, whose confirmation data CliSiTef asks for).
	 * @return false when none waits or a function is running
	 */
	public boolean commitTransaction() {
		if (running || cupomFiscal == null) {
			return false;
		}
		Date now = new Date();
		String cupom = cupomFiscal;
		// The coupon is cleared before the call. If the finalisation fails, there is nothing left
		// to commit again.
		cupomFiscal = null;
		// begin comes before the core call because the core may report its result during the call.
		// The starting flag catches that result.
		begin();
		return started(cliSiTef.finishTransaction(cliSiTefListener, 1, cupom, format("yyyyMMdd", now),
				format("HHmmss", now), ""));
	}

	/** Cancels the running function; SiTef undoes what it had approved in it. */
	public void cancelTransactionProcess() {
		if (running) {
			// Steps that still arrive are aborted again by onStep rather than shown.
			cancelRequested = true;
			waitingInput = false;
			cliSiTef.abortTransaction(-1);
		}
	}

	/**
	 * Answers the step handed to the listener: ok with the value typed or chosen (a menu option's
	 * code, "0" yes or "1" no, an amount...), or not ok to have it asked again.
	 */
	public void continueTransactionProcess(boolean ok, String value) {
		// Nothing happens unless a step is waiting, so a second answer to the same step is
		// dropped.
		if (!running || !waitingInput) {
			return;
		}
		// The flag is cleared before the core is called, because the core may hand on the next
		// step at once.
		waitingInput = false;
		waitKey = false;
		listener.clisitefShowLoading();
		if (ok) {
			cliSiTef.continueTransaction(value == null ? "" : value);
		} else {
			// Abort with 1 has the same step asked again. Only -1 cancels the function.
			cliSiTef.abortTransaction(1);
		}
	}

	/** True while a function runs. */
	public boolean isTransaction() {
		return running;
	}

	public boolean isReverse() {
		return reverse;
	}

	public int getCallbackType() {
		return callbackType;
	}

	public void setCallbackType(int callbackType) {
		this.callbackType = callbackType;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public boolean getWaitKey() {
		return waitKey;
	}

	public void setWaitKey(boolean waitKey) {
		this.waitKey = waitKey;
	}

	public boolean getQrCode() {
		return qrCode;
	}

	public void setQrCode(boolean qrCode) {
		this.qrCode = qrCode;
	}

	public boolean getFirstTimeValueRequest() {
		return firstTimeValueRequest;
	}

	public void setFirstTimeValueRequest(boolean firstTimeValueRequest) {
		this.firstTimeValueRequest = firstTimeValueRequest;
	}

	public boolean getFirstTimeDocRequest() {
		return firstTimeDocRequest;
	}

	public void setFirstTimeDocRequest(boolean firstTimeDocRequest) {
		this.firstTimeDocRequest = firstTimeDocRequest;
	}

	public boolean getDocRequested() {
		return docRequested;
	}

	public void setDocRequested(boolean docRequested) {
		this.docRequested = docRequested;
	}

	public boolean getHasInstallments() {
		return hasInstallments;
	}

	public void setHasInstallments(boolean hasInstallments) {
		this.hasInstallments = hasInstallments;
	}

	public String getVoucherEmail() {
		// voucherTransaction stays null until a voucher function has been started.
		return listener.clisitefGetVoucherEmail(voucherTransaction);
	}

	public String getVoucherEmailMerchant() {
		return listener.clisitefGetVoucherEmailMerchant(voucherTransaction);
	}

	public String getVoucherEmailSubject() {
		return listener.clisitefGetVoucherEmailSubject(voucherTransaction);
	}

	public String getVoucherEmailMerchantSubject() {
		return listener.clisitefGetVoucherEmailSubjectMerchant(voucherTransaction);
	}

	public String getVoucherSMS() {
		return listener.clisitefGetVoucherSMS(voucherTransaction);
	}

	public String getVoucherSMSMerchant() {
		return listener.clisitefGetVoucherSMSMerchant(voucherTransaction);
	}

	private GsurfSC3Transaction newTransaction(GsurfSC3TransactionType type, double value, int idTransactionDB) {
		GsurfSC3Transaction t = new GsurfSC3Transaction();
		t.setTransactionType(type);
		t.setValue(value);
		t.setIdTransactionDB(idTransactionDB);
		t.setDate(new Date());
		return t;
	}

	/**
	 * Starts a function for the transaction.
	 * @param financial whether SiTef approves something in it, which then waits under the current
	 *                  fiscal coupon for commitTransaction
	 */
	private boolean start(GsurfSC3Transaction t, int funcao, String params, boolean financial) {
		// Only one function runs at a time. A start made while one runs returns false and leaves
		// transaction as it was.
		if (running) {
			return false;
		}
		transaction = t;
		reverse = funcao == FUNC_REVERSE_DEBIT || funcao == FUNC_REVERSE_CREDIT;
		Date now = new Date();
		// The coupon is 14 digits from the clock, to the second.
		String cupom = format("yyyyMMddHHmmss", now);
		// All financial functions share the first coupon until commitTransaction or a pending
		// confirm or cancel clears it. Cumulative sales are therefore confirmed together.
		if (financial) {
			if (cupomFiscal == null) {
				cupomFiscal = cupom;
			}
			cupom = cupomFiscal;
		}
		begin();
		return started(cliSiTef.startTransaction(cliSiTefListener, funcao, "", cupom, format("yyyyMMdd", now),
				format("HHmmss", now), terminalCode, params == null ? "" : params));
	}

	/**
	 * This runs before every core call, so GsurfSC3Rotina sees the first step of a function with
	 * the state reset.
	 */
	private void begin() {
		callbackType = CALLBACK_SHOW_MESSAGE;
		menuTitle = "";
		waitKey = false;
		qrCode = false;
		firstTimeValueRequest = true;
		firstTimeDocRequest = true;
		docRequested = false;
		hasInstallments = false;
		waitingInput = false;
		cancelRequested = false;
		lastError = null;
		// running and starting are set before the core call, and startResult stays 10000 unless a
		// result is reported during the start.
		running = true;
		starting = true;
		startResult = RC_CONTINUE;
		listener.clisitefShowLoading();
	}

	/** Ends the start; a function the core refused at once is not running. */
	private boolean started(int rc) {
		starting = false;
		// A refusal in rc, or a result reported while starting, fails the start. The listener only
		// gets hideLoading, with no error message, and running is cleared so another function can
		// start.
		if (rc != RC_CONTINUE || startResult != RC_CONTINUE) {
			running = false;
			listener.clisitefHideLoading();
			return false;
		}
		return true;
	}

	private void onStep(int command) {
		// Steps that arrive after the result, or after a failed start, are ignored.
		if (!running) {
			return;
		}
		// While a cancel is pending, every step is aborted with -1 instead of being shown.
		if (cancelRequested) {
			cliSiTef.abortTransaction(-1);
			return;
		}
		// Command 0 carries a result field: it is stored in the transaction and the function goes
		// on without asking anyone.
		if (command == 0) {
			rotina.resultado(cliSiTef, transaction, listener);
			cliSiTef.continueTransaction("");
			return;
		}
		// The text of command 22 is kept. If the function then fails, it is shown instead of the
		// generic message. The step still goes on to collection.
		if (command == 22) {
			lastError = cliSiTef.getBuffer();
		}
		// A return of 1 means GsurfSC3Rotina answered the step itself; the buffer it left is sent
		// back.
		if (rotina.coleta(cliSiTef, transaction, listener, this, activity) == 1) {
			cliSiTef.continueTransaction(cliSiTef.getBuffer());
			return;
		}
		String text = cliSiTef.getBuffer();
		switch (callbackType) {
			case CALLBACK_SHOW_MESSAGE:
				listener.clisitefShowMessage(text);
				cliSiTef.continueTransaction("");
				return;
			case CALLBACK_CLEAR_MESSAGE:
				listener.clisitefClearMessage();
				cliSiTef.continueTransaction("");
				return;
			// Nothing is sent to the core here and waitingInput stays false, so
			// continueTransactionProcess ignores answers. Only cancelTransactionProcess moves the
			// function on.
			case CALLBACK_STOP_PROCESS:
				listener.clisitefStopProcess();
				return;
			default:
				break;
		}
		// This is set before the listener call, because the listener may answer from inside it.
		waitingInput = true;
		listener.clisitefHideLoading();
		switch (callbackType) {
			case CALLBACK_SHOW_MENU:
				// The menu options come from the buffer, split on ';'.
				listener.clisitefShowMenu(menuTitle, text.split(";"));
				break;
			case CALLBACK_SHOW_ERROR:
				listener.clisitefShowErrorMessage(text);
				break;
			case CALLBACK_SHOW_YES_NO:
				listener.clisitefShowYesNoQuestion(text);
				break;
			case CALLBACK_SHOW_MONETARY:
				listener.clisitefShowMonetaryField(text);
				break;
			case CALLBACK_SHOW_BARCODE:
				listener.clisitefShowBarcodeField(text);
				break;
			case CALLBACK_SHOW_INSTALLMENTS:
				listener.clisitefShowInstallmentsField(text,
						GsurfSC3.getInstance(activity).getMerchant().getMaxInstallments());
				break;
			case CALLBACK_SHOW_DATE:
				listener.clisitefShowDateField(text);
				break;
			case CALLBACK_SHOW_PHONE:
				listener.clisitefShowPhoneField(text);
				break;
			case CALLBACK_SHOW_EMAIL:
				listener.clisitefShowEmailField(text);
				break;
			case CALLBACK_SHOW_QR_CODE:
				listener.clisitefShowQRCode(text);
				break;
			case CALLBACK_FLOAT_NUMBER:
				listener.clisitefShowFloatField(text);
				break;
			case CALLBACK_SHOW_TEXTFIELD:
			// Any type not listed here is shown as a text field of the core's field type.
			default:
				listener.clisitefShowTextField(cliSiTef.getTipoCampo(), text);
				break;
		}
	}

	private void onResult(int stage, int resultCode) {
		// A result reported during the start is only stored, for started() to read; the listener
		// is not called.
		if (starting) {
			startResult = resultCode;
			return;
		}
		running = false;
		waitingInput = false;
		listener.clisitefHideLoading();
		// A text kept from command 22 comes first; otherwise -2 reads as a cancellation and any
		// other code is shown in the message.
		if (resultCode != 0) {
			listener.clisitefShowErrorMessage(lastError != null ? lastError
					: resultCode == -2 ? "Operacao cancelada" : "Transacao nao realizada (" + resultCode + ")");
		} else if (stage == CliSiTefI.STAGE_TRANSACTION) {
			listener.clisitefTransactionSuccess(transaction);
		}
	}

	private static String format(String pattern, Date date) {
		// Locale.ROOT keeps the digits ASCII on any device locale. A new formatter is built on
		// each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.ROOT).format(date);
	}
}
