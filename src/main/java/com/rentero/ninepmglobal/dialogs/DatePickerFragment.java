/*
 * Dialog fragment that builds a platform DatePickerDialog from the listener and day it was
 * constructed with.
 */
package com.rentero.ninepmglobal.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Calendar;

/**
 * A date picker opened on the given day that reports the picked day to the listener.
 */
public class DatePickerFragment extends SherlockDialogFragment {
	DatePickerDialog.OnDateSetListener listener;
	Calendar date;

	public DatePickerFragment(DatePickerDialog.OnDateSetListener listener, Calendar date) {
		this.listener = listener;
		this.date = date;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Calendar months are zero-based, as DatePickerDialog expects, so no conversion is needed,
		// and the listener receives a zero-based month too.
		return new DatePickerDialog(getActivity(), listener, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}
}
