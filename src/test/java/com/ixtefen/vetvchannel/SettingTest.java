/*
 * Checks that the player chosen in SettingActivity is kept across openings and decides which
 * player Home's live stream sources start. The test opens settings from Home's menu, picks the IJK
 * player in the choice dialog and leaves, then reopens to see the mark moved and leaves again by
 * back. It then refreshes the live stream list and taps the first channel's first source. names
 * and marks read the dialog rows as their visible names and as whether each row's mark image is
 * visible.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.activities.IjkPlayerActivity;
import com.ixtefen.vetvchannel.activities.SettingActivity;
import com.ixtefen.vetvchannel.fragments.LiveStreamFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingTest extends AppTestCase {

    @Test
    public void choosingIjkIsKeptAndMarkedAndSourcesThenOpenTheIjkPlayer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingActivity setting = openSetting(home);
        TextView player = setting.findViewById(R.id.tv_player);
        assertEquals("Default player", player.getText().toString());
        player.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.findViewById(R.id.lv_content);
        assertEquals(List.of("Default player", "IJK player"), names(choices));
        // On a first opening only the default player is marked.
        assertEquals(List.of(true, false), marks(choices));
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // Picking a row closes the dialog at once and updates the label to the new choice.
        assertFalse(dialog.isShowing());
        assertEquals("IJK player", player.getText().toString());
        // The toolbar's home item must finish settings, as back does on the second opening.
        shadowOf(setting).clickMenuItem(android.R.id.home);
        assertTrue(setting.isFinishing());

        setting = openSetting(home);
        setting.findViewById(R.id.tv_player).performClick();
        // Reopened settings mark the second row, so the choice outlasted the finished activity.
        assertEquals(List.of(false, true), marks(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_content)));
        setting.onBackPressed();
        assertTrue(setting.isFinishing());

        home.findViewById(R.id.btn_liveStream).performClick();
        waitUntil(() -> home.getCurrentFragment() instanceof LiveStreamFragment);
        ((LiveStreamFragment) home.getCurrentFragment()).onRefresh();
        ListView channels = home.findViewById(R.id.lv_channel);
        // Waits until both channels from the live data are listed before reading the first one's
        // sources.
        waitUntil(() -> channels.getAdapter().getCount() == 2);
        ViewGroup sources = channels.getAdapter().getView(0, null, channels).findViewById(R.id.ll_container);
        // The first source of the first channel; with the IJK choice stored, it must start the IJK
        // player.
        sources.getChildAt(0).performClick();
        assertEquals(IjkPlayerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The menu tap only records the start intent; building SettingActivity from that intent runs
     * it with the same extras Home gave it.
     */
    private static SettingActivity openSetting(HomeActivity home) {
        home.findViewById(R.id.ll_menu_item_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static List<String> names(ListView list) {
        // populateItems creates the list's child views, so the loop has rows to read.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static List<Boolean> marks(ListView list) {
        shadowOf(list).populateItems();
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            marks.add(list.getChildAt(i).findViewById(R.id.img_avatar).getVisibility() == View.VISIBLE);
        }
        return marks;
    }
}
