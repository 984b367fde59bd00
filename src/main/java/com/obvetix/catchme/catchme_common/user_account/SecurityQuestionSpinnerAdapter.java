/*
 * Spinner adapter for security questions that draws the closed spinner and each drop-down row the
 * same way from one layout. The root of that layout must be a TextView, and each question's text
 * is rendered as HTML.
 */
package com.obvetix.catchme.catchme_common.user_account;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.user_account.registration.Phase2RegistrationPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter class to show all security question as drop down
 */
public class SecurityQuestionSpinnerAdapter extends ArrayAdapter<Phase2RegistrationPresenter.SecurityQuestion> {

    private LayoutInflater inflater;
    private ArrayList<Phase2RegistrationPresenter.SecurityQuestion> list;

    public SecurityQuestionSpinnerAdapter(Context context, List<Phase2RegistrationPresenter.SecurityQuestion> objects) {
        // The layout id given to the superclass matches the one inflated below.
        super(context, R.layout.layout_spinner_security_que, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View itemView,
                                ViewGroup parent) {
        // Reuses a recycled row when the spinner supplies one and inflates a new one only when it
        // is null.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.layout_spinner_security_que, parent,
                    false);
        }
        Phase2RegistrationPresenter.SecurityQuestion question = getItem(position);
        // The cast requires the layout's root view to be a TextView.
        TextView textView = (TextView) itemView;
        textView.setText(Html.fromHtml(question.question));
        return itemView;
    }

    @Override
    public View getView(int position, View itemView,
                        ViewGroup parent) {
        // The selected item is drawn exactly like a drop-down row.
        return getDropDownView(position, itemView,parent);
    }

}
