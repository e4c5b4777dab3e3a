package com.quadetra.howtodrawtattoos.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.quadetra.howtodrawtattoos.adapter.RingtoneAdapter;
import com.quadetra.howtodrawtattoos.model.Ringtone;
import com.quadetra.howtodrawtattoos.utils.Injector;

import java.util.List;

import retrofit2.Call;

/**
 * The server's ringtones, searchable by title; each row plays a preview and opens the ringtone
 * menu.
 */
public class RingtoneListFragment extends ListPageFragment<List<Ringtone>> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    Call<List<Ringtone>> call(String publisher, String app) {
        return Injector.ringtoneService().getRingtone(publisher, app);
    }

    @Override
    RecyclerView.Adapter adapter(List<Ringtone> body) {
        RingtoneAdapter adapter = new RingtoneAdapter(getContext(), select(body), getActivity());
        filter = adapter.getFilter();
        return adapter;
    }

    /**
     * The ringtones this page shows: all of them.
     */
    List<Ringtone> select(List<Ringtone> ringtones) {
        return ringtones;
    }
}
