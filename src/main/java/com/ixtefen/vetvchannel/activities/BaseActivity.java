package com.ixtefen.vetvchannel.activities;

import android.app.Activity;

/**
 * Base of every activity of the app. Screens use the framework action bar and fragment manager.
 */
public class BaseActivity extends Activity {
}
