package com.belvator.mobile.service;

import java.util.ArrayList;

/**
 * Reply to signup and profile saves. Signup succeeded when session is set; a profile save
 * succeeded when errors is null.
 */
public class UpdateResponse {
	private String session;
	private ArrayList<FieldError> errors;

	public String getSession() {
		return session;
	}

	public ArrayList<FieldError> getErrors() {
		return errors;
	}

	/**
	 * The messages for one form field; allErrors joins them for display.
	 */
	public static class FieldError {
		private String field;
		private String allErrors;

		public String getField() {
			return field;
		}

		public String getAllErrors() {
			return allErrors;
		}

		@Override
		public String toString() {
			return "FieldError [field=" + field + ", allErrors=" + allErrors + "]";
		}
	}
}
