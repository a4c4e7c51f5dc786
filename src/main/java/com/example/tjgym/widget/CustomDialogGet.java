/*
 * A themed dialog with two buttons, wired in onCreate to this dialog, which passes each click
 * straight on to the listener given at construction. Acting on the click and closing the dialog
 * are both left to that listener.
 */
package com.example.tjgym.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.example.tjgym.R;

/**
 * Shown once the coupon has been got: go and use it, or close. Each button's click goes to the
 * listener, which tells them apart by id.
 */
public class CustomDialogGet extends Dialog implements View.OnClickListener {

	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

	private LeaveMyDialogListener listener;

	public CustomDialogGet(Context context, int theme, LeaveMyDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_have_get);
		// The listeners are attached in onCreate, so the buttons respond only once the dialog has
		// been created by showing it.
		findViewById(R.id.ib_get_btn).setOnClickListener(this);
		findViewById(R.id.ib_get_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
