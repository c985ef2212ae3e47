package com.belvator.mobile.ui.settings;

import android.support.v4.app.Fragment;

// SKELETON (to be written for real under issue 12).
public class SettingsFragment extends Fragment {
}
