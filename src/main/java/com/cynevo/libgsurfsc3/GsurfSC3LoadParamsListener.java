/*
 * Reports parameter loading progress and results, or that activation must come first.
 */
package com.cynevo.libgsurfsc3;

public interface GsurfSC3LoadParamsListener {

    public void onLoadParamsError(int code);
    public void onLoadParamsLoading();
    public void onLoadParamsSuccess();
    public void mustActivate();
}
