package com.ixtefen.vetvchannel;

import com.ixtefen.vetvchannel.activities.BaseActivity;

// SKELETON: to be written.
public class YoutubeStreamPlayerActivity extends BaseActivity {
}
