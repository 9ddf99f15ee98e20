package com.calreto.util;

/**
 * Callbacks for a dialog's two buttons; both do nothing unless overridden.
 */
public class DialogCallback {
	public void onClickOK() {
	}

	public void onClickNO() {
	}
}
