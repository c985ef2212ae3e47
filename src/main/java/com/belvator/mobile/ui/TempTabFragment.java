package com.belvator.mobile.ui;

import android.support.v4.app.Fragment;

// SKELETON (to be written for real under issue 7).
public class TempTabFragment extends Fragment {
}
