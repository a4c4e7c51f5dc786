/*
 * A themed dialog whose layout holds three buttons. In onCreate it makes itself their click
 * listener, then passes every click unchanged to the listener given at construction, so all
 * handling, dismissal included, belongs to the caller.
 */
package com.example.tjgym.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.example.tjgym.R;

/**
 * The coupon offer shown on the main screen: register, get the coupon, or close. Each button's
 * click goes to the listener, which tells them apart by id.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

	private LeaveMyDialogListener listener;

	public CustomDialog(Context context, int theme, LeaveMyDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		findViewById(R.id.ib_register).setOnClickListener(this);
		findViewById(R.id.ib_get).setOnClickListener(this);
		findViewById(R.id.ib_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener is used without a null check, so the constructor must be given one.
		listener.onClick(v);
	}
}
