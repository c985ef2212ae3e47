package com.belvator.mobile.ui.messages;

import android.support.v7.app.AppCompatActivity;

// SKELETON (to be written for real under issue 10).
public class ConversationActivity extends AppCompatActivity {
}
