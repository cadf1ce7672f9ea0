package com.ixtefen.vetvchannel.activities;

// SKELETON: to be written.
public class SettingActivity extends BaseActivity {
}
