/*
 * A themed dialog from the fendedex_dialog layout with a title, a message and two buttons, each
 * set from a string resource id.
 */
package com.fendedex.model;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fendedex.sdk.R;

public class FendeDexDialog extends Dialog {

	public FendeDexDialog(Context context) {
		super(context, R.style.dialogTheme);
		setContentView(R.layout.fendedex_dialog);
		// Neither back nor a touch outside closes it, so the caller's button listeners decide when
		// it goes away.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	/**
	 * Writes into the layout's dialog_title view rather than the window title.
	 */
	@Override
	public void setTitle(int titleId) {
		((TextView) ButterKnife.findById(this, R.id.dialog_title)).setText(titleId);
	}

	public void setMessage(int messageId) {
		((TextView) ButterKnife.findById(this, R.id.dialog_message)).setText(messageId);
	}

	/**
	 * Replaces any earlier listener; the dialog does not dismiss itself on click.
	 */
	public void setNegativeButton(int textId, View.OnClickListener listener) {
		Button button = ButterKnife.findById(this, R.id.negative_button);
		button.setText(textId);
		button.setOnClickListener(listener);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		Button button = ButterKnife.findById(this, R.id.positive_button);
		button.setText(textId);
		button.setOnClickListener(listener);
	}
}
