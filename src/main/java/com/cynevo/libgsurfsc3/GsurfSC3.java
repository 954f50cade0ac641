/*
 * Wraps a native payment core from the gsurf_sc3_jni library as one shared instance tied to the
 * latest activity. Construction initialises the core with the app's files directory and the
 * device's Android ID, restores the saved parameter file, and copies merchant and terminal data
 * into the clisitef object. Activation and parameter loading run their blocking native calls on
 * background loaders. onLoadFinished maps the integer results to listener callbacks: 0 is success
 * and 1000 marks work still running. A successful load sets the loaded flag, so later loadParams
 * calls answer at once until reset clears it.
 */
package com.cynevo.libgsurfsc3;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GsurfSC3 implements  LoaderManager.LoaderCallbacks<Integer> {
	/**
	 * Both names start with a slash because they are appended directly to the files directory
	 * path. CLSIT is the working file, and CLSIT_TMP holds the copy saved after a successful load,
	 * from which fillout rebuilds CLSIT.
	 */
	private final static String FILE_CLSIT             = "/CLSIT";
	private final static String FILE_CLSIT_TEMP        = "/CLSIT_TMP";

	private AppCompatActivity activity = null;
	/**
	 * Created by the first getInstance call and reused for the life of the process.
	 */
	private static GsurfSC3 instance   = null;
	private GsurfSC3Merchant merchant = null;
	private GsurfSC3Terminal terminal = null;
	private GsurfSC3Clisitef clisitef = null;

	/**
	 * This and additionalParams are read from the native core in fillout. They keep their defaults
	 * of 0 and null until a CLSIT file is present.
	 */
	private int sc3CoreVersion     = 0;
	private String additionalParams  = null;

	private GsurfSC3LoadParamsListener loadParamsListener = null;
	private GsurfSC3ActivationListener activationListener = null;
	private static final String LOG_TAG  = "GsurfSC3";
	/**
	 * Separate ids let onCreateLoader and onLoadFinished tell activation apart from parameter
	 * loading.
	 */
	private static final int LOADER_ACTIVATION_ID = 5482;
	private static final int LOADER_PARAMS_ID     = 5483;

	/**
	 * Held between activate and the background install call, which reads them from these fields.
	 */
	private String otp           = null;
	private String activationKey = null;

	/**
	 * Set only by a successful parameter load and cleared by reset.
	 */
	private boolean loaded       = false;

	static {
		// Runs once when the class loads, so the native methods are bound before any instance
		// calls them.
		System.loadLibrary("gsurf_sc3_jni");
	}

	private GsurfSC3(AppCompatActivity activity) {
		this.activity = activity;
		Context context = activity.getApplicationContext();
		// Native init must come before fillout, which reads merchant and terminal values back from
		// the core.
		this.init(context.getFilesDir().getAbsolutePath(), getUUID(context));
		merchant = new GsurfSC3Merchant();
		terminal = new GsurfSC3Terminal();
		clisitef = GsurfSC3Clisitef.getInstance(activity, null);
		fillout();
	}

	/**
	 * Only the first call builds the core. Later calls keep it and swap in the new activity, so
	 * loaders and file paths follow the latest activity.
	 */
	public static GsurfSC3 getInstance(AppCompatActivity activity) {
		if (instance == null) {
			instance = new GsurfSC3(activity);
		} else {
			instance.activity = activity;
		}
		return instance;
	}

	public static String getUUID(Context context) {
		// Passed to the native init as the device identifier.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private void callbackMustActivate() {
		if (loadParamsListener != null) {
			loadParamsListener.mustActivate();
		}
	}

	private void callbackOnLoadParamsLoading() {
		if (loadParamsListener != null) {
			loadParamsListener.onLoadParamsLoading();
		}
	}

	private void callbackOnLoadParamsError(int error) {
		if (loadParamsListener != null) {
			loadParamsListener.onLoadParamsError(error);
		}
	}

	/**
	 * The flag is set before notifying, so a listener that calls loadParams again gets an
	 * immediate success.
	 */
	private void callbackOnLoadParamsSuccess() {
		this.loaded = true;
		if (loadParamsListener != null) {
			loadParamsListener.onLoadParamsSuccess();
		}
	}

	private void callbackOnActivationError(int error) {
		if (activationListener != null) {
			activationListener.onActivationError(error);
		}
	}

	private void callbackOnActivationLoading() {
		if (activationListener != null) {
			activationListener.onActivationLoading();
		}
	}

	private void callbackOnActivationSuccess() {
		if (activationListener != null) {
			activationListener.onActivationSuccess();
		}
	}

	/**
	 * Load params from CLSIT and authenticate terminal (if no certificate is installed, asks for activation)
	 * @param listener GsurfSC3LoadParamsListener
	 */
	public void loadParams(GsurfSC3LoadParamsListener listener) {

		// The listener is replaced on every call, so only the latest caller hears the results of a
		// running loader.
		this.loadParamsListener = listener;
		if (! loaded) {
			// Without a certificate no loader starts, and nothing loads until activate succeeds
			// and loadParams is called again.
			if (! isCertificateInstalled()) {
				callbackMustActivate();
			} else {
				this.initLoader(LOADER_PARAMS_ID);
			}
		} else {
			callbackOnLoadParamsSuccess();
		}
	}

	/**
	 * Clear params loaded
	 */
	public void reset() {
		Context context = this.activity.getApplicationContext();
		// Freeing before init clears the parameters held by the native core. Merchant, terminal
		// and clisitef settings keep their old values until the next successful load refills them.
		this.free();
		this.init(context.getFilesDir().getAbsolutePath(), getUUID(context));
		this.loaded = false;
	}

	/**
	 * Activate device in gsurf
	 * @param otp OTP code used in activation
	 * @param activationKey Key used in activation
	 * @param listener GsurfSC3ActivationListener
	 */
	public void activate(String otp, String activationKey, GsurfSC3ActivationListener listener) {
		this.activationListener = listener;

		// Stored in fields because install reads them later on the loader's background thread.
		this.otp           = otp;
		this.activationKey = activationKey;
		this.initLoader(LOADER_ACTIVATION_ID);
	}

	private void initLoader(int loaderId) {
		// A new loader each time, so a second call (after reset, or a retried activation) runs the
		// native work again instead of getting the earlier result.
		this.activity.getSupportLoaderManager().restartLoader(loaderId, null, this);
	}

	private int load() {
		// Runs on the params loader's background thread, only after authenticate returned 0.
		int resultCode = loadParameters();
		if (resultCode == 0) {
			Log.i(LOG_TAG, "LOAD PARAM FINISHED. COPY CLSIT TO TMP FILE");
			// Saving the fresh CLSIT as the temp copy lets fillout rebuild CLSIT from it, both
			// here and on the next construction.
			copyFile(FILE_CLSIT, FILE_CLSIT_TEMP);
			fillout();
		}
		return resultCode;
	}

	private int install() {
		return installCertificate(this.otp, this.activationKey);
	}

	private void fillout() {
		Log.i(LOG_TAG, "FILLOUT DELETE FILE");
		// The delete comes first, so if no temp copy exists CLSIT stays absent and nothing below
		// is configured.
		deleteFile(FILE_CLSIT);
		Log.i(LOG_TAG, "FILLOUT COPY FILE");
		copyFile(FILE_CLSIT_TEMP, FILE_CLSIT);
		File file = new File(activity.getApplicationContext().getFilesDir().getAbsolutePath() + FILE_CLSIT);
		if (file.exists() && file.isFile()) {
			Log.i(LOG_TAG, "FILLOUT CLSIT EXISTS AND IS A FILE, CONFIGURING CLISITEF");
			fillMerchant();
			fillTerminal();
			this.additionalParams = getAddParams();
			this.sc3CoreVersion = getAppVersion();

			// The merchant and terminal codes come from the objects filled just above, so
			// fillMerchant and fillTerminal must run before this.
			clisitef.setAdditionalParams(this.getAdditionalParams());
			clisitef.setMerchantCode(this.getMerchant().getMerchantCode());
			clisitef.setTerminalCode(this.getTerminal().getTerminalCode());
			clisitef.configure();
			clisitef.loadTranslationFileCielo("clisitef_traducao.txt", "clisitef_traducao.txt");
		}
	}

	private void fillMerchant() {
		merchant.setAddress(this.merchantGetAddress());
		merchant.setCity(this.merchantGetCity());
		merchant.setCnpj(this.merchantGetCnpj());
		merchant.setEmail(this.merchantGetEmail());
		merchant.setMaxInstallments(this.merchantGetMaxInstallments());
		merchant.setMerchantCode(this.merchantGetMerchantCode());
		merchant.setName(this.merchantGetName());
		merchant.setPartnerId(this.merchantGetPartnerId());
		merchant.setPhone(this.merchantGetPhone());
		merchant.setState(this.merchantGetState());
	}

	private void fillTerminal() {
		terminal.setAppVersion(this.terminalGetAppVersion());
		// True only when the native char has code 1. Any other value, including the digit '1',
		// gives false.
		terminal.setEnableLibsitef(this.terminalGetEnableLibsitef() == 1);
		terminal.setFlowType(this.terminalGetFlowType());
		terminal.setGsurfId(this.terminalGetGsurfId());
		terminal.setSerialNumber(this.terminalGetSerialNumber());
		terminal.setTerminalCode(this.terminalGetTerminalCode());
		terminal.setCreditReverseLimit(this.terminalGetCreditReverseLimit());
		terminal.setSendVoucherType(this.terminalGetSendVoucherType());
	}

	public GsurfSC3Merchant getMerchant() {
		return merchant;
	}

	public GsurfSC3Terminal getTerminal() {
		return terminal;
	}

	public int getSc3CoreVersion() {
		return sc3CoreVersion;
	}

	public String getAdditionalParams() {
		return additionalParams;
	}

	/**
	 * Get recharge auth request
	 * @return result code of the native core
	 */
	public int getRechargeAuth(String serviceCode, int operationType, String merchantIdentify, String typedPassword) {
		// The native call runs on the caller's thread and its code is returned unchanged.
		return rechargeAuth(serviceCode, operationType, merchantIdentify, typedPassword);
	}

	@Override
	public Loader<Integer> onCreateLoader(int id, Bundle args) {

		// Called through restartLoader. An unknown id yields null.
		switch (id) {
			case LOADER_ACTIVATION_ID:
				return new SC3ActivationLoader(activity.getApplicationContext(), this);
			case LOADER_PARAMS_ID:
				return new SC3ParamsLoader(activity.getApplicationContext(), this);
			default:
				return null;
		}
	}

	/**
	 * Runs authenticate and then load off the main thread. The result field doubles as a marker:
	 * null means not started, 1000 means running, and any other value is the finished code kept
	 * for redelivery.
	 */
	static class SC3ParamsLoader extends AsyncTaskLoader<Integer> {
		private Integer result     = null;
		private GsurfSC3 sc3Core = null;

		public SC3ParamsLoader(Context context, GsurfSC3 sc3Core) {
			super(context);
			this.sc3Core = sc3Core;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			Log.d(LOG_TAG, "START LOADING "+this.result);
			// The first start fires the loading callback and the background work. Later starts
			// redeliver the stored value, which is 1000 while work runs, and onLoadFinished
			// ignores it.
			if (result == null) {
				result = 1000;
				sc3Core.callbackOnLoadParamsLoading();
				forceLoad();
			} else {
				deliverResult(result);
			}
		}

		@Override
		public void deliverResult(Integer data) {
			// Keeping the delivered code here is what a later onStartLoading redelivers.
			result = data;
			super.deliverResult(data);
		}

		@Override
		public Integer loadInBackground() {
			// The interim code stays out of result, so a restart meanwhile redelivers no success.
			int authResult = sc3Core.authenticate();
			if (authResult != 0) return authResult;
			return sc3Core.load();
		}
	}


	/**
	 * Uses the same start and redelivery pattern as SC3ParamsLoader, but runs the certificate
	 * install with the OTP and key stored by activate.
	 */
	static class SC3ActivationLoader extends AsyncTaskLoader<Integer> {
		private Integer result     = null;
		private GsurfSC3 sc3Core = null;

		public SC3ActivationLoader(Context context, GsurfSC3 sc3Core) {
			super(context);
			this.sc3Core = sc3Core;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();

			if (result == null) {
				result = 1000;
				sc3Core.callbackOnActivationLoading();
				forceLoad();
			} else {
				deliverResult(result);
			}
		}

		@Override
		public void deliverResult(Integer data) {
			result = data;
			super.deliverResult(data);
		}

		@Override
		public Integer loadInBackground() {
			Log.d(LOG_TAG, "loadInBackground activation");

			try {
		        // The install code is written to result before delivery, so a start in between
		        // redelivers the final code rather than 1000.
		        result = sc3Core.install();

				return result;
			} catch(Exception e) {
				e.printStackTrace();
			}
			// After an exception no certificate is installed (-1), which is reported as an error.
			return -1;
		}
	}

	@Override
	public void onLoadFinished(Loader<Integer> loader, Integer data) {
		switch (loader.getId()) {
			case LOADER_ACTIVATION_ID: {
				// data is unboxed here. 0 reports success, 1000 is the running marker and triggers
				// no callback, and any other code goes to the error callback, for example -1 from
				// an install that threw.
				if (data == 0) {
					callbackOnActivationSuccess();
				} else if (data != 1000) {
					callbackOnActivationError(data);
				}
				break;
			}

			case LOADER_PARAMS_ID: {
				if (data == 0) {
					// This callback also sets loaded, so later loadParams calls skip the loader.
					callbackOnLoadParamsSuccess();
				} else if (data != 1000) {
					callbackOnLoadParamsError(data);
				}
				break;
			}
		}
	}

	/**
	 * No cleanup is needed because the loaders hold only an Integer result.
	 */
	@Override
	public void onLoaderReset(Loader<Integer> loader) {
	}

	/**
	 * Names are appended to the application files directory. A missing source only logs, which
	 * leaves any existing destination untouched. Otherwise the destination is truncated and
	 * rewritten in 1024-byte chunks. IOExceptions are logged and swallowed, so callers cannot tell
	 * that a copy failed.
	 */
	private void copyFile(String fileNameIn, String fileNameOut) {
		try {
			Context context = this.activity.getApplication();
			File in         = new File(context.getFilesDir().getAbsolutePath() + fileNameIn);
			File out        = new File(context.getFilesDir().getAbsolutePath() + fileNameOut);

			Log.d(LOG_TAG, "COPY FILE: " + in.getAbsolutePath() + " TO FILE: " + out.getAbsolutePath());
			if (in.exists() && in.isFile()) {
				Log.i(LOG_TAG, "FILE: " + in.getAbsolutePath() + " EXISTS AND IS A FILE");
				try (FileInputStream  fi = new FileInputStream(in);
					 FileOutputStream fo = new FileOutputStream(out)) {
					int size;
					byte buf[] = new byte[1024];

					while ((size = fi.read(buf)) > 0) {
						fo.write(buf, 0, size);
					}
				}
			} else {
				Log.i(LOG_TAG, "FILE: " + in.getAbsolutePath() + " NOT EXISTS OR NOT IS A FILE");
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "ERROR COPY FILE: " + e.getMessage());
		}
	}

	/**
	 * Removes only a regular file. A missing path, a directory or a failed delete is just logged.
	 */
	private void deleteFile(String fileName) {
		Context context = this.activity.getApplication();
		File fileDelete = new File(context.getFilesDir().getAbsolutePath() + fileName);
		Log.d(LOG_TAG, "DELETE CLSIT: " + fileDelete.getAbsolutePath());
		if (fileDelete.exists() && fileDelete.isFile()) {
			Log.i(LOG_TAG, "FILE: " + fileDelete.getAbsolutePath() + " EXISTS AND IS A FILE");
			if (fileDelete.delete()) {
				Log.i(LOG_TAG, "FILE: " + fileDelete.getAbsolutePath() + " DELETED");
			} else {
				Log.i(LOG_TAG, "FILE: " + fileDelete.getAbsolutePath() + " NOT DELETED");
			}
		} else {
			Log.i(LOG_TAG, "FILE: " + fileDelete.getAbsolutePath() + " NOT EXISTS OR NOT IS A FILE");
		}
	}

	/**
	 * Implemented in the JNI library. For authenticate, installCertificate and loadParameters,
	 * callers treat 0 as success.
	 */
	private native int authenticate();
	private native boolean isCertificateInstalled();
	private native int installCertificate(String otp, String activationKey);
	private native int loadParameters();
	private native void free();
	private native int init(String path, String uuid);
	private native int getAppVersion();
	private native String getAddParams();
	private native int rechargeAuth(String serviceCode, int operationType, String merchantIdentify, String typedPassword);

	private native String merchantGetName();
	private native String merchantGetAddress();
	private native String merchantGetCity();
	private native String merchantGetState();
	private native String merchantGetCnpj();
	private native String merchantGetPhone();
	private native String merchantGetEmail();
	private native String merchantGetMerchantCode();
	private native int merchantGetMaxInstallments();
	private native int merchantGetPartnerId();

	/**
	 * Returns a char rather than a boolean, and fillTerminal converts it.
	 */
	private native char terminalGetEnableLibsitef();
	private native String terminalGetSerialNumber();
	private native String terminalGetTerminalCode();
	private native String terminalGetGsurfId();
	private native String terminalGetAppVersion();
	private native int terminalGetFlowType();
	private native int terminalGetCreditReverseLimit();
	private native int terminalGetSendVoucherType();
}
