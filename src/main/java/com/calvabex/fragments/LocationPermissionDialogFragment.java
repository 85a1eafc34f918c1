/*
 * Explains why location access is asked for in a bottom sheet and reports the user's decision
 * through a listener. The caller registers the listener, and each button calls its listener method
 * and then dismisses the sheet. When the dialog is shown, setupFullHeight expands the sheet and
 * stops it from being dragged. The terms and privacy links open configured URLs in a web view.
 */
package com.calvabex.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.AppConfig;
import com.calvabex.utils.Utils;

public class LocationPermissionDialogFragment extends BottomSheetDialogFragment {
    private LocationPermissionEventListener eventListener;

    @SuppressLint("StringFormatInvalid")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // For a dialog fragment the container is null, so this two-argument inflate returns the
        // new layout without attaching it.
        View view = inflater.inflate(R.layout.location_permission_info_dialog, container);
        try {
            TextView tvMessage2 = view.findViewById(R.id.tvMessage2);
            tvMessage2.setVisibility(View.VISIBLE);
            // On Android versions above R the label comes from the system, so it matches the
            // wording of its background-location option; earlier versions use this fixed text.
            String backgroundOpt = "Allow all the time";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) backgroundOpt =
                    getContext().getPackageManager().getBackgroundPermissionOptionLabel().toString();
            tvMessage2 .setText(getString(R.string.locationMessage2, backgroundOpt));

            view.findViewById(R.id.btnShareLocation).setOnClickListener((v) -> {
                // eventListener is only set through setLocationPermissionDialogEventListener,
                // which must be called before either button is tapped; the listener is called
                // before the sheet is dismissed.
                eventListener.onPositiveButtonClicked();
                dismiss();
            });
            view.findViewById(R.id.btnCancel).setOnClickListener((v) -> {
                eventListener.onNegativeButtonClicked();
                dismiss();
            });
            view.findViewById(R.id.tvTermsLink).setOnClickListener( (v) -> {
                String url = AppConfig.getTermsConditionsUrl();
                Utils.launchUrlInWebkit(getActivity(), url, null);
            });
            view.findViewById(R.id.tvPrivacyLink).setOnClickListener( (v) -> {
                String url = AppConfig.getPrivacyPolicyUrl();
                Utils.launchUrlInWebkit(getActivity(), url, null);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setLocationPermissionDialogEventListener(@NonNull LocationPermissionEventListener eventListener){
        this.eventListener = eventListener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        Log.d("MF", "Location permission info dialog cancelled");
        super.onCancel(dialog);
    }

    public interface LocationPermissionEventListener {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The bottom sheet container only exists once the dialog is shown, so the sizing waits for
        // the show event.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            setupFullHeight(bottomSheetDialog);
        });
        return dialog;
    }

    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // The expanded state together with setDraggable(false) keeps the sheet fully open so a
        // swipe cannot collapse or hide it; the peek height is taken from the sheet container's
        // layout height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setFitToContents(true);
        behavior.setPeekHeight(layoutParams.height);
        behavior.setDraggable(false);
    }

}
