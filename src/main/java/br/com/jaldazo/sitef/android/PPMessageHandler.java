package br.com.jaldazo.sitef.android;

/**
 * Receives the messages the pin pad asks to be shown to the user while a command runs.
 */
public interface PPMessageHandler {
    /**
     * This is called with each message a command reports through PP_NOTIFY.
     */
    void handleNotifyMessage(String message);
}
