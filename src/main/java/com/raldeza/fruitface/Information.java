/*
 * Shows an about screen with the installed version name and three clickable views, all handled by
 * one onClick that switches on the view id. The credits view opens a dialog, the mail view starts
 * an email to a fixed mailto address prefilled with device details, and the Facebook view opens a
 * link from resources. Each of the three actions then logs a Flurry event and reports it through
 * the ao and p calls. onStart and onStop open and close these sessions in pairs.
 */
package com.raldeza.fruitface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;

/**
 * Provide information about the application
 */
public class Information extends Activity implements View.OnClickListener {

	ImageView creditsButton;
	LinearLayout facebookButton;
	LinearLayout mailButton;

	/**
	 * Handle UI interaction
	 * 
	 * @return void
	 */
	@Override
	public void onClick(View v) {

		System.out.println("aaa");

		switch (v.getId()) {
		case R.id.ibCreditsButton:

			System.out.println("asdfsadf");
			// The no-title feature has to be requested before setContentView; touching outside the
			// dialog also closes it.
			final Dialog dialog = new Dialog(Information.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog_box);
			dialog.setCancelable(true);
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);

			FlurryAgent.logEvent("Credits_Button");
			ao.a(this).a("UA-XXXXXXXX-X");
			com.google.b.a.a.p.a((Context) this).a(
					au.a("Button", "Credits", null, null).a());
			break;

		case R.id.llMail:
			// Device details go into the body below eight blank lines, leaving room for the user's
			// own text above them.
			String model = android.os.Build.MODEL;
			String brand = android.os.Build.BRAND;
			String hardware = android.os.Build.HARDWARE;

			Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setType("text/plain");
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Hello Dear Android Developers");
			email.putExtra(
					android.content.Intent.EXTRA_TEXT,
					"\n\n\n\n\n\n\n\n" + "Brand: " + brand + "\n" + "Model: "
							+ model + "\n" + "Hardware: " + hardware);
			email.setData(Uri.parse("mailto:support@mail.example"));
			email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(email);

			FlurryAgent.logEvent("Contact_us_button");
			ao.a(this).a("UA-XXXXXXXX-X");
			com.google.b.a.a.p.a((Context) this).a(
					au.a("Button", "Contact_us_button", null, null).a());

			break;
		case R.id.llFacebook:

			// The target comes from the facebook_link string resource, so the link can change
			// without touching this code.
			Intent facebookIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse(getResources().getString(
							R.string.facebook_link)));
			startActivity(facebookIntent);

			FlurryAgent.logEvent("Follow_us_on_facebook_button");
			ao.a(this).a("UA-XXXXXXXX-X");
			com.google.b.a.a.p.a((Context) this).a(
					au.a("Button", "Follow_us_on_facebook", null, null).a());

			break;
		default:
			break;
		}
	}

	/**
	 * Main UI
	 * 
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		facebookButton = (LinearLayout) findViewById(R.id.llFacebook);
		facebookButton.setOnClickListener(this);

		mailButton = (LinearLayout) findViewById(R.id.llMail);
		mailButton.setOnClickListener(this);

		creditsButton = (ImageView) findViewById(R.id.ibCreditsButton);
		creditsButton.setOnClickListener(this);

		TextView versionNumber = (TextView) findViewById(R.id.tvVersion);
		// If the package lookup fails, the error is printed and the text view keeps whatever text
		// the layout gives it.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pInfo.versionName;
			versionNumber.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Invoking of the required methods upon resuming of the application
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not once, with the app id read from resources.
		AppEventsLogger.activateApp(this,
				getString(R.string.facebookapp_id));

	}

	/**
	 * Starting of the third party functionalities upon starting of the
	 * application
	 */
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, ImageUtils.flurryApiKey);

		com.google.b.a.a.p.a((Context) this).a(this);
	}

	/**
	 * Ending of the third party functionalities upon ending of the application
	 */
	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
		com.google.b.a.a.p.a((Context) this).b(this);
	}
}
