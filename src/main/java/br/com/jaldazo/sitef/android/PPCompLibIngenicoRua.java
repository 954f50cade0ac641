/*
 * Adapts a callback-based pinpad library to the IPPCompLib interface, which expects either
 * blocking calls or start/poll call pairs. Blocking operations create a fresh handler, issue the
 * library call, and then wait up to 40 seconds on that handler's semaphore for onPinpadResult. A
 * Start method stores its handler in startFuncOutputHandler, and the matching poll method, keyed
 * by the same three-letter command, checks whether a result has arrived. The Pinpad is static and
 * shared by every instance, as are the Activity and ppUI that its callbacks use, and menu requests
 * are shown as dialogs on the UI thread.
 */
package br.com.jaldazo.sitef.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.util.Log;

import com.ingenico.lar.bc.Pinpad;
import com.ingenico.lar.bc.PinpadCallbacks;
import com.ingenico.lar.bc.PinpadOutput;
import com.ingenico.lar.bc.PinpadOutputHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

class PPCompLibIngenicoRua implements IPPCompLib {
	private final static String LOGTAG = "PPCompLibIngenicoRua";
	/**
	 * Built only by the first constructor call that finds it null; every later instance drives
	 * this same object.
	 */
	private static Pinpad ppcomp;
	/**
	 * Handler of the most recent Start call. Each Start replaces it, so a poll reads only the
	 * latest Start's result, and a poll needs an earlier Start to have set it.
	 */
	MyPinpadOutputHandler startFuncOutputHandler;
	/**
	 * Holds one library result. The semaphore starts with zero permits, so a waiter blocks until
	 * onPinpadResult releases one.
	 */
	private class MyPinpadOutputHandler implements PinpadOutputHandler {
		MyPinpadOutputHandler(String startCmd)
		{
			this.startCmd = startCmd;
			semaphore = new Semaphore(0);
		}
		MyPinpadOutputHandler()
		{
			this(null);
		}
		/**
		 * Stores the output before releasing, so a waiter that wakes sees it. A second result for
		 * the same handler overwrites the first.
		 */
		public synchronized void onPinpadResult(PinpadOutput o){
			Log.d(LOGTAG, "onPinpadResult "+o);
			pinpadOutput = o;
			semaphore.release();
		}
		/**
		 * The return value of tryAcquire is not used. Success is decided only by whether an output
		 * was stored, so a timeout and an interrupt both reach the same null check and return 31.
		 */
		private int waitForPinpadOutput(StringBuffer szResposta){
			try {
				Log.d(LOGTAG, "Wait for onPinpadResult.");
				semaphore.tryAcquire(40000, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e) {
				Log.d(LOGTAG, "onPinpadResult semaphore interrupted.");
			}
			if (pinpadOutput != null) {
				if (szResposta != null)
					szResposta.append(pinpadOutput.getResult());
				return pinpadOutput.getResultCode();
			}
			else {
				Log.d(LOGTAG, "onPinpadResult timed out.");
			}
			return 31;
		}
		/**
		 * Returns ST_INVCALL when the poll's command differs from the Start command; for example,
		 * starting "GKY" and then polling "GPN" gives ST_INVCALL. Returns PP_PROCESSING until a
		 * result arrives. The output's own command is compared only when a response buffer is
		 * passed.
		 */
		public int checkForStartFuncPinpadOutput(String cmd, StringBuffer szResposta, StringBuffer szStatusCmd){
			if (startCmd != null && !startCmd.equals(cmd))
				return StCode.ST_INVCALL.code();
			if (pinpadOutput == null)
				return StCode.PP_PROCESSING.code();
			if (szResposta != null) {
				if (startCmd != null && !startCmd.equals(pinpadOutput.getCommand()))
					return StCode.ST_INVCALL.code();
				szResposta.append(pinpadOutput.getResult());
			}
			return pinpadOutput.getResultCode();
		}
		private final String startCmd;
		private final Semaphore semaphore;
		private PinpadOutput pinpadOutput;
	}
	// The Activity and ppUI of the latest instance, which the callbacks use.
	private static Activity ac;
	private static PPMessageHandler ppUI;
	/**
	 * The Pinpad is built with the application context, not the Activity, and receives the
	 * Bluetooth device under the key "CBPeripheral".
	 */
	public PPCompLibIngenicoRua(Activity activity, BluetoothDevice CBPeripheral, final PPMessageHandler handler){
		Objects.requireNonNull(activity, "CliSiTef/PPCompLib: no Activity set (application must call CliSiTef/CliSiTefI.setActivity()).");
		// The Pinpad is static and built once per process. Later instances reuse it, so their
		// device is ignored, but the callbacks go to their Activity and ppUI.
		ac = activity;
		ppUI = handler;
		if (ppcomp == null){
			Map<String, Object> args = new HashMap<>();
			args.put("context", ac.getApplicationContext());
			args.put("CBPeripheral", CBPeripheral);

			// The callbacks read the static ac and ppUI when they run, not when they are built, so
			// they follow the latest instance.
			PinpadCallbacks cb = new PinpadCallbacks() {
				@Override
				public int onShowMessage(int eventID, String szMessage) {
					Log.d(LOGTAG, "onShowMessage " + eventID + ", [" + szMessage + "]");
					switch (eventID) {
						case 5:
							if (szMessage != null) ppUI.handleNotifyMessage(szMessage);
							break;
						case 12:
							ppUI.handleNotifyMessage("REMOVA O CARTAO");
							break;
						case 1:
							if (szMessage != null && szMessage.equals("CardInserted"))
								ppUI.handleNotifyMessage("PROCESSANDO");
							break;
					}
					return 0;
				}
				@Override
				public int onShowPinEntry(int eventID, String messageSmall, long amount) {
					Log.d(LOGTAG, "onShowPinEntry " + eventID + ", [" + messageSmall + "], amount:" + amount);
					switch (eventID) {
						case 15:
							ppUI.handleNotifyMessage("SOLICITE\u00b7A\u00b7SENHA");
							break;
						case 7:
							ppUI.handleNotifyMessage("SENHA INVALIDA");
							break;
						case 8:
							ppUI.handleNotifyMessage("PROXIMO ERRO BLOQUEIA SENHA");
							break;
					}
					return 0;
				}
				@Override
				public void onShowMenu(int i, final String title, final String[] items, final MenuResult menuResult) {
					Log.d(LOGTAG, "onShowMenu "+i+", "+title+", "+((items!=null)?items.length:"null"));
					ac.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(ac);
							builder.setTitle((title != null) ? title : "SELECIONE:");
							builder.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									Log.d(LOGTAG, "selected: "+item+"."+items[item]);
									if (menuResult != null)
										menuResult.setResult(0, item);
								}
							});
							AlertDialog alert = builder.create();
							alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									if (menuResult != null)
										menuResult.setResult(13, 0);
								}
							});
							alert.show();
						}
					});
				}
				@Override
				public void onAbort() {
				}
			};
			ppcomp = Pinpad.Companion.build(args, cb);
		}
	}
	/**
	 * Wraps one library call. Its return is the library's immediate code, and 0 means the result
	 * will come later through the handler.
	 */
	private interface Func {
		int exec(PinpadOutputHandler out);
	}
	private int execBlockingFunc(final Func f) {
		return execBlockingFunc(null, f);
	}
	/**
	 * Waits only when the immediate code is 0. Any other code is returned at once, without
	 * waiting.
	 */
	private int execBlockingFunc(StringBuffer szResposta, final Func f){
		MyPinpadOutputHandler myOut = new MyPinpadOutputHandler();
		int ret = f.exec(myOut);
		if (ret == 0)
			ret = myOut.waitForPinpadOutput(szResposta);
		return ret;
	}
	/**
	 * The assignment is evaluated before exec runs, so a result delivered during the call already
	 * lands in the handler that later polls read.
	 */
	private int execStartFunc(String cmd, Func f){
		return f.exec(startFuncOutputHandler = new MyPinpadOutputHandler(cmd));
	}
	private int execFunc(String cmd, StringBuffer szResposta, StringBuffer szStatusCmd){
		return startFuncOutputHandler.checkForStartFuncPinpadOutput(cmd, szResposta, szStatusCmd);
	}
	private int execFunc(String cmd, StringBuffer szResposta){
		return execFunc(cmd, szResposta, null);
	}
	private int execFunc(String cmd){
		return execFunc(cmd, null, null);
	}
	public int PP_Open () {
		return execBlockingFunc(new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.open(out); }
		});
	}
	public int PP_Close (final String psIdleMsg) {
		return execBlockingFunc(new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.close(psIdleMsg, out); }
		});
	}
	/**
	 * Returns 0 whatever the library's abort does.
	 */
	public int PP_Abort () {
		ppcomp.abort();
		return 0;
	}
	/**
	 * Holds the basic application version, cached after the first successful GetInfo "00". It
	 * stays null after a failure, so the next fallback tries again.
	 */
	private String getInfoVersaoAplicacaoBasica = null;
	public int PP_GetInfo (final String psInput,final StringBuffer psOutput) {
		int ret = execBlockingFunc(psOutput, new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.getInfo(psInput, out); }
		});
		// Acquirer GetInfo failed: build a substitute response from the basic application version.
		if (ret != 0
				&& ret != 15
				&& !psInput.equals("00")
				&& psInput.matches("\\d\\d")) {
			// Reached only for two-digit inputs other than "00" whose call returned neither 0 nor
			// 15. Because "00" is excluded, the recursive call below cannot re-enter this branch.
			String szAdq = psInput;
			Log.d(LOGTAG, "Contornando GetInfo de rede ("+szAdq+").");
			// Forced to 0 so the caller treats the substitute text as a successful answer.
			ret = 0;
			if (getInfoVersaoAplicacaoBasica == null) {
				StringBuffer lResp = new StringBuffer();
				if (PP_GetInfo("00", lResp) == 0) {
					// Takes the 13 characters at offsets 64 through 76, which match the %-13s
					// field width used below.
					getInfoVersaoAplicacaoBasica = lResp.substring(64, 77);
					Log.d(LOGTAG, "GetInfo VersaoAplicacaoBasica=["+getInfoVersaoAplicacaoBasica+"]");
				}
			}
			String versaoAplicacaoBasica = getInfoVersaoAplicacaoBasica;
			if (versaoAplicacaoBasica == null) versaoAplicacaoBasica = "0";
			// Each format yields 42 characters. For "01", "AMERICAN EXPRESS" is padded to 20, the
			// version to 13 and "1.06a03" fills 7, followed by "00".
			if (szAdq.equals("01"))
				psOutput.append(String.format("%-20s%-13s%-7s00","AMERICAN EXPRESS",versaoAplicacaoBasica,"1.06a03"));
			else if (szAdq.equals("02"))
				psOutput.append(String.format("%-8s%-12s%-13s%-7s00","REDECARD","0",versaoAplicacaoBasica,"1.06a02"));
			else if (szAdq.equals("03")) {
				// The flag is "T" when GetDUKPT for "301" succeeds and a space otherwise. The
				// fields add up as 20+13+6+1+2 = 42.
				boolean dukpt = (PP_GetDUKPT("301", new StringBuffer()) == 0);
				psOutput.append(String.format("%-20s%-13s%-6s%s00","CIELO",versaoAplicacaoBasica,"107b01",(dukpt? "T":" ")));
			}
			else{
				// Any other code gets a name built from it, for example "ADQ04", with "1.08"
				// padded to 7.
				psOutput.append(String.format("%-20s%-13s%-7s00","ADQ"+szAdq,versaoAplicacaoBasica,"1.08"));
			}
		}
		return ret;
	}
	public int PP_Display (final String psMsg) {
		return execBlockingFunc(new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.display(psMsg, out); }
		});
	}
	public int PP_DisplayEx (final String psMsg) {
		return execBlockingFunc(new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.displayEx(psMsg, out); }
		});
	}
	/**
	 * Start methods return only the immediate library code. The paired method without "Start"
	 * polls for the result.
	 */
	public int PP_StartGetKey () {
		return execStartFunc("GKY", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.getKey(out); }
		});
	}
	public int PP_GetKey () {
		return execFunc("GKY");
	}
	public int PP_StartGetPIN (final String psInput) {
		return execStartFunc("GPN", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.getPIN(psInput, out); }
		});
	}
	/**
	 * psExtra is passed as the status buffer, which checkForStartFuncPinpadOutput does not read.
	 */
	public int PP_GetPIN (StringBuffer psOutput, StringBuffer psExtra) {
		return execFunc("GPN", psOutput,psExtra);
	}
	public int PP_StartCheckEvent (final String psInput) {
		return execStartFunc("CKE", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.checkEvent(psInput, out); }
		});
	}
	public int PP_CheckEvent (StringBuffer psOutput) {
		return execFunc("CKE", psOutput);
	}
	public int PP_StartRemoveCard(final String psInput){
		return execStartFunc("RMC", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.removeCard(psInput, out); }
		});
	}
	/**
	 * A null response buffer means only the result code is returned, and the output's command is
	 * not compared.
	 */
	public int PP_RemoveCard(StringBuffer psCancel) {
		return execFunc("RMC", null, psCancel);
	}
	public int PP_StartGetCard(final String psInput){
		return execStartFunc("GCR", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.getCard(psInput, out); }
		});
	}
	public int PP_GetCard(StringBuffer psOutput, StringBuffer psCancel) {
		return execFunc("GCR", psOutput, psCancel);
	}
    /**
     * Calls the library directly and returns its code, with no handler and no waiting.
     */
    public int PP_ResumeGetCard() {
    	return ppcomp.resumeGetCard();
    }
	public int PP_StartGoOnChip(final String psValor,final String psAidList,final String psTagsList) {
		return execStartFunc("GOC", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.goOnChip(psValor,psAidList,psTagsList, out); }
		});
	}
	public int PP_GoOnChip (StringBuffer psOutput, StringBuffer psCancel) {
		return execFunc("GOC", psOutput, psCancel);
	}
	/**
	 * Blocks until the result arrives and appends its text to pszCardBuffer.
	 */
	public int PP_FinishChip(final String szStatus ,final String szScriptRes,StringBuffer pszCardBuffer){
		return execBlockingFunc(pszCardBuffer, new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.finishChip(szStatus ,szScriptRes, out); }
		});
	}
	public int PP_ChangeParameter(final String psInput){
		return execBlockingFunc(new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.changeParameter(psInput, out); }
		});
	}
	public int PP_EncryptBuffer(final String psInput, StringBuffer psOutput){
		return execBlockingFunc(psOutput, new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.encryptBuffer(psInput, out); }
		});
	}
	public int PP_DefineWKPAN(final String psInput, StringBuffer psOutput){
		return execBlockingFunc(psOutput, new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.defineWKPAN(psInput, out); }
		});
	}
	/**
	 * The table-load calls are synchronous and return the library's code directly.
	 */
	public int PP_TableLoadInit(final String psInput) {return ppcomp.tableLoadInit(psInput);};
	public int PP_TableLoadRec(final String psInput) {return ppcomp.tableLoadRec(psInput);};
	public int PP_TableLoadEnd() {return ppcomp.tableLoadEnd();}
	/**
	 * Synchronous as well. The result text is appended only when the code is 0.
	 */
	public int PP_GetTimeStamp(final String psType, StringBuffer psOutput){
		PinpadOutput out = ppcomp.getTimeStamp(psType);
		if (out.getResultCode() == 0) psOutput.append(out.getResult());
		return out.getResultCode();
	}
	/**
	 * Also used by PP_GetInfo to set the DUKPT flag in the substitute response.
	 */
	public int PP_GetDUKPT(final String psId, StringBuffer psOutput){
		return execBlockingFunc(psOutput, new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.getDUKPT(psId, out); }
		});
	}
	public int PP_StartGenericCmd (final String psInput) {
		return execStartFunc("GEN", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.genericCmd(psInput, out); }
		});
	}
	public int PP_GenericCmd (StringBuffer psOutput, StringBuffer psCancel) {
		return execFunc("GEN", psOutput, psCancel);
	}
	/**
	 * psCommand is effectively final, which lets the anonymous class capture it.
	 */
	public int PP_StartChipDirect(String psCommand) {
		return execStartFunc("CHP", new Func () {
			@Override
			public int exec(PinpadOutputHandler out) { return ppcomp.chipDirect(psCommand, out); }
		});
	}
	/**
	 * Polls the handler stored by PP_StartChipDirect, using the same "CHP" command.
	 */
	public int PP_ChipDirect (StringBuffer psOutput) {
		return execFunc("CHP", psOutput);
	}
}
