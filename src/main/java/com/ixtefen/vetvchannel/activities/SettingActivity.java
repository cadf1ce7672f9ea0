/*
 * Shows the chosen player's name and, on tap, a dialog listing the players with the current one
 * marked. Choosing a row saves its position under PrefPlayerPosition and updates the label. The
 * saved int is an index into R.array.setting_players and is read with a default of 0, so an unset
 * preference shows and marks the first entry.
 */
package com.ixtefen.vetvchannel.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.adapters.FilterDialogAdapter;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;

/**
 * One setting, the player: 0 = default player, 1 = IJK player, saved as PrefPlayerPosition.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView mTvPlayer;
    private AlertDialog mAlertDialog;
    private String[] mPlayers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Names in the order of PrefPlayerPosition's values
        mPlayers = getResources().getStringArray(R.array.setting_players);
        mTvPlayer = (TextView) findViewById(R.id.tv_player);
        mTvPlayer.setOnClickListener(this);
        // A saved position outside the array's length would throw here, so the array order and the
        // saved values must stay in step.
        mTvPlayer.setText(mPlayers[getPlayerPosition()]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_selection, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.setting_player);

        // The mark is on the current player
        FilterDialogAdapter adapter = new FilterDialogAdapter(this);
        adapter.setList(mPlayers, getPlayerPosition());
        ListView lvContent = (ListView) dialogView.findViewById(R.id.lv_content);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(this);

        // Each tap makes a new dialog; mAlertDialog keeps the latest, which is the one onItemClick
        // dismisses.
        mAlertDialog = new AlertDialog.Builder(this).setCancelable(true).setView(dialogView).create();
        mAlertDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is saved as is, so the order of the players in the array defines the
        // stored values.
        SharedPreferencesUtil.saveInt(getApplicationContext(), "PrefPlayerPosition", position);
        mTvPlayer.setText(mPlayers[position]);
        mAlertDialog.dismiss();
    }

    private int getPlayerPosition() {
        return SharedPreferencesUtil.loadInt(getApplicationContext(), "PrefPlayerPosition", 0);
    }
}
