/*
 * Lets the user send a comment with an optional photo or video by email to a configured address,
 * shown full screen on phones and as a fixed-size dialog on tablets. newInstance stores the
 * section title in the arguments, onCreate reads it, and setupUI fills the form with the name,
 * phone and email saved in UserPrefs. Tapping the photo button either asks for storage permission
 * or offers a photo or video picker; onActivityResult keeps the chosen Uri and shows a preview.
 * Sending validates the comment, saves the contact fields and shows a disclaimer. It then starts
 * an email intent whose result decides whether the dialog closes.
 */
package com.calvabex.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class ISayFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "ISAY_DIALOG_FRAGMENT";

    private String iSayTitle;
    private View mParentView = null;

    /**
     * These request codes are passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    private final int SELECT_MEDIA = 1;
    private final int SEND_EMAIL = 2;
    private Uri selectedMediaUri = null;

    /**
     * miMediaChoice records which picker the user chose, defaulting to photo. onActivityResult
     * uses it to choose between an image preview and a video thumbnail, and sendEmail uses it to
     * pick the MIME type.
     */
    private final int MEDIA_CHOICE_PHOTO = 1;
    private final int MEDIA_CHOICE_VIDEO = 2;
    private int miMediaChoice = MEDIA_CHOICE_PHOTO;

    public ISayFragment() {
    }

    /**
     * The title travels in the arguments bundle so it survives fragment recreation, where the
     * system calls the empty constructor.
     */
    public static ISayFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("SECTION_TITLE", title);

        ISayFragment frg = new ISayFragment();
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments iSayTitle stays null.
        if (getArguments() != null) {
            iSayTitle = getArguments().getString("SECTION_TITLE");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.i_say, container, false);
        setupUI();
        return mParentView;
    }

    private void setupUI() {

        if (MFApp.isPhone()) {
            mParentView.setBackgroundColor(Color.WHITE);
        } else {

            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixel values, not dp, so their visual size changes with screen
            // density.
            parms.setMargins(70, 5, 5, 5);
            parms.gravity = Gravity.CENTER;
            mParentView.findViewById(R.id.messages).setLayoutParams(parms);

            ((TextView) mParentView.findViewById(R.id.messages)).setTextSize(22);
        }

        mParentView.findViewById(R.id.cancelAction).setOnClickListener(this);

        ((TextView) mParentView.findViewById(android.R.id.title)).setText(iSayTitle);

        UserPrefs userPrefs = new UserPrefs(getActivity());

        EditText txtName = mParentView.findViewById(R.id.name);
        txtName.setTag("name");
        UIUtils.setEditTextClearButtonListener(txtName);
        String name = userPrefs.getUserName();
        // Saved values are only filled in when present, so a first visit shows the layout's empty
        // fields.
        if (name != null) {
            txtName.setText(name);
        }

        EditText txtPhone = mParentView.findViewById(R.id.phone);
        txtPhone.setTag("phone");
        UIUtils.setEditTextClearButtonListener(txtPhone);
        String phone = userPrefs.getUserPhone();
        if (phone != null) {
            txtPhone.setText(phone);
        }

        EditText txtEmail = mParentView.findViewById(R.id.email);
        txtEmail.setTag("email");
        UIUtils.setEditTextClearButtonListener(txtEmail);
        String email = userPrefs.getUserEmail();
        if (email != null) {
            txtEmail.setText(email);
        }

        // The photo button opens the media choice and, once a file is picked, also shows its
        // preview.
        mParentView.findViewById(R.id.photo).setOnClickListener(v -> getMediaChoice());

        mParentView.findViewById(R.id.sendAction).setOnClickListener(v -> validateUpload());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed makes Back close the dialog even though it is made
        // non-cancelable below, while touches outside it do nothing.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the form fields and the
        // send button stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        setPageSize();
        // DialogFragment keeps its own cancelable flag and applies it to the dialog, so the flag
        // is set here as well as on the dialog itself.
        setCancelable(false);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setPageSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setPageSize() {
        boolean isPhone = MFApp.isPhone();
        // On phones MATCH_PARENT fills the screen; on tablets the pixel sizes come from the dialog
        // dimension resources.
        int width = isPhone ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.dialogWidth);
        int height = isPhone ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelSize(R.dimen.dialogHeight);

        getDialog().getWindow().setLayout(width, height);
    }

    private void showMediaSelectionDialog() {
        // Two pickers and two capture intents are built. The last one in the list, the video
        // picker, becomes the chooser's main target, and the other three are offered as extra
        // initial choices.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent pickVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickVideoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        pickVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        List<Intent> intentList = new ArrayList<>();
        intentList.add(takePhotoIntent);
        intentList.add(takeVideoIntent);
        intentList.add(pickIntent);
        intentList.add(pickVideoIntent);
        Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "Select or capture photo/video to share");

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

        startActivityForResult(Intent.createChooser(chooserIntent, "Select Media"), SELECT_MEDIA);
    }

    private void getMediaChoice() {
        // Without read-storage permission this call only requests it; the photo-or-video question
        // appears on a later tap once the permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 110
            );
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);

            alertDialog.setMessage("You want to add Photo Or Video?").setCancelable(true)
                    .setPositiveButton("Photo", (dialog, which) -> {
                        // The choice must be stored before the picker starts because
                        // onActivityResult reads it to decide how to preview the result.
                        miMediaChoice = MEDIA_CHOICE_PHOTO;
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent photoIntent = Intent.createChooser(galleryIntent, "Select Media");
                        startActivityForResult(photoIntent, SELECT_MEDIA);
                    }).setNegativeButton("Video", (dialog, which) -> {
                miMediaChoice = MEDIA_CHOICE_VIDEO;
                Intent pickVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickVideoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                pickVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(pickVideoIntent, "Select Media"), SELECT_MEDIA);
            }).setCancelable(false);

            AlertDialog alertD = alertDialog.create();
            alertD.show();
        }
    }

    private Bitmap getVideoThumbnailBitmap(Uri videoPath) {
        // Queries the picked video's row for its _ID and data path; only column 0, the _ID, is
        // used.
        Cursor cursor = MediaStore.Video.query(getActivity().getContentResolver(), videoPath, new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA});
        if (cursor != null) {
            int id;
            try {
                // The cursor is closed in finally even if the row is missing or the id cannot be
                // parsed, in which case the exception propagates to the caller.
                cursor.moveToFirst();
                id = Integer.parseInt(cursor.getString(0));
            } finally {
                cursor.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 keeps the thumbnail at full decoded size with no downscaling.
            options.inSampleSize = 1;
            try {
                // MINI_KIND asks the media store for its smaller thumbnail. A SecurityException is
                // logged and null is returned, which clears the button's image.
                return MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Handles both the media picker and the email app, told apart by request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_MEDIA) {
            if (resultCode == Activity.RESULT_OK) {
                // Any failure while building the preview, including a null result intent or a
                // thumbnail error, is logged and leaves the dialog open.
                try {
                    ImageButton imageButton = mParentView.findViewById(R.id.photo);
                    imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageButton.setVisibility(View.VISIBLE);
                    selectedMediaUri = data.getData();
                    if (miMediaChoice == MEDIA_CHOICE_PHOTO) {
                        Glide.with(imageButton)
                                .load(selectedMediaUri)
                                .into(imageButton);
                    } else if (miMediaChoice == MEDIA_CHOICE_VIDEO) {
                        Bitmap thumbnail = null;
                        // Below Android Q the older media-store thumbnail lookup is used; from Q
                        // onward ContentResolver.loadThumbnail builds a thumbnail of about 200 by
                        // 200 pixels.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            thumbnail = getVideoThumbnailBitmap(selectedMediaUri);
                            imageButton.setImageBitmap(thumbnail);
                        } else {
                            thumbnail = getActivity().getContentResolver().loadThumbnail(selectedMediaUri, new Size(200, 200), null);
                            imageButton.setImageBitmap(thumbnail);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                ((MFFragmentActivity) getActivity()).showToast("Error selecting photo/video! Please try again...!!");
            }
        } else if (requestCode == SEND_EMAIL) {
            // For the email app, OK closes the dialog. A cancelled result is also treated as sent,
            // with a toast before closing, and any other code keeps the form open with an error
            // toast.
            if (resultCode == Activity.RESULT_OK) {
                dismiss();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ((MFFragmentActivity) getActivity()).showToast("Sending email!");
                dismiss();
            } else {
                ((MFFragmentActivity) getActivity()).showToast("Error sending email! Please try again...!!");
            }
        }
    }

    /**
     * A disclaimer comes first. The email intent is only built when the user agrees, and Cancel
     * just closes the disclaimer and leaves the form intact.
     */
    public void sendEmail(String emailbody) {

        String pubName = AppConfig.getPaperName();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        String msg = "By uploading photos or videos, you certify that you have all rights to them and grant the " + pubName + " permission to use them in any form.";

        alertDialog.setMessage(msg)
                .setCancelable(true)
                .setTitle("Disclaimer:")
                .setPositiveButton("I Agree", (dialog, which) -> {
                    final Intent emailInt = new Intent(android.content.Intent.ACTION_SEND);
                    // The recipient is read from AppConfig when the user agrees and is wrapped in
                    // a one-element array, as EXTRA_EMAIL expects.
                    String[] to = {AppConfig.getISayEmail()};
                    try {
                        emailInt.putExtra(android.content.Intent.EXTRA_EMAIL, to);
                        emailInt.putExtra(android.content.Intent.EXTRA_SUBJECT, pubName + " (" + iSayTitle + ")");
                        emailInt.putExtra(android.content.Intent.EXTRA_TEXT, emailbody);
                        if (selectedMediaUri != null) {
                            emailInt.putExtra(android.content.Intent.EXTRA_STREAM, selectedMediaUri);
                        }
                        emailInt.setType(selectedMediaUri == null ? "message/rfc822" : miMediaChoice == MEDIA_CHOICE_VIDEO ? "video/*" : "image/*");
                        // If no app handles the send action directly, the
                        // ActivityNotFoundException branch retries through a system chooser under
                        // the same request code.
                        startActivityForResult(emailInt, SEND_EMAIL);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        startActivityForResult(Intent.createChooser(emailInt, "Send mail..."), SEND_EMAIL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * The trimmed name, phone and email are saved to UserPrefs before anything is checked, so they
     * persist even when sending is refused.
     */
    public boolean validateUpload() {
        boolean isSuccess = true;

        String name = ((EditText) mParentView.findViewById(R.id.name)).getText().toString().trim();
        UserPrefs userPrefs = new UserPrefs(getActivity());
        userPrefs.setUserName(name);

        String phoneN = ((EditText) mParentView.findViewById(R.id.phone)).getText().toString().trim();
        userPrefs.setUserPhone(phoneN);

        String email = ((EditText) mParentView.findViewById(R.id.email)).getText().toString().trim();
        userPrefs.setUserEmail(email);

        EditText message = mParentView.findViewById(R.id.comments);
        String comments = message.getText().toString().trim();

        // Example: name "X", empty email and phone, and comment "Hi" give "Sender Name: X", "Email
        // Id: ", "Phone#: " and "Comments: Hi" on four lines.
        String mailBody = "Sender Name: " + name + "\nEmail Id: " + email + "\nPhone#: " + phoneN + "\nComments: " + comments;
        // Only the comment is required, and empty name, phone or email still pass. When the
        // comment is blank after trimming, the method focuses the comment box and returns false.
        if (comments.length() == 0) {
            isSuccess = false;
            message.requestFocus();
            ((MFFragmentActivity) getActivity()).showToast("Please enter comments");
        } else {
            sendEmail(mailBody);
        }
        return isSuccess;
    }

    public void onClick(View v) {
        // Only the cancel button is wired to this listener.
        if (v.getId() == R.id.cancelAction) {
            dismiss();
        }
    }

    /**
     * The lookup relies on the fragment having been added under TAG. A context that is not a
     * FragmentActivity throws ClassCastException, which is caught and reported as not showing.
     */
    public static boolean isShowing(Context ctx) {
        boolean bRet = false;
        try {
            Fragment frg = ((FragmentActivity) ctx).getSupportFragmentManager().findFragmentByTag(TAG);
            // isVisible also needs the fragment to be added with its view attached and shown, so
            // an added but hidden fragment counts as not showing.
            bRet = (frg != null && frg.isVisible());
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }
}
