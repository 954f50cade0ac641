/*
 * Callbacks that report the progress and outcome of a device activation.
 */
package com.cynevo.libgsurfsc3;

public interface GsurfSC3ActivationListener {

	public void onActivationError(int code);
	public void onActivationLoading();
	public void onActivationSuccess();
}
