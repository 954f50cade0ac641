// Stand-in for the pin pad vendor's SDK (a device, which cannot be had here): what the pin pad asks
// the application to show.
package com.ingenico.lar.bc;

public interface PinpadCallbacks {
    /** The application's answer to a menu: a status code and the chosen item. */
    interface MenuResult {
        void setResult(int resultCode, int item);
    }

    int onShowMessage(int eventID, String message);

    int onShowPinEntry(int eventID, String message, long amount);

    void onShowMenu(int menuID, String title, String[] items, MenuResult menuResult);

    void onAbort();
}
