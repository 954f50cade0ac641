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

import br.com.jaldazo.sitef.android.CliSiTefI;

/**
 * Singleton between libgsurf and CliSiTef: configures CliSiTef from the SC3 parameters and runs its
 * functions.
 */
public class GsurfSC3Clisitef {
	private static final String LOG_TAG = "GsurfSC3Clisitef";
	/** CliSiTef's configuration file, written by the SC3 core under the app files directory. */
	private static final String FILE_CLSIT = "/CLSIT";
	private static final String KEY_SITEF_ADDRESS = "EnderecoSitef=";

	private static GsurfSC3Clisitef instance = null;

	private AppCompatActivity activity;
	private GsurfSC3ClisitefListener listener;
	private final CliSiTefI cliSiTef;

	private String additionalParams = "";
	private String merchantCode;
	private String terminalCode;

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
		if (listener != null) {
			instance.listener = listener;
		}
		return instance;
	}

	public String getAdditionalParams() {
		return additionalParams;
	}

	public void setAdditionalParams(String additionalParams) {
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
}
