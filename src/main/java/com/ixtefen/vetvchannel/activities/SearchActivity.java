package com.ixtefen.vetvchannel.activities;

// SKELETON: to be written.
public class SearchActivity extends BaseActivity {

    public void getMorePage() {
    }
}
