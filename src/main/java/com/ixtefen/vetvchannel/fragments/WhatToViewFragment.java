package com.ixtefen.vetvchannel.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.HomeActivity;

// SKELETON: to be written.
public class WhatToViewFragment extends BaseFragment {
    public static Drawable defaultSelector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setCurrentFragment(this);
        activity.setTitle(getString(R.string.left_menu_what_to_view));
    }

    @Override
    public void updateUI(int fragment) {
    }
}
