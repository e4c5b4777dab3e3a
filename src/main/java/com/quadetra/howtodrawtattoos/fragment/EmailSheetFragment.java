/*
 * Shows a bottom sheet with a title, an editable subject and a message field, filled in from the
 * fragment's "title" and "subject" arguments. When Send is tapped, it hands the typed subject and
 * message to Helper.composeEmail.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.utils.Helper;

public class EmailSheetFragment extends BottomSheetDialogFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.email_sheet_fragment, container, false);

        TextView textViewTitle = view.findViewById(R.id.textview_title);
        EditText editTextSubject = view.findViewById(R.id.edittext_subject);
        EditText editTextMessage = view.findViewById(R.id.edittext_message);
        Button button = view.findViewById(R.id.button_send);

        // The caller must have set the arguments before showing the sheet, as AboutFragment does.
        String title = getArguments().getString("title");
        String sub = getArguments().getString("subject");

        textViewTitle.setText(title);
        editTextSubject.setText(sub);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.clickSound(getContext());
                // The text is read at the moment of the tap, so edits made after the sheet opened
                // are the ones passed on.
                Helper.composeEmail(getContext(),editTextSubject.getText().toString(),editTextMessage.getText().toString());
            }
        });


        return view;
    }

}
