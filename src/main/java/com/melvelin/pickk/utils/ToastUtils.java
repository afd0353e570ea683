/*
 * Shows long, centered custom toasts from inflated layouts: one filling three amount texts after a
 * successful pick, the other showing an error message.
 */
package com.melvelin.pickk.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvelin.pickk.R;

public class ToastUtils {
	public static void successToastMessage(String totalMoney, String amount,
			String discounts, Activity mContext) {
		// Inflated without a parent, so the root layout's own layout parameters are not applied.
		View view = mContext.getLayoutInflater().inflate(
				R.layout.toast_picksuccess, null);
		TextView tv_totalMoney = view
				.findViewById(R.id.tv_totalMoney);
		TextView tv_amount = view.findViewById(R.id.tv_amount);
		TextView tv_discounts = view.findViewById(R.id.tv_discounts);
		tv_totalMoney.setText(totalMoney);
		tv_amount.setText(amount);
		tv_discounts.setText(discounts);

		// The toast uses the application context, while its view comes from the Activity's
		// inflater.
		Toast toast = new Toast(mContext.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	public static void failedToastMessage(Activity mContext, String errMsg) {
		View view = mContext.getLayoutInflater().inflate(
				R.layout.toast_pickfailed, null);
		TextView tv_errMsg = view.findViewById(R.id.tv_errMsg);
		Toast toast = new Toast(mContext.getApplicationContext());
		tv_errMsg.setText(errMsg);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

}
