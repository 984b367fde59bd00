/*
 * Builds and launches intents for sending mail, rating the app in the store and viewing PDFs. The
 * constructor records device details and the package name, and of these only rateFunction reads
 * packageName. Each sendMail variant adds an extra only for a non-null argument, so any part left
 * null is simply absent from the mail composer.
 */
package com.brimemex.utility.utils.io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

public class MailManager
{
	// Device and package details.
	Context context;
	/**
	 * All are upper-cased at construction except model, which keeps its case.
	 */
	String brand, androidOSVersion, deviceType, model, packageName;

	@SuppressLint("DefaultLocale")
	public MailManager(Context context)
	{
		this.context = context;
		androidOSVersion = Build.VERSION.RELEASE.toString().toUpperCase();
		deviceType = Build.MANUFACTURER.toString().toUpperCase();
		brand = Build.BRAND.toUpperCase();
		model = Build.MODEL;

		try
		{
			PackageInfo pkgName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			// If the lookup fails, the exception is logged and packageName stays null.
			packageName = pkgName.packageName.toString();
		}
		catch (Exception e)
		{
			LogCatManager.printLog(e);
		}
	}
	

	// open the store page to send a review.
	public void rateFunction()
	{
		Intent startMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// NEW_TASK lets the activity start from a context that is not an Activity.
		startMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startMarket.addFlags(Intent.FLAG_FROM_BACKGROUND);
		this.context.startActivity(startMarket);
	}

	public void sendMail(String toEmail, String toCC, String subject, String message, String fileLocation)
	{
		// create intent based on the request.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		emailIntent.setType("plain/text");
		if (toEmail != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { toEmail });
		if (toCC != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { toCC });
		if (subject != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (message != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
		if (fileLocation != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + fileLocation));
		this.context.startActivity(emailIntent);
	}

	public void sendMail(String[] toEmail, String[] toCC, String subject, String message, String fileLocation)
	{
		// create intent based on the request.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		emailIntent.setType("plain/text");
		if (toEmail != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toEmail);
		if (toCC != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, toCC);
		if (subject != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (message != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
		if (fileLocation != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + fileLocation));
		this.context.startActivity(emailIntent);
	}

	public void sendMail(String[] toEmail, String[] toCC, String subject, String message, Uri fileLocation)
	{
		// create intent based on the request.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		emailIntent.setType("plain/text");
		// Lets the receiving mail app read a content URI, such as one served by
		// CachedFileProvider, without holding its own permission.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// Insert each part if it is not null.
		if (toEmail != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toEmail);
		if (toCC != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, toCC);
		if (subject != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if (message != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
		if (fileLocation != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileLocation);

		this.context.startActivity(emailIntent);
	}

	// open a PDF through an app chooser.
	public void openPdf(Context context, Uri fileStream)
	{
		// Uses the context argument rather than the stored field.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(fileStream, "application/pdf");
		// NO_HISTORY keeps the viewer off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// The chooser, titled Open File, lets the user pick a PDF viewer each time.
		context.startActivity(Intent.createChooser(intent, "Open File"));
	}
}
