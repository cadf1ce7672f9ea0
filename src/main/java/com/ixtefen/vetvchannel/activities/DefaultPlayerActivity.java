package com.ixtefen.vetvchannel.activities;

// SKELETON: to be written.
public class DefaultPlayerActivity extends BaseActivity {
}
