/*
 * A bottom sheet of seven ringtone actions, each passed on to the OnClickMenuItem listener.
 * setActivity and setOnClickMenuItem must both be called before the sheet is shown. onCreateView
 * calls the listener's onload straight away, and every tap plays the click sound through the
 * stored activity. A tap on favourite keeps the sheet open, so the listener can update that row
 * through changeFavoriteIconText. Every other action dismisses the sheet first and then calls its
 * listener method.
 */
package com.quadetra.howtodrawtattoos.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetra.howtodrawtattoos.R;
import com.quadetra.howtodrawtattoos.utils.Helper;

/**
 * Bottom sheet of a ringtone row's actions. Each action closes the sheet but favourite, whose icon
 * and title follow the stored state (onload when shown, then changeFavoriteIconText).
 */
public class RingtoneMenuFragment extends BottomSheetDialogFragment {

    /**
     * The host's handlers, one per action. onload runs once the views are bound, so the host can
     * set the favourite row's icon and text from the stored state.
     */
    public interface OnClickMenuItem {
        void downloadMenu();

        void likeMenu();

        void ringtoneMenu();

        void notificationMenu();

        void alarmMenu();

        void contactRingtoneMenu();

        void favoriteMenu();

        void onload();
    }

    /**
     * Used only for the click sound. If it is not set before a tap, Helper.clickSound receives
     * null.
     */
    private Activity activity;
    private OnClickMenuItem onClickMenuItem;
    private ImageView imageViewFavorite;
    private TextView textViewFavorite;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnClickMenuItem(OnClickMenuItem onClickMenuItem) {
        this.onClickMenuItem = onClickMenuItem;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ringtone_menu, container, false);
        imageViewFavorite = view.findViewById(R.id.imageview_favorite);
        textViewFavorite = view.findViewById(R.id.textview_favorite);
        // Favourite is registered by its whole row layout, so a tap on its icon or its text
        // counts. onMenuClick compares against these same ids.
        int[] ids = {R.id.textview_download, R.id.textview_like, R.id.textview_ringtone, R.id.textview_notification,
                R.id.textview_alarm, R.id.textview_contact_ringtone, R.id.linear_favorite};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.clickSound(activity);
                    onMenuClick(v.getId());
                }
            });
        }
        // The favourite views are bound at this point, so changeFavoriteIconText works from inside
        // onload.
        onClickMenuItem.onload();
        return view;
    }

    private void onMenuClick(int id) {
        // Favourite returns before dismiss, so the sheet stays open and shows the new state.
        if (id == R.id.linear_favorite) {
            onClickMenuItem.favoriteMenu();
            return;
        }
        // The sheet closes before the chosen handler runs.
        dismiss();
        if (id == R.id.textview_download) {
            onClickMenuItem.downloadMenu();
        } else if (id == R.id.textview_like) {
            onClickMenuItem.likeMenu();
        } else if (id == R.id.textview_ringtone) {
            onClickMenuItem.ringtoneMenu();
        } else if (id == R.id.textview_notification) {
            onClickMenuItem.notificationMenu();
        } else if (id == R.id.textview_alarm) {
            onClickMenuItem.alarmMenu();
        } else {
            onClickMenuItem.contactRingtoneMenu();
        }
    }

    /**
     * This works only after onCreateView has bound the two views; before that, both fields are
     * null.
     */
    public void changeFavoriteIconText(String text, int drawableId) {
        textViewFavorite.setText(text);
        imageViewFavorite.setImageResource(drawableId);
    }
}
