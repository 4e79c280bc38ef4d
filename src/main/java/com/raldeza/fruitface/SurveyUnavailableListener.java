/*
 * OK handler for the survey-unavailable notice shown by PurchaseChoiceListener. It does no work,
 * so pressing OK only closes the notice.
 */
package com.raldeza.fruitface;

import android.content.DialogInterface;

class SurveyUnavailableListener implements DialogInterface.OnClickListener {
	private final PurchaseChoiceListener purchaseChoiceListener;

	SurveyUnavailableListener(PurchaseChoiceListener purchaseChoiceListener) {
		this.purchaseChoiceListener = purchaseChoiceListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		
	}
}
