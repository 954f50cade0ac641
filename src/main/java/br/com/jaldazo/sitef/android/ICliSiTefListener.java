package br.com.jaldazo.sitef.android;

/**
 * Receives, on the main thread, each step of an interactive CliSiTef function and its result.
 */
public interface ICliSiTefListener {
    /**
     * A step: a command, the field it names, the sizes of an answer and the step's text. The
     * function waits until CliSiTefI.continueTransaction or abortTransaction is called.
     */
    void onData(int stage, int command, int fieldId, int minLength, int maxLength, byte[] input);

    /** The function ended with resultCode (0 when it was carried out). */
    void onTransactionResult(int stage, int resultCode);
}
