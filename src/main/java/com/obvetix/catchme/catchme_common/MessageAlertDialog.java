/*
 * Builds a custom AlertDialog from one shared layout. Callers configure a title, a message or
 * custom view, an optional checkbox, positive and negative buttons and any number of extra buttons
 * through setters, then call show. show runs onCreateDialog, which inflates the layout through
 * prepareLayout, hides each fixed part that was not configured, wires the fixed buttons, appends
 * extra buttons built by prepareButton and keeps the dialog so dismiss can close it. Settings are
 * read only while the dialog is being built, so they must be made before show.
 */
package com.obvetix.catchme.catchme_common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;

import java.util.ArrayList;

/**
 * This class is used to prepare the customized common dialog.
 * Extra buttons are added with addButton(ButtonText, [negativeButton,] ButtonClickListener)
 * Additionally setButtonsOrientation is used to give orientation to the dialog buttons
 */

public class MessageAlertDialog {
    /**
     * Style codes stored for each extra button; prepareButton uses the positive layout for
     * POSITIVE and the negative layout for any other code.
     */
    public static final int BUTTON_TYPE_POSITIVE = 1;
    public static final int BUTTON_TYPE_NEGATIVE = 2;
    private String title, message;
    private View view;
    private String negativeButtonText, positiveButtonText;
    private DialogInterface.OnClickListener positiveBtnClickListener, negativeBtnClickListener;
    private boolean checkBox;
    /**
     * -1 means no orientation was chosen, so the layout's own orientation stays; only
     * LinearLayout.HORIZONTAL or VERTICAL change it. The message is centred unless
     * setMessageGravity is called.
     */
    private int buttonsOrientation = -1, messageGravity = Gravity.CENTER;
    private Context context;
    /**
     * buttonClickListener, buttonText and buttonType are parallel lists: index i of each describes
     * the same extra button, and both addButton methods append to all three together.
     */
    private ArrayList<DialogInterface.OnClickListener> buttonClickListener;
    private ArrayList<String> buttonText;
    private boolean cancelable;
    private DialogInterface.OnCancelListener cancelListener;
    private String checkBoxText;
    /**
     * Last dialog built by show; null until then, which dismiss checks.
     */
    private Dialog dialog;
    private ArrayList<Integer> buttonType;
    /**
     * Assigned while the layout is built, so it is null before the first show.
     */
    private CheckBox checkBoxView;

    /**
     * Cancelable defaults to true and the extra-button lists start empty, so with no addButton
     * calls no extra buttons are added.
     */
    public MessageAlertDialog(Context context) {
        this.context = context;
        cancelable = true;
        buttonClickListener = new ArrayList<>();
        buttonText = new ArrayList<>();
        buttonType = new ArrayList<>();
    }

