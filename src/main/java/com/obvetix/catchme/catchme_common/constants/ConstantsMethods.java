/*
 * Static helpers shared across the app's screens. They build confirmation and message dialogs on
 * MessageAlertDialog, launch intents for links, email and the store page, convert between dp and
 * px, show and hide the keyboard, copy a database file to external storage, enable or disable form
 * fields, and format values as quoted fragments for PDF data. The class has no fields, so each
 * call builds its own dialog, presenter or manager. Every dialog helper registers its listeners
 * before calling show(), and a null callback makes its button simply dismiss. handleException
 * sends each error to a dialog, a log warning or a stack trace.
 */
package com.obvetix.catchme.catchme_common.constants;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.brimemex.utility.utils.generalisedClasses.ActionCallback;
import com.brimemex.utility.utils.generalisedClasses.Callback;
import com.brimemex.utility.utils.network.NetworkManager;
import com.brimemex.utility.utils.network.NoInternetConnectionException;
import com.brimemex.utility.utils.behavior.Behavior;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.brimemex.utility.utils.views.ProgressDialog;
import com.obvetix.catchme.catchme_common.MessageAlertDialog;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.CustomException;
import com.obvetix.catchme.catchme_common.af_patients.ErrorCodeException;
import com.obvetix.catchme.catchme_common.my_af_data.AfDataPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class ConstantsMethods {

    //the name of the database to backup
    public static void backupDataBaseFile(Context context, String databaseName) {
        // Any exception thrown during the copy is caught and dropped, so the method then ends with
        // no toast and no log entry.
        try {
            File sd = Environment.getExternalStorageDirectory();
            Environment.getDataDirectory();
            // When external storage is not writable, nothing is copied and no toast is shown.
            if (sd.canWrite()) {
                String currentDBPath = context.getDatabasePath(databaseName).getAbsolutePath();
                String backupDBPath = "backup_" + databaseName;
                File currentDB = new File(currentDBPath);
                // The copy goes to an appTestData folder at the external storage root, with a
                // "backup_" prefix; for example, a database named "patients.db" ends up at
                // appTestData/backup_patients.db.
                File backupDB = new File(sd.getAbsolutePath() + "/appTestData", backupDBPath);

                // The parent folder is created first because opening a FileOutputStream fails when
                // the folder does not exist.
                if (!backupDB.getParentFile().exists()) {
                    backupDB.getParentFile().mkdirs();
                }

                if (currentDB.exists()) {
                    FileInputStream fis = new FileInputStream(currentDB);
                    FileChannel src = fis.getChannel();
                    // FileOutputStream truncates an existing file, so a new backup replaces the
                    // previous one instead of appending to it.
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies src.size() bytes, starting at position 0 of the destination, so the
                    // whole database file is copied in one channel transfer.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    Toast.makeText(context, "Backup complete", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Database file does not exist.", Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Delegates to the Behavior utility, while pxToDp below computes the reverse conversion
     * locally.
     */
    public static int dpToPx(Context context, int dp) {
        return Behavior.dpToPx(context, dp);
    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This uses the same ratio as dpToPx. At 480 dpi, 30 px becomes 10 dp.
        int dp = Math.round(px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility, so calling this while the keyboard is
        // already showing can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void hideKeyboard(Activity activity) {
        // Hiding needs the window token of the focused view, so with no focused view the call does
        // nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static ProgressDialog showProgressBar(Context context, String title, String subTitle) {

        // The dialog is already showing when it is returned, and the caller must keep the
        // reference in order to dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context, 0, title, subTitle);
        progressDialog.show();

        return progressDialog;
    }

    public static ProgressDialog showProgressBar(Context context, int title, int subTitle) {

        // A title id of -1 means no title, leaving titleStr null. subTitle is always resolved, so
        // it must be a valid string resource id.
        String titleStr = null;
        if (title != -1) {
            titleStr = context.getString(title);
        }

        ProgressDialog progressDialog = new ProgressDialog(context, 0, titleStr, context.getString(subTitle));
        progressDialog.show();

        return progressDialog;
    }

    public static void loadLink(Activity activity, String link) {
        // Asks for confirmation before leaving the app. Only Yes opens the link through
        // loadLinkOnly, and Cancel just closes the dialog.
        MessageAlertDialog alertDialog = new MessageAlertDialog(activity, true, null);
        alertDialog.setTitle(activity.getString(R.string.youAreAboutToLeaveApp));
        alertDialog.setPositiveBtnClickListener(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadLinkOnly(activity, link);

            }
        });

        alertDialog.setNegativeBtnClickListener(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public static void sendEmail(Activity activity, String mail, String cc, String subject, String message, String path) {
        // Each extra is added only when its argument is non-null, so any field left null is left
        // for the user to fill in the mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        emailIntent.setType("plain/text");
        if (mail != null)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        if (cc != null)
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        if (subject != null)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (message != null)
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
        if (path != null)
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));

        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        activity.startActivity(emailIntent);
    }

    public static void doRate(Activity activity) {
        // The market: URI is built from this app's own package name, so it opens this app's store
        // listing.
        String plstore = "market://details?id=" + activity.getPackageName();
        Intent pintent = new Intent(Intent.ACTION_VIEW, Uri.parse(plstore));
        pintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pintent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        activity.startActivity(pintent);
    }

    public static void loadLinkOnly(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link.substring(Math.max(0, link.indexOf("www.")));
        url = String.valueOf(Uri.parse(url));
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Passing a null callback makes OK simply dismiss the dialog.
     */
    public static void showOkButtonDialog(Context context, String title, String subTitle) {

        showOkButtonDialog(context, title, subTitle, null);
    }

    /**
     * When a callback is given, the click does not dismiss the dialog, so closing it is left to
     * the callback.
     */
    public static void showOkButtonDialog(Context context, String title, String subTitle, final Callback<Void, DialogInterface> onOKbtnClick) {

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, null);
        alertDialog.setTitle(title);
        alertDialog.setMessage(subTitle);
        alertDialog.setPositiveBtnClickListener(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOKbtnClick != null) {
                    onOKbtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }


    public static void showOkButtonDialog(Context context, String title) {

        // The cast is needed because a bare null would match three overloads that take Context,
        // String and one more argument: String, Callback and ActionCallback.
        showOkButtonDialog(context, title, (Callback<Void, DialogInterface>) null);
    }

    /**
     * Title-only form with no message. It follows the same rule: with a callback, dismissal is
     * left to that callback.
     */
    public static void showOkButtonDialog(Context context, String title, final Callback<Void, DialogInterface> onOKbtnClick) {

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, null);
        alertDialog.setTitle(title);
        alertDialog.setPositiveBtnClickListener(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOKbtnClick != null) {
                    onOKbtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * ActionCallback form of the title-only dialog. Its lambda keeps the same rule of dismissing
     * only when no callback is given.
     */
    public static void showOkButtonDialog(Context context, String title, final ActionCallback<DialogInterface> onOKbtnClick) {

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, null);
        alertDialog.setTitle(title);
        alertDialog.setPositiveBtnClickListener(context.getString(R.string.ok), (dialog, which) -> {
            if (onOKbtnClick != null) {
                onOKbtnClick.callback(dialog);
            } else {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Uses localized OK and Cancel labels. Each button falls back to dismissing the dialog when
     * its own callback is null, independently of the other button.
     */
    public static void showOkCancelButtonDialog(Context context, String title, final Callback<Void, DialogInterface> onOKbtnClick, final Callback<Void, DialogInterface> onCancelBtnClick) {

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, null);
        alertDialog.setTitle(title);
        alertDialog.setPositiveBtnClickListener(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOKbtnClick != null) {
                    onOKbtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        alertDialog.setNegativeBtnClickListener(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelBtnClick != null) {
                    onCancelBtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Same as the OK/Cancel dialog, but both button labels come from the caller instead of string
     * resources.
     */
    public static void showOkCancelButtonDialog(Context context, String title, String okBtnTitle, final Callback<Void, DialogInterface> onOKbtnClick, String cancelBtnTitle, final Callback<Void, DialogInterface> onCancelBtnClick) {

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, null);
        alertDialog.setTitle(title);
        alertDialog.setPositiveBtnClickListener(okBtnTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOKbtnClick != null) {
                    onOKbtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        alertDialog.setNegativeBtnClickListener(cancelBtnTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelBtnClick != null) {
                    onCancelBtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Yes/No variant: the first callback runs on Yes and the second on No.
     */
    public static void showYesNoButtonDialog(Context context, String title, final Callback<Void, DialogInterface> onOKbtnClick, final Callback<Void, DialogInterface> onCancelBtnClick) {

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, null);
        alertDialog.setTitle(title);
        alertDialog.setPositiveBtnClickListener(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onOKbtnClick != null) {
                    onOKbtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });

        alertDialog.setNegativeBtnClickListener(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelBtnClick != null) {
                    onCancelBtnClick.callback(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Login prompt with a "don't show again" checkbox. Each of its three buttons dismisses the
     * dialog and stores the checkbox state through AfDataPresenter, so the choice is saved
     * whichever button is pressed. Login and Register also ask the tablet interface to load a view
     * by target name. Cancelling the dialog only dismisses it and stores nothing.
     */
    public static void showLogInMsg(Context context, TabletViewEventInterface tabletViewEventInterface) {
        // A new presenter is created on each call and captured by the button listeners below.
        AfDataPresenter afDataPresenter = new AfDataPresenter();

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        alertDialog.setTitle(context.getString(R.string.login));
        alertDialog.setMessage(context.getString(R.string.notLoggedInMsg));
        alertDialog.setCheckBoxText(context.getString(R.string.dontShowThisAgain));
        alertDialog.addButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The checkbox is read at click time, so the stored value is whatever the user
                // ticked before pressing the button.
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                tabletViewEventInterface.onViewLoad(new Target("USER_LOGIN"));
            }
        });
        alertDialog.addButton(context.getString(R.string.register), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                tabletViewEventInterface.onViewLoad(new Target("USER_REGISTRATION"));
            }
        });

        alertDialog.addButton(context.getString(R.string.notNow), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
            }
        });

        alertDialog.show();
    }

    /**
     * Same login prompt, but Not Now also runs the optional callback. Login, Register and
     * cancelling the dialog never invoke it.
     */
    public static void showLogInMsg(Context context, TabletViewEventInterface tabletViewEventInterface, Callback<Void, Void> onNotNowClickListner) {
        AfDataPresenter afDataPresenter = new AfDataPresenter();

        MessageAlertDialog alertDialog = new MessageAlertDialog(context, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        alertDialog.setTitle(context.getString(R.string.login));
        alertDialog.setMessage(context.getString(R.string.notLoggedInMsg));
        alertDialog.setCheckBoxText(context.getString(R.string.dontShowThisAgain));
        alertDialog.addButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                tabletViewEventInterface.onViewLoad(new Target("USER_LOGIN"));
            }
        });
        alertDialog.addButton(context.getString(R.string.register), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                tabletViewEventInterface.onViewLoad(new Target("USER_REGISTRATION"));
            }
        });

        alertDialog.addButton(context.getString(R.string.notNow), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                afDataPresenter.setLoginDialogDontShow(context, alertDialog.getCheckBoxView().isChecked());
                if (onNotNowClickListner != null) {
                    // The callback's input type is Void, so null is the only value it can take.
                    onNotNowClickListner.callback(null);
                }
            }
        });

        alertDialog.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void togglePasswordMode(EditText editText) {
        if (editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // After the input type changes, the cursor is moved to the end so that typing continues
        // after the last character.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Copies the elements into a new list in iteration order. An empty collection gives an empty
     * list, and a null collection throws.
     */
    public static <E> ArrayList<E> getArrayList(Collection<E> collection) {
        ArrayList<E> arrayList = new ArrayList<>();
        for (E object : collection) {
            arrayList.add(object);
        }
        return arrayList;
    }

    /**
     * Creates a new NetworkManager on each call and returns its connection result as it is.
     */
    public static boolean checkForInternetConnection(Context context) {
        NetworkManager networkManager = new NetworkManager(context);
        if (!networkManager.isConnectedToInternet()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks the view tree recursively. EditText is both enabled and made clickable, RadioButton
     * only has its clickability changed, and CheckBox and Spinner are only enabled or disabled.
     * Spinner is itself a ViewGroup, so its check must come before the ViewGroup branch; otherwise
     * its children would be walked instead. Views of any other type are left untouched.
     */
    public static void enableInputFields(View v, boolean isEnable) {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            editText.setEnabled(isEnable);
            editText.setClickable(isEnable);
        } else if (v instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) v;
            radioButton.setClickable(isEnable);
        } else if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            checkBox.setEnabled(isEnable);

        } else if (v instanceof Spinner) {
            Spinner spinner = (Spinner) v;
            spinner.setEnabled(isEnable);

        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                enableInputFields(((ViewGroup) v).getChildAt(i), isEnable);
            }
        }
    }

    public static String prepareValueForPdf(String s) {

        // A null or empty value becomes a quoted row of dots as a placeholder.
        if (s == null || s.length() < 1)
            return "\"..................................\"";

        // The codes 0, 1 and -1 become words, so "1" comes out as "Yes" in quotes. Other values
        // pass through, with quotes and backslashes escaped for the JSON text.
        if (s.equals("0"))
            s = "No";
        else if (s.equals("1"))
            s = "Yes";
        else if (s.equals("-1"))
            s = "Not Sure";

        // JSONObject.quote returns a complete JSON string literal, including the surrounding
        // quotes, so the result can be placed directly as a value.
        s = JSONObject.quote(s);
        return s;
    }

    public static String getValueWithSafeNull(String s) {
        // The four-letter text "null" is treated the same as a real null. For example, the result
        // of String.valueOf on a null object becomes an empty string.
        if (s == null || s.equals("null"))
            return "";

        return s;
    }

    /**
     * Maps "0" to index 1 and every other value to index 0, so "1" and "-1" both give 0. A null
     * argument throws.
     */
    public static int getYesNoIndex(String s) {
        if (s.equals("0")) {
            return 1;
        } else
            return 0;
    }

    public static String prepareValueForPdfDouble(double d) {
        // String.valueOf always writes a double with a decimal part, so 3 becomes "3.0" and the
        // result is "\"3.0\"". Unlike prepareValueForPdf, no escaping is applied.
        String s = String.valueOf(d);
        if (s == null || s.length() < 1)
            return "\"..................................\"";
        s = "\"" + s + "\"";
        return s;
    }

    public static String prepareValueForPdfDouble(String tempS) {
        // Empty text becomes a quoted "-" through prepareValueForPdf. Any other text is wrapped in
        // quotes as it is, with no escaping and no translation of 0/1/-1, and a null argument
        // throws on length().
        if (tempS.length() < 1)
            return prepareValueForPdf("-");

        String s = String.valueOf(tempS);
        if (s == null || s.length() < 1)
            return "\"..................................\"";
        s = "\"" + s + "\"";
        return s;
    }

    /**
     * Builds one JSON member followed by a trailing comma, ready to be spliced in before further
     * members. A null email gives an empty string, so the member is left out, and the email is
     * placed between the quotes without escaping.
     */
    public static String appendOwenerHcpEmail(@Nullable String ownerHcpEmail, boolean isFreshIntialize) {
        if (ownerHcpEmail == null)
            return "";
        return "\"OwnerHCPEmail\":\"" + ownerHcpEmail + "\",";
    }

    /**
     * The checks run in order. A missing connection shows a localized OK dialog. CustomException
     * with exactly "database not open" or "Observable disposed" is only logged as a warning.
     * ErrorCodeException with a message shows that message to the user. Anything else, including a
     * CustomException with any other message, only prints its stack trace.
     */
    public static void handleException(Throwable throwable, Context context) {
        if (throwable instanceof NoInternetConnectionException) {
            ConstantsMethods.showOkButtonDialog(context, context.getString(R.string.noInternetConnection));
        } else if (throwable instanceof CustomException && throwable.getMessage().equals("database not open")) {
            Log.w("handleException", "database not open exception occurred");
        } else if (throwable instanceof CustomException && throwable.getMessage().equals("Observable disposed")) {
            Log.w("handleException", "Observable disposed");
        } else if (throwable instanceof ErrorCodeException && throwable.getMessage() != null) {
            ConstantsMethods.showOkButtonDialog(context, throwable.getMessage());
        } else {
            throwable.printStackTrace();
        }
    }
}
