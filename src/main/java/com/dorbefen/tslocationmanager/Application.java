package com.dorbefen.tslocationmanager;

// Holds the library's strings: m(s) gives back the string it is handed.
public class Application {
    /**
     * Returns s unchanged, with no lookup or transformation.
     */
    public static String m(String s) {
        return s;
    }
}
