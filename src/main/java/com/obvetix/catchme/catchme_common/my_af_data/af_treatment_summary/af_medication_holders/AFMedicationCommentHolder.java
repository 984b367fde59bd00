/*
 * Connects the comments EditText of a reused list row to the summary's click listener, so that
 * every edit hands the field's full current text to setComments.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.af_medication_holders;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.my_af_data.af_treatment_summary.AFMedicationClickListener;

/**
 * Row with the next steps / comments field. Every change of the text goes to setComments.
 */
public class AFMedicationCommentHolder extends RecyclerView.ViewHolder {

    public EditText editTextComment;

    private TextWatcher commentWatcher;

    public AFMedicationCommentHolder(View itemView) {
        super(itemView);

        editTextComment = (EditText) itemView.findViewById(R.id.etComments);
    }

    public void bind(final AFMedicationClickListener listener) {
        // Holders are rebound when they are reused. Removing the earlier watcher first keeps a
        // single watcher on the field; otherwise a listener from an earlier bind would also get
        // every change.
        if (commentWatcher != null) {
            editTextComment.removeTextChangedListener(commentWatcher);
        }
        commentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires for text set in code after bind, such as a call to
                // editTextComment.setText.
                listener.setComments(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editTextComment.addTextChangedListener(commentWatcher);
    }
}
