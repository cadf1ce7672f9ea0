/*
 * Collects a bug report (email, description, one of four bug types from a spinner, and up to three
 * gallery images) and posts it to a web service. Picked images go into the first free of three
 * slots; each slot is a flag, a scaled bitmap and a file name, and a slot's delete icon clears it
 * after the user confirms. sendBugReport validates the form and starts a background thread that
 * builds the shared mParams map with device details and Base64 JPEG images. That thread then
 * messages a handler, which issues the POST request. The reply comes back through
 * onSuccessResponse or onErrorResponse, and a "Success" result resets the form.
 */
package com.ixtefen.vetvchannel.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixtefen.vetvchannel.R;
import com.ixtefen.vetvchannel.activities.HomeActivity;
import com.ixtefen.vetvchannel.utils.BitmapUtil;
import com.ixtefen.vetvchannel.utils.SharedPreferencesUtil;
import com.ixtefen.vetvchannel.utils.UiUtil;
import com.ixtefen.vetvchannel.webservices.WebServicesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReportBugFragment.java : fragment for Report bug service
 * 
 */
public class ReportBugFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The inflated layout is kept across onCreateView calls, so the view lookups run once and the
     * form's contents survive the fragment's view being recreated.
     */
    private View mRootView;

    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;

    private ImageView mImageDelete1;
    private ImageView mImageDelete2;
    private ImageView mImageDelete3;

    /**
     * The flags, not these bitmaps, decide whether a slot is filled: chooseImageToSet, the delete
     * icons and sendBugReport all test the flags, so a bitmap left behind by a cleared slot is
     * never sent.
     */
    private Bitmap mResizedImage1, mResizedImage2, mResizedImage3;
    private boolean mIsSetImage1 = false, mIsSetImage2 = false, mIsSetImage3 = false;

    /**
     * Request code given to startActivityForResult for the gallery pick and checked again in
     * onActivityResult to recognise that result.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private Button mBtnAddImage;
    private AlertDialog mDeleteDialog;
    private Thread mInitParamsThread;
    private EditText mEdtEmail, mEdtDescription;
    /**
     * Set when the layout is inflated; onActivityCreated reads it so the spinner is filled only
     * for a freshly inflated view.
     */
    private boolean mFirstTime;
    private HomeActivity mActivity;
    private ArrayAdapter<String> mBugTypeAdapter;
    private List<String> mBugList = new ArrayList<String>();
    private Spinner mSpnBugType;
    private String mAttachFileName1, mAttachFileName2, mAttachFileName3;
    /**
     * One-based bug type sent to the server: spinner position plus one, so the first entry sends
     * "1" and the fourth sends "4"; it stays 1 until a selection is reported.
     */
    private int mBugType = 1;
    /**
     * Written by the background thread in sendBugReport and read by the handler when it builds the
     * request; a new map is made on each send.
     */
    private HashMap<String, String> mParams;

    // Report bug server API codes
    private final int REPORT_BUG_FRAGMENT_CODE_BUG_REPORT = 6000;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String url = "https://bugreport.example/restful/bug/save";
            WebServicesManager.getInstance().makePostRequest(mActivity, url, mParams,
                    WebServicesManager.RESPONSE_JSON, REPORT_BUG_FRAGMENT_CODE_BUG_REPORT, null, false,
                    getResources().getString(R.string.msg_get_data));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_report_bug, container, false);
            mFirstTime = true;
            // The cast requires the host to be a HomeActivity; any other host throws
            // ClassCastException here.
            mActivity = (HomeActivity) getActivity();
            mImageView1 = (ImageView) mRootView.findViewById(R.id.ImageView1);
            mImageView2 = (ImageView) mRootView.findViewById(R.id.ImageView2);
            mImageView3 = (ImageView) mRootView.findViewById(R.id.ImageView3);

            mImageDelete1 = (ImageView) mRootView.findViewById(R.id.ImageViewDelete1);
            mImageDelete1.setOnClickListener(this);

            mImageDelete2 = (ImageView) mRootView.findViewById(R.id.ImageViewDelete2);
            mImageDelete2.setOnClickListener(this);

            mImageDelete3 = (ImageView) mRootView.findViewById(R.id.ImageViewDelete3);
            mImageDelete3.setOnClickListener(this);

            mBtnAddImage = (Button) mRootView.findViewById(R.id.addImageBtn);
            mBtnAddImage.setOnClickListener(this);

            mEdtEmail = (EditText) mRootView.findViewById(R.id.edt_email);
            mEdtDescription = (EditText) mRootView.findViewById(R.id.edt_description);
            mSpnBugType = (Spinner) mRootView.findViewById(R.id.spn_bugtype);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this guard, a second call on a cached view would append the four labels again
        // and the spinner would show eight entries.
        if (mFirstTime) {
            mFirstTime = false;
            mActivity = (HomeActivity) getActivity();
            mBugList.add(getString(R.string.fragment_report_bug_type_1));
            mBugList.add(getString(R.string.fragment_report_bug_type_2));
            mBugList.add(getString(R.string.fragment_report_bug_type_3));
            mBugList.add(getString(R.string.fragment_report_bug_type_4));
            mBugTypeAdapter = new ArrayAdapter<String>(mActivity, R.layout.item_bug_report_spinner, mBugList);
            mSpnBugType.setAdapter(mBugTypeAdapter);
            mSpnBugType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // For example, choosing the third entry (position 2) sets mBugType to 3.
                    mBugType = pos + 1;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mBugType = 1;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setCurrentFragment(this);
        mActivity.setTitle(getResources().getString(R.string.left_menu_report_bug));
        mActivity.enableDrawerLayout(true);
        mActivity.setBottomButtonSelected(R.id.btn_home);
        mActivity.setMenuItemSelected(R.id.ll_menu_item_report_bug);

        // Logged-in users report with their stored account email and cannot edit it. Otherwise the
        // field is editable; it is cleared only when it still holds a signed-out account's email,
        // so an email typed before picking an image stays.
        if (SharedPreferencesUtil.loadBoolean(getActivity(), "PrefLoginStatus", false) == true) {
            mEdtEmail.setEnabled(false);
            mEdtEmail.setText(SharedPreferencesUtil.loadString(getActivity(), "PrefEmail", ""));
        } else if (!mEdtEmail.isEnabled()) {
            mEdtEmail.setEnabled(true);
            mEdtEmail.setText("");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a missing result intent are ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            // Asks the content resolver for the picked URI's MediaStore DATA column to get a file
            // path.
            Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // A provider may give no row or no file path for the image; such a pick sets no slot.
            String picturePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            if (picturePath == null) {
                Toast.makeText(mActivity, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The File is used only to take the file name sent as the attachment name; the image
            // itself is decoded from the path.
            File file = new File(picturePath);

            // A result of 0 means all three slots are filled, so the new pick is dropped with a
            // toast; slots 1 to 3 each store the decoded bitmap, show it, reveal the delete icon
            // and keep the name.
            switch (chooseImageToSet()) {
                case 0:
                    Toast.makeText(mActivity, getString(R.string.fragment_report_bug_images_3_maximum),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The bitmap decoded here with a 400 by 400 request is what later gets
                    // compressed and uploaded, not the original file.
                    mResizedImage1 = BitmapUtil.decodeSampledBitmapFromFile(picturePath, 400, 400);
                    mImageView1.setImageBitmap(mResizedImage1);
                    mImageDelete1.setVisibility(View.VISIBLE);
                    mAttachFileName1 = file.getName();
                    mIsSetImage1 = true;
                    break;
                case 2:
                    mResizedImage2 = BitmapUtil.decodeSampledBitmapFromFile(picturePath, 400, 400);
                    mImageView2.setImageBitmap(mResizedImage2);
                    mImageDelete2.setVisibility(View.VISIBLE);
                    mAttachFileName2 = file.getName();
                    mIsSetImage2 = true;
                    break;
                case 3:
                    mResizedImage3 = BitmapUtil.decodeSampledBitmapFromFile(picturePath, 400, 400);
                    mImageView3.setImageBitmap(mResizedImage3);
                    mImageDelete3.setVisibility(View.VISIBLE);
                    mAttachFileName3 = file.getName();
                    mIsSetImage3 = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the lowest empty slot, or 0 when all are set. For example, if slot 1 was deleted
     * while slots 2 and 3 hold images, it returns 1, so a new pick fills the gap.
     */
    private int chooseImageToSet() {
        if (mIsSetImage1 == false) {
            return 1;
        } else {
            if (mIsSetImage2 == false) {
                return 2;
            } else {
                if (mIsSetImage3 == false) {
                    return 3;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click here, whichever view was tapped.
        UiUtil.hideKeyboard(getActivity(), mEdtDescription);
        switch (v.getId()) {
            case R.id.addImageBtn:
                // The picked image comes back to onActivityResult under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                break;
            case R.id.ImageViewDelete1:
                // A delete confirmation is offered only for a slot whose flag is set.
                if (mIsSetImage1) {
                    showDeleteDialog(1);
                }
                break;
            case R.id.ImageViewDelete2:
                if (mIsSetImage2) {
                    showDeleteDialog(2);
                }
                break;
            case R.id.ImageViewDelete3:
                if (mIsSetImage3) {
                    showDeleteDialog(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compresses at JPEG quality 80 and encodes with Base64.DEFAULT, which wraps the output with
     * line breaks. It is called on the background thread once per filled slot.
     */
    private String getImageString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void updateUI(int fragment) {

    }

    /**
     * number picks the slot (1 to 3); other values make the Yes button do nothing. Confirming
     * clears the slot's image, hides its icon and resets its flag, which makes the slot free for
     * chooseImageToSet.
     */
    public void showDeleteDialog(final int number) {
        mDeleteDialog = new AlertDialog.Builder(mActivity)
                .setMessage(getString(R.string.fragment_report_bug_delete_image_confirmation))
                .setPositiveButton(getString(R.string.fragment_report_bug_delete_image_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (number == 1) {
                                    mImageView1.setImageResource(android.R.color.transparent);
                                    mImageDelete1.setVisibility(View.GONE);
                                    mIsSetImage1 = false;
                                }
                                if (number == 2) {
                                    mImageView2.setImageResource(android.R.color.transparent);
                                    mImageDelete2.setVisibility(View.GONE);
                                    mIsSetImage2 = false;
                                }
                                if (number == 3) {
                                    mImageView3.setImageResource(android.R.color.transparent);
                                    mImageDelete3.setVisibility(View.GONE);
                                    mIsSetImage3 = false;
                                }
                            }
                        })

                .setNegativeButton(getString(R.string.fragment_report_bug_delete_image_no),
                        new DialogInterface.OnClickListener() {
                            // No makes no change; the dialog just closes.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
        mDeleteDialog.show();
    }

    /**
     * The waiting dialog is shown before the thread starts and is dismissed only by the response
     * callbacks. If validation fails, nothing is sent and the form's own toasts explain why.
     */
    public void sendBugReport() {
        UiUtil.hideKeyboard(getActivity(), mEdtDescription);
        if (checkValidation()) {
            UiUtil.showWaitingDialog(getActivity(), R.string.msg_send_data, false);

            mInitParamsThread = new Thread(new Runnable() {
                public void run() {
                    // The display size fills the "resolution" parameter, as width then height, for
                    // example "1080 x 1920".
                    WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point displaySize = new Point();
                    display.getSize(displaySize);

                    mParams = new HashMap<String, String>();
                    // This is the default TimeZone's string form, not just its ID.
                    mParams.put("location", String.valueOf(TimeZone.getDefault()));
                    mParams.put("os", Build.VERSION.RELEASE);
                    mParams.put("device", Build.MODEL);
                    mParams.put("email", mEdtEmail.getText().toString());
                    mParams.put("bug_type", String.valueOf(mBugType));
                    mParams.put("content", mEdtDescription.getText().toString());
                    mParams.put("resolution", String.valueOf(displaySize.x) + " x " + String.valueOf(displaySize.y));
                    // Attachment keys follow slot numbers, not a count. With slot 1 deleted and
                    // slot 2 filled, only attachment2_name and attachment2_content are sent.
                    if (mIsSetImage1) {
                        mParams.put("attachment1_name", mAttachFileName1);
                        mParams.put("attachment1_content", getImageString(mResizedImage1));
                    }
                    if (mIsSetImage2) {
                        mParams.put("attachment2_name", mAttachFileName2);
                        mParams.put("attachment2_content", getImageString(mResizedImage2));
                    }
                    if (mIsSetImage3) {
                        mParams.put("attachment3_name", mAttachFileName3);
                        mParams.put("attachment3_content", getImageString(mResizedImage3));
                    }
                    // Hands off to the handler only after every parameter is in mParams.
                    mHandler.sendMessage(new Message());
                }
            });
            mInitParamsThread.start();
        }
    }

    @Override
    public void onSuccessResponse(JSONObject response, int requestCode) {
        // The waiting dialog is dismissed before the reply is read, so it closes even when parsing
        // fails. Only the bug-report answer is read; answers to other screens' requests must not
        // clear the form.
        UiUtil.dismissWaitingDialog();
        if (requestCode == REPORT_BUG_FRAGMENT_CODE_BUG_REPORT) {
            handleBugReportResponse(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only the bug-report request is handled; it closes the waiting dialog and shows an error
        // toast, and the form is kept so the user can retry.
        switch (requestCode) {
            case REPORT_BUG_FRAGMENT_CODE_BUG_REPORT:
                UiUtil.dismissWaitingDialog();
                Toast.makeText(mActivity, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    public void handleBugReportResponse(JSONObject response) {
        try {
            // "result" must be a String equal to "Success" to clear the form. Any other string
            // shows an error toast and keeps the input. A missing key raises JSONException, which
            // is only printed, so no toast appears.
            if (((String) response.get("result")).equals("Success")) {
                Toast.makeText(mActivity, getString(R.string.fragment_report_bug_send_success), Toast.LENGTH_SHORT)
                        .show();
                resetAfterSendSuccess();
            } else {
                Toast.makeText(mActivity, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean checkValidation() {
        boolean isValid = false;
        if (mEdtEmail.getText().toString().trim().equals("") || mEdtDescription.getText().toString().trim().equals("")) {
            Toast.makeText(mActivity, getString(R.string.fragment_report_bug_not_input), Toast.LENGTH_SHORT).show();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEdtEmail.getText().toString().trim()).matches()) {
            Toast.makeText(mActivity, getString(R.string.fragment_report_bug_email_wrong), Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }

    public void resetAfterSendSuccess() {
        // A logged-in user's email is the stored account address, so it is kept; only a signed-out
        // user's typed email is cleared.
        if (SharedPreferencesUtil
                .loadBoolean(getActivity(), "PrefLoginStatus", false) == false) {
            mEdtEmail.setText("");
        }
        mEdtDescription.setText("");
        // Going back to position 0 lets the spinner listener set mBugType back to 1 when the
        // selection actually changes.
        mSpnBugType.setSelection(0);
        mImageView1.setImageResource(android.R.color.transparent);
        mImageDelete1.setVisibility(View.GONE);
        mImageView2.setImageResource(android.R.color.transparent);
        mImageDelete2.setVisibility(View.GONE);
        mImageView3.setImageResource(android.R.color.transparent);
        mImageDelete3.setVisibility(View.GONE);
        // Resetting the flags frees all three slots, so the next pick fills slot 1.
        mIsSetImage1 = false;
        mIsSetImage2 = false;
        mIsSetImage3 = false;
    }

    /**
     * Applies the email rule of onResume, but clears a signed-out user's field in any case.
     */
    public void resetEmailField() {
        // Unlike onResume, a signed-out user's field is emptied even when it is already enabled.
        if (SharedPreferencesUtil.loadBoolean(getActivity(), "PrefLoginStatus", false) == true) {
            mEdtEmail.setEnabled(false);
            mEdtEmail.setText(SharedPreferencesUtil.loadString(mActivity, "PrefEmail", ""));
        } else {
            mEdtEmail.setEnabled(true);
            mEdtEmail.setText("");
        }
    }
}