    /**
     * @param context        pass the target context
     * @param cancelable     pass that parameter true or false as per your needs
     * @param cancelListener pass the interface for handling the back press event
     */
    public MessageAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Chaining to the one-argument constructor makes sure the three lists exist before the
        // cancel settings are applied.
        this(context);
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
    }

    /**
     * Inflates the shared dialog layout and shows only the configured parts: the title when
     * non-null, the checkbox when enabled, and either the custom view or the message.
     */
    private View prepareLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.layout_dialog_catchme, null, false);
        TextView txtTitle = layout.findViewById(R.id.dialogTitle);
        if (title != null)
            txtTitle.setText(title);
        else
            txtTitle.setVisibility(View.GONE);

        checkBoxView = layout.findViewById(R.id.checkBoxDialog);
        if (checkBox) {
            checkBoxView.setText(checkBoxText);
            checkBoxView.setVisibility(View.VISIBLE);
        } else
            checkBoxView.setVisibility(View.GONE);

        TextView txtMessage = layout.findViewById(R.id.dialogMessage);
        // A custom view takes priority: it goes into the body frame and the message text is hidden
        // even when a message was also set.
        if (view == null) {
            if (message != null) {
                txtMessage.setText(message);
                txtMessage.setGravity(messageGravity);
            } else
                txtMessage.setVisibility(View.GONE);
        } else {
            FrameLayout frameLayout = layout.findViewById(R.id.layoutDialogBody);
            frameLayout.addView(view);
            txtMessage.setVisibility(View.GONE);
        }

        // In horizontal mode the buttons share the row: weight sum 2, and each child gets width 0
        // so the weights decide its width, plus margins of dpToPx(context, 2) on every side.
        if (buttonsOrientation == LinearLayout.HORIZONTAL) {
            final LinearLayout linButtonContainer = layout.findViewById(R.id.dialogButtonContainer);
            linButtonContainer.setWeightSum(2f);
            if (buttonsOrientation == LinearLayout.VERTICAL
                    || buttonsOrientation == LinearLayout.HORIZONTAL)
                linButtonContainer.setOrientation(buttonsOrientation);
            // Each child of the inflated container must be a Button, as the cast requires; extra
            // buttons are not in it yet, since onCreateDialog adds them later.
            for (int i = 0; i < linButtonContainer.getChildCount(); i++) {
                Button button=(Button) linButtonContainer.getChildAt(i);
                LinearLayout.LayoutParams linearLayoutParams=(LinearLayout.LayoutParams) button.getLayoutParams();
                int etMarginPx= ConstantsMethods.dpToPx(context,2);
                linearLayoutParams.setMargins(etMarginPx,etMarginPx,etMarginPx,etMarginPx);
                linearLayoutParams.width=0;

            }
        }
        return layout;
    }

    /**
     * Inflates a positive-style button for BUTTON_TYPE_POSITIVE and a negative-style one for any
     * other code. In horizontal mode it also gives the button weight 1 and margins of
     * dpToPx(context, 2), so extra buttons split the row evenly.
     */
    private Button prepareButton(String buttonText, int buttonType) {
        Button button;
        if (buttonType == BUTTON_TYPE_POSITIVE)
            button = (Button) LayoutInflater.from(context).inflate(R.layout.layout_button_positive, null, false);
        else
            button = (Button) LayoutInflater.from(context).inflate(R.layout.layout_button_negative, null, false);

        button.setText(buttonText);
        if (buttonsOrientation == LinearLayout.HORIZONTAL) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            linearLayoutParams.weight = 1.0f;
            button.setLayoutParams(linearLayoutParams);
            int etMarginPx= ConstantsMethods.dpToPx(context,2);
            linearLayoutParams.setMargins(etMarginPx,etMarginPx,etMarginPx,etMarginPx);

        }
        return button;
    }

    private Button prepareButtonNegative(String buttonText) {
        Button button = (Button) LayoutInflater.from(context).inflate(R.layout.layout_button_negative, null, false);
        button.setText(buttonText);
        if (buttonsOrientation == LinearLayout.HORIZONTAL) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            linearLayoutParams.weight = 1.0f;
        }
        return button;
    }

    /**
     * Builds the dialog without showing it. Each listener is wrapped so it receives the
     * AlertDialog and a button constant: BUTTON_POSITIVE, BUTTON_NEGATIVE, or BUTTON_NEUTRAL for
     * every extra button.
     */
    public Dialog onCreateDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        // The second call wins, so the cancelable field alone decides whether the dialog can be
        // cancelled and the cancel listener can fire.
        builder.setCancelable(cancelable);
        if (cancelListener != null)
            builder.setOnCancelListener(cancelListener);
        View layout = prepareLayout();
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        Button btnPositive = (Button) layout.findViewById(R.id.dialogButtonPositive);
        // The positive button is shown only when a listener was set. A click only calls that
        // listener and does not dismiss the dialog by itself, so the listener must dismiss it when
        // needed.
        if (positiveBtnClickListener != null) {
            btnPositive.setText(positiveButtonText);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveBtnClickListener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
        } else
            btnPositive.setVisibility(View.GONE);
        // Extra buttons are appended to the LinearLayout holding the positive button, after the
        // children it already has, in the order addButton was called.
        if (buttonClickListener.size() > 0) {
            LinearLayout linearLayout = (LinearLayout) btnPositive.getParent();
            if (buttonsOrientation == LinearLayout.VERTICAL
                    || buttonsOrientation == LinearLayout.HORIZONTAL)
                linearLayout.setOrientation(buttonsOrientation);

            for (int i = 0; i < buttonClickListener.size(); i++) {
                final Button btn = prepareButton(buttonText.get(i), buttonType.get(i));
                // A button inflated without a parent may have no layout params until it is added,
                // so the top margin is set in a posted Runnable that runs once the button is
                // attached by addView below.
                btn.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                        linearLayoutParams.topMargin = ConstantsMethods.dpToPx(context, 5);
                    }
                });
                // Copied to a final local so each anonymous listener captures its own button's
                // index.
                final int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener makes the button just dismiss. Both branches use the
                        // dialog built here.
                        if (buttonClickListener.get(index) != null)
                            buttonClickListener.get(index).onClick(alertDialog, DialogInterface.BUTTON_NEUTRAL);
                        else
                            alertDialog.dismiss();
                    }
                });
                linearLayout.addView(btn);
            }

        }
        // The negative button follows the same rules as the positive one: hidden without a
        // listener, and no automatic dismiss on click.
        Button btnNegative = (Button) layout.findViewById(R.id.dialogButtonNegative);
        if (negativeBtnClickListener != null) {
            btnNegative.setText(negativeButtonText);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeBtnClickListener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        } else
            btnNegative.setVisibility(View.GONE);

        return alertDialog;

    }

    /**
     * Each call builds a new dialog from the current settings and replaces the stored one, so
     * dismiss afterwards closes only the latest dialog.
     */
    public void show() {
        dialog = onCreateDialog();
        dialog.show();
    }

    /**
     * Does nothing before the first show, since dialog is still null.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DialogInterface.OnClickListener getPositiveBtnClickListener() {
        return positiveBtnClickListener;
    }

    /**
     * Sets the text and listener together; a null listener hides the positive button even when
     * text is given.
     */
    public void setPositiveBtnClickListener(String buttonText, DialogInterface.OnClickListener
            positiveBtnClickListener) {
        this.positiveBtnClickListener = positiveBtnClickListener;
        positiveButtonText = buttonText;
    }

    /**
     * Resolves the string resource through the context and delegates to the String version.
     */
    public void setPositiveBtnClickListener(int buttonTextId, DialogInterface.OnClickListener
            positiveBtnClickListener) {
        setPositiveBtnClickListener(context.getString(buttonTextId), positiveBtnClickListener);
    }

    public DialogInterface.OnClickListener getNegativeBtnClickListener() {
        return negativeBtnClickListener;
    }

    public void setNegativeBtnClickListener(String buttonText, DialogInterface.OnClickListener
            negativeBtnClickListener) {
        this.negativeBtnClickListener = negativeBtnClickListener;
        negativeButtonText = buttonText;
    }

    public void setNegativeBtnClickListener(int buttonTextId, DialogInterface.OnClickListener
            negativeBtnClickListener) {
        setNegativeBtnClickListener(context.getString(buttonTextId), negativeBtnClickListener);
    }

    public View getView() {
        return view;
    }

    /**
     * A non-null view replaces the message in the dialog body.
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * Adds a positive-style extra button; a null listener makes the button just dismiss the
     * dialog.
     */
    public void addButton(String buttonText, DialogInterface.OnClickListener onClickListener) {
        this.buttonText.add(buttonText);
        this.buttonClickListener.add(onClickListener);
        this.buttonType.add(BUTTON_TYPE_POSITIVE);
    }

    /**
     * negativeButton true picks the negative style only; the click still reports BUTTON_NEUTRAL to
     * the listener.
     */
    public void addButton(String buttonText, boolean negativeButton, DialogInterface.OnClickListener
            onClickListener) {
        this.buttonText.add(buttonText);
        this.buttonClickListener.add(onClickListener);
        if (negativeButton)
            this.buttonType.add(BUTTON_TYPE_NEGATIVE);
        else
            this.buttonType.add(BUTTON_TYPE_POSITIVE);
    }

    public boolean isCheckBox() {
        return checkBox;
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    /**
     * Returns the checkbox from the last built layout, so a button listener can read its checked
     * state; null before the first show.
     */
    public CheckBox getCheckBoxView() {
        return checkBoxView;
    }

    /**
     * A checkbox set here is replaced the next time the layout is built.
     */
    public void setCheckBoxView(CheckBox checkBoxView) {
        this.checkBoxView = checkBoxView;
    }

    public String getCheckBoxText() {
        return checkBoxText;
    }

    /**
     * Setting the text also enables the checkbox, but a later setCheckBox(false) still hides it.
     */
    public void setCheckBoxText(String checkBoxText) {
        this.checkBoxText = checkBoxText;
        this.checkBox = true;
    }

    public int getButtonsOrientation() {
        return buttonsOrientation;
    }

    /**
     * Only LinearLayout.HORIZONTAL or VERTICAL take effect; HORIZONTAL also makes the buttons
     * share width by weight.
     */
    public void setButtonsOrientation(int buttonsOrientation) {
        this.buttonsOrientation = buttonsOrientation;
    }

    /**
     * Applies only to the plain message text, not to a custom view.
     */
    public void setMessageGravity(int gravity) {
        this.messageGravity = gravity;
    }
}
