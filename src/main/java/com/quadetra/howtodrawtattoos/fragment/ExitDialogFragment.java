/*
 * Builds an alert dialog with rate and exit buttons and a two-column grid of other apps filled by
 * MoreAppAdapter. The caller supplies the app list and both click listeners through the setters.
 * These must be set before the dialog is created, because onCreateDialog reads them only once.
 * Without a list the grid is hidden and the not-found image is shown instead.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.adapter.MoreAppAdapter;
import com.quadetra.howtodrawtattoos.model.MoreApp;

import java.util.List;

public class ExitDialogFragment extends DialogFragment {

    Button buttonRate;
    Button buttonExit;
    View.OnClickListener rateClickListener;
    View.OnClickListener exitClickListener;
    private RecyclerView recyclerView;
    private MoreAppAdapter adapter;
    private ImageView imgNotFound;
    private List<MoreApp> itemList;

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_exit, null);

        buttonRate = view.findViewById(R.id.button_rate);
        buttonExit = view.findViewById(R.id.button_exit);
        recyclerView = view.findViewById(R.id.recycler_view);
        imgNotFound = view.findViewById(R.id.not_found);

        // Only null counts as no list; an empty list still shows the grid, just with no cells.
        if (itemList != null){
            recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new MoreAppAdapter(getContext(), itemList);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            imgNotFound.setVisibility(View.INVISIBLE);
        }else {
            recyclerView.setVisibility(View.INVISIBLE);
            imgNotFound.setVisibility(View.VISIBLE);
        }

        // A button whose listener was never set is left with no click handler.
        if (rateClickListener != null){
            buttonRate.setOnClickListener(rateClickListener);
        }

        if (exitClickListener != null){
            buttonExit.setOnClickListener(exitClickListener);
        }

        builder.setView(view);
        return builder.create();
    }


    public void setRateClickListener(View.OnClickListener rateClickListener) {
        this.rateClickListener = rateClickListener;
    }

    public void setExitClickListener(View.OnClickListener exitClickListener) {
        this.exitClickListener = exitClickListener;
    }


    public void initRecyclerView() {


    }

    public void setItemList(List<MoreApp> itemList) {
        this.itemList = itemList;
    }
}
