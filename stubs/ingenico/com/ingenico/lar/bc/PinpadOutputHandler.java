// Stand-in for the pin pad vendor's SDK (a device, which cannot be had here): receives the
// answer of an asynchronous pin pad call.
package com.ingenico.lar.bc;

public interface PinpadOutputHandler {
    void onPinpadResult(PinpadOutput output);
}
