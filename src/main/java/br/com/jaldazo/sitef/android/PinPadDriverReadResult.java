package br.com.jaldazo.sitef.android;

/**
 * Result of a pin pad driver read: error tells the read failed, complete that the awaited data
 * arrived, and data holds it (null when nothing was read).
 */
class PinPadDriverReadResult<T> {
    /**
     * All three fields stay at false, false and null until the driver sets them.
     */
    public boolean error;
    public boolean complete;
    public T data;
}
