package com.quadetra.howtodrawtattoos.fragment;

/**
 * The main screen's ringtone page: the ringtone list.
 */
public class RingtoneFragment extends RingtoneListFragment {
}
