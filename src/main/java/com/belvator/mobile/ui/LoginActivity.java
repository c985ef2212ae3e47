package com.belvator.mobile.ui;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belvator.mobile.service.Token;

// SKELETON (to be written for real under issue 6): only what other classes name.
public class LoginActivity extends AppCompatActivity {

	public class UserLoginTask extends AsyncTask<Void, Void, Token> {
		@Override
		protected Token doInBackground(Void... params) {
			return null;
		}
	}
}
