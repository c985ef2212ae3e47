/*
 * Callback through which edit dialogs hand a result Intent to their host activity.
 */
package com.belvator.mobile.ui.editMyProfile;

import android.content.Intent;

public interface DialogListener {
    void onDialogPositiveClick(Intent intent);
    void onDialogNegativeClick(Intent intent);
}
