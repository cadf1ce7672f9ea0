/*
 * Exercises the bug report form opened from the home drawer: its four bug types, the checks on
 * email and description before sending, up to three image slots filled from gallery picks, and a
 * report that BugReportStub records with its fields and image attachments. Each test saves a
 * sign-in state and an email before openReportBug builds Home. Images come in through pickImage or
 * pick, whose PathCursor answers the content resolver's path query, and reports go out through
 * send. BugReportStub's static flags make the server refuse or fail and are reset after each test.
 * The form is cleared only after a report goes through; signed in, the email is kept.
 */
package com.ixtefen.vetvchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.applications.VetvApplication;
import com.ixtefen.vetvchannel.stubs.BugReportStub;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportBugTest extends AppTestCase {
    /**
     * Holds the JPEG files picked in a test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private HomeActivity mHome;

    /**
     * sRefuse and sFail are static, so a test that sets them must not leave the stub refusing or
     * failing for the next test.
     */
    @After
    public void answerAgain() {
        BugReportStub.sRefuse = false;
        BugReportStub.sFail = false;
    }

    private void openReportBug(boolean signedIn) {
        // Both preferences are saved before the activity is built, so the form sees the sign-in
        // state and the email when it opens.
        SharedPreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "PrefLoginStatus", signedIn);
        SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "PrefEmail", "fan@vetv.example");
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mHome.findViewById(R.id.ll_menu_item_report_bug).performClick();
        // The drawer, once closed, has the menu prepared again; Robolectric runs no drawer slide.
        mHome.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return (EditText) mHome.findViewById(id);
    }

    private int visibility(int id) {
        return mHome.findViewById(id).getVisibility();
    }

    /**
     * Picks a small JPEG file of this name, whose path the content resolver gives for its uri.
     */
    private void pickImage(String name) throws IOException {
        File file = mFolder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap compressed at quality 90 makes real JPEG bytes, which the sending
            // test later checks by their first two bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(name, new PathCursor(true, file.getPath()));
    }

    /**
     * Taps Add image, then lets the gallery answer with an image of this name, for whose uri the
     * content resolver gives the cursor.
     */
    private void pick(String name, PathCursor cursor) {
        mHome.findViewById(R.id.addImageBtn).performClick();
        // The tap must start a pick for result, and this intent is the one the result is delivered
        // against.
        Intent pick = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://gallery.test/images/" + name);
        // The cursor is tied to the picked uri before the result arrives, so the form's path query
        // for that uri gets it.
        shadowOf(mHome.getContentResolver()).setCursor(picked, cursor);
        shadowOf(mHome).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling lets the form finish handling the result before the caller checks slots and
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A provider's answer to the image path query: one row with the path, or no row.
     */
    private static final class PathCursor extends BaseCursor {
        /**
         * Whether moveToFirst finds a row; false means the provider answered the query with no
         * rows.
         */
        private final boolean mHasRow;
        private final String mPath;
        /**
         * Set by close, so a test can check that the form closed the cursor even when no path came
         * back.
         */
        private boolean mClosed;

        PathCursor(boolean hasRow, String path) {
            mHasRow = hasRow;
            mPath = path;
        }

        @Override
        public boolean moveToFirst() {
            return mHasRow;
        }

        @Override
        public int getColumnIndex(String column) {
            // Only the DATA column exists, at index 0; any other column name gives -1.
            return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
        }

        @Override
        public String getString(int column) {
            // Returns the path for any column index, so a null path makes a row with no file.
            return mPath;
        }

        @Override
        public void close() {
            mClosed = true;
        }

        @Override
        public boolean isClosed() {
            return mClosed;
        }
    }

    /**
     * Taps Send and, when the report goes out, waits for the toast that answers it.
     */
    private void send() {
        // Toasts shown before the tap are counted, so the wait only ends on a newer toast.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(shadowOf(mHome).clickMenuItem(R.id.action_send));
        // The waiting dialog shows only when a report goes out. A failed input check shows its
        // toast at once without the dialog, so there is nothing to wait for.
        if (UiUtil.isWaitingDialogDisplayed()) {
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertFalse(UiUtil.isWaitingDialogDisplayed());
        }
    }

    @Test
    public void reportBugOpensWithSendAndTheFourBugTypes() {
        openReportBug(false);
        assertEquals(mHome.getString(R.string.left_menu_report_bug), mHome.getTitle());
        assertTrue(shadowOf(mHome).getOptionsMenu().findItem(R.id.action_send).isVisible());
        Spinner types = (Spinner) mHome.findViewById(R.id.spn_bugtype);
        // Four entries, which must match the four bug type strings in order.
        assertEquals(4, types.getCount());
        int[] names = {R.string.fragment_report_bug_type_1, R.string.fragment_report_bug_type_2,
                R.string.fragment_report_bug_type_3, R.string.fragment_report_bug_type_4};
        for (int i = 0; i < 4; i++) {
            assertEquals(mHome.getString(names[i]), types.getItemAtPosition(i));
        }
    }

    @Test
    public void sendChecksTheEmailAndTheDescriptionFirst() {
        openReportBug(false);
        // Each input pair is matched by position to the toasts below. An empty email and a
        // description of one space both count as missing input, and fan@vetv counts as a wrong
        // email.
        String[][] inputs = {{"", "It crashes"}, {"fan@vetv.example", " "}, {"fan@vetv", "It crashes"}};
        int[] toasts = {R.string.fragment_report_bug_not_input, R.string.fragment_report_bug_not_input,
                R.string.fragment_report_bug_email_wrong};
        int reports = BugReportStub.REPORTS.size();
        for (int i = 0; i < inputs.length; i++) {
            field(R.id.edt_email).setText(inputs[i][0]);
            field(R.id.edt_description).setText(inputs[i][1]);
            send();
            assertEquals(mHome.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(UiUtil.isWaitingDialogDisplayed());
        }
        // Idling after the loop lets any late posting run before the report count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reports, BugReportStub.REPORTS.size());
    }

    @Test
    public void imagesFillTheFreeSlotsUpToThree() throws IOException {
        openReportBug(false);
        int[] marks = {R.id.ImageViewDelete1, R.id.ImageViewDelete2, R.id.ImageViewDelete3};
        // Slots fill in order: the i-th pick shows the delete mark of slot i + 1.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, visibility(marks[i]));
            pickImage("shot" + i + ".jpg");
            assertEquals(View.VISIBLE, visibility(marks[i]));
        }
        assertNull(ShadowToast.getLatestToast());
        // With all three slots taken, a fourth pick only shows the three-image maximum toast.
        pickImage("shot3.jpg");
        assertEquals(mHome.getString(R.string.fragment_report_bug_images_3_maximum),
                ShadowToast.getTextOfLatestToast());

        mHome.findViewById(R.id.ImageViewDelete2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mHome.getString(R.string.fragment_report_bug_delete_image_confirmation),
                shadowOf(dialog).getMessage().toString());
        // Cancelling the confirmation leaves slot 2 filled; only the positive button empties it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.ImageViewDelete2));
        mHome.findViewById(R.id.ImageViewDelete2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(R.id.ImageViewDelete2));

        // The next pick fills the freed slot 2.
        pickImage("shot4.jpg");
        assertEquals(View.VISIBLE, visibility(R.id.ImageViewDelete2));
    }

    @Test
    public void aPickWithNoFilePathSetsNoSlot() {
        openReportBug(false);
        // Neither a cursor with no row nor a row whose path is null yields a file. Each case must
        // show msg_error, leave slot 1 empty and still close the cursor.
        for (PathCursor cursor : new PathCursor[] {new PathCursor(false, null), new PathCursor(true, null)}) {
            pick("cloud.jpg", cursor);
            assertEquals(mHome.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, visibility(R.id.ImageViewDelete1));
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aValidReportReachesTheServerWithItsImages() throws IOException {
        openReportBug(true);
        assertEquals("fan@vetv.example", field(R.id.edt_email).getText().toString());
        assertFalse(field(R.id.edt_email).isEnabled());
        Spinner types = (Spinner) mHome.findViewById(R.id.spn_bugtype);
        // Spinner position 2 is the third type, and the server must receive it as bug_type "3",
        // one more than the position.
        types.setSelection(2);
        field(R.id.edt_description).setText("The playlist shows the wrong videos");
        pickImage("first.jpg");
        pickImage("second.jpg");
        List<String> sent = new CopyOnWriteArrayList<>();
        // Records the url of each request event on the application queue, so the test can see that
        // the save request was made.
        VetvApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> sent.add(request.getUrl()));
        send();
        assertTrue(sent.contains("https://bugreport.example/restful/bug/save"));
        assertEquals(mHome.getString(R.string.fragment_report_bug_send_success),
                ShadowToast.getTextOfLatestToast());

        BugReportStub.Report report = BugReportStub.REPORTS.get(BugReportStub.REPORTS.size() - 1);
        assertEquals("3", report.fields.optString("bug_type"));
        assertEquals("fan@vetv.example", report.fields.optString("email"));
        assertEquals("The playlist shows the wrong videos", report.fields.optString("content"));
        // Attachment keys are attachment, the slot number, an underscore and the file name. The
        // comparison needs the keys to come back in slot order.
        assertEquals(List.of("attachment1_first.jpg", "attachment2_second.jpg"),
                List.copyOf(report.attachments.keySet()));
        for (byte[] image : report.attachments.values()) {
            // The first two bytes of each attachment, read big-endian, must be 0xFFD8, the marker
            // every JPEG starts with.
            assertEquals(0xFFD8, ((image[0] & 0xFF) << 8) | (image[1] & 0xFF));
        }
        // The stub also keeps each attachment as a file in the report's folder.
        assertTrue(report.dir.resolve("attachment2_second.jpg").toFile().isFile());

        // After a successful send while signed in, the email stays and the description, type and
        // image slots reset.
        assertEquals("fan@vetv.example", field(R.id.edt_email).getText().toString());
        assertEquals("", field(R.id.edt_description).getText().toString());
        assertEquals(0, types.getSelectedItemPosition());
        assertEquals(View.GONE, visibility(R.id.ImageViewDelete1));
        assertEquals(View.GONE, visibility(R.id.ImageViewDelete2));
    }

    @Test
    public void answersToAnotherScreenLeaveTheFormAsTyped() {
        // With the queue stopped, the requests made by the report screen and the LoL screen get no
        // answer until after the form is reopened and typed in.
        countRequests();
        openReportBug(false);
        RequestQueue queue = VetvApplication.getInstance().getRequestQueue();
        queue.stop();
        mHome.findViewById(R.id.ll_menu_item_lol).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mHome.findViewById(R.id.ll_menu_item_report_bug).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        field(R.id.edt_description).setText("No sound");
        queue.start();
        waitForAnswers();
        assertEquals("No sound", field(R.id.edt_description).getText().toString());
        // Answers that come in late must neither overwrite the typed text nor show a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRefusalOrANetworkErrorKeepsTheInput() throws IOException {
        openReportBug(false);
        field(R.id.edt_email).setText("viewer@vetv.example");
        field(R.id.edt_description).setText("No sound");
        pickImage("sound.jpg");
        int reports = BugReportStub.REPORTS.size();
        // A refusal and then a network failure must each show msg_error, keep the whole form and
        // add no report.
        BugReportStub.sRefuse = true;
        send();
        assertEquals(mHome.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        BugReportStub.sRefuse = false;
        BugReportStub.sFail = true;
        send();
        assertEquals(mHome.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertEquals("viewer@vetv.example", field(R.id.edt_email).getText().toString());
        assertEquals("No sound", field(R.id.edt_description).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.ImageViewDelete1));
        assertEquals(reports, BugReportStub.REPORTS.size());

        // Signed out, a report that goes through clears the email too.
        BugReportStub.sFail = false;
        send();
        assertEquals(reports + 1, BugReportStub.REPORTS.size());
        assertEquals("", field(R.id.edt_email).getText().toString());
    }
}
