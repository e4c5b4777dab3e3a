/*
 * A dialog that shows a title above an HTML text in a web view. setTitle and setDescription must
 * be called before the dialog is created, because onCreateDialog reads both fields once. The only
 * button is Close.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadetra.howtodrawtattoos.R;

/**
 * Dialog that shows a title and an HTML text, such as the stored privacy policy.
 */
public class WebViewDialogFragment extends DialogFragment {
    private String title;
    private String description;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent because the AlertDialog takes it through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_webview, null);
        ((TextView) view.findViewById(R.id.textview_title)).setText(title);
        ((WebView) view.findViewById(R.id.webview)).loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        // The Close button has no listener of its own; a dialog button dismisses the dialog by
        // default.
        return new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton("Close", null).create();
    }
}
