package com.evsaria.aspm.tempbottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Material's bottom sheet dialog fragment whose sheet, once content is set, is driven by a
 * tempViewPagerBottomSheetBehavior; subclasses reach it with tempViewPagerBottomSheetBehavior.from
 * on the content's parent.
 */
public class BaseBottomSheetDialog extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), getTheme()) {
            @Override
            public void setContentView(View view) {
                super.setContentView(view);
                View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
                ((CoordinatorLayout.LayoutParams) sheet.getLayoutParams())
                        .setBehavior(new tempViewPagerBottomSheetBehavior<View>(getContext(), null));
            }
        };
    }
}
