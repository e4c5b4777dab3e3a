/*
 * Shows only the ringtones whose URLs are stored as favourites. It does this by narrowing the
 * server's full list through select, and it fetches again whenever the tab becomes visible.
 */
package com.quadetra.howtodrawtattoos.fragment;

import com.quadetra.howtodrawtattoos.model.Ringtone;
import com.quadetra.howtodrawtattoos.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringtones marked favourite, in the order they were marked; reloaded each time the tab is
 * shown.
 */
public class RingtoneFavoriteFragment extends RingtoneListFragment {

    @Override
    List<Ringtone> select(List<Ringtone> ringtones) {
        List<Ringtone> favorites = new ArrayList<>();
        // The outer loop runs over the stored URLs, so rows follow the stored order. A URL that
        // matches two server rows adds both.
        for (String url : new DBHelper(getContext()).getFavoriteRingtones()) {
            for (Ringtone ringtone : ringtones) {
                if (ringtone.getUrl().equals(url)) {
                    ringtone.setFavorite(true);
                    favorites.add(ringtone);
                }
            }
        }
        return favorites;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check skips the fetch when the view doesn't exist yet; in that case
        // onCreateView's own fetch loads the list.
        if (isVisibleToUser && getView() != null) {
            getData();
        }
    }
}
