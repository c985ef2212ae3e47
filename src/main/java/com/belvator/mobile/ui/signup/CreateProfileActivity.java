package com.belvator.mobile.ui.signup;

import android.support.v7.app.AppCompatActivity;

// SKELETON (to be written for real under issue 6).
public class CreateProfileActivity extends AppCompatActivity {
}
