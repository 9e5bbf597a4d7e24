/*
 * Checks the registration form fields and gives feedback through the app toast and two tick
 * images. validate runs first name, last name, email and password in that order and stops at the
 * first failure, so only one toast appears at a time. The public email and password checks can
 * also run alone with the toast turned off, and they still update their image. The context must be
 * an Activity, since the toast helper casts it to get a layout inflater.
 */
package com.braribex.util;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;

import com.braribex.R;
import com.braribex.util.Finals.ServerFinals;

public class RegistrationInputValidator {
	/**
	 * A 7-character password fails and an 8-character one passes.
	 */
	private static final int MIN_PASSWORD_LENGTH = 8;

	private Context context;
	private EditText firstname;	
	private EditText lastname;
	private EditText email;
	private EditText password;	
	private ImageView emailCheck;
	private ImageView passwordCheck;


	public RegistrationInputValidator(Context context, EditText firstname, EditText lastname, EditText email, EditText password, ImageView emailCheck,
			ImageView passwordCheck) {
		this.context = context;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
		this.password = password;
		this.emailCheck = emailCheck;
		this.passwordCheck = passwordCheck;
	}

	public boolean validate(boolean facebookConnected) {
		return validateFirstname() && validateLastname() && validateEmail(true) && validatePassword(true, facebookConnected);
	}
	
	private boolean validateFirstname() {
		String firstname = this.firstname.getText().toString();
		// Only an empty field fails; a name of just spaces passes.
		if (firstname == null || firstname.equals("")) {
			showToast("Invalid firstname");
			return false;
		}
		
		return true;
	}
	
	private boolean validateLastname() {
		String lastname = this.lastname.getText().toString();
		if (lastname == null || lastname.equals("")) {
			showToast("Invalid lastname");
			return false;
		}
		
		return true;
	}

	public boolean validateEmail(boolean displayToastIfError) {
		String email = this.email.getText().toString();
		// Failure and success each set their own drawable on emailCheck, whether or not a toast is
		// shown.
		if (email == null || email.equals("") || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			if (displayToastIfError) showToast("Invalid email");
			changeCheckImage(this.emailCheck, R.drawable.checkin_detail_galka2);
			return false;
		} else {
			changeCheckImage(this.emailCheck, R.drawable.checkin_detail_galka);
			return true;
		}
	}

	public boolean validatePassword(boolean displayToastIfError, boolean facebookConnected) {
		String password = this.password.getText().toString();
		// When facebookConnected is true the password always passes, even when empty, and gets the
		// success image.
		if ((password == null || password.equals("") || password.length() < MIN_PASSWORD_LENGTH) && !facebookConnected) {
			if (displayToastIfError) showToast("Invalid password length");
			changeCheckImage(this.passwordCheck, R.drawable.checkin_detail_galka2);
			return false;
		} else {
			changeCheckImage(this.passwordCheck, R.drawable.checkin_detail_galka);
			return true;
		}
	}
	
	/**
	 * Same rule without the facebookConnected bypass.
	 */
	public boolean validatePassword(boolean displayToastIfError) {
		String password = this.password.getText().toString();
		if (password == null || password.equals("") || password.length() < MIN_PASSWORD_LENGTH) {
			if (displayToastIfError) showToast("Invalid password length");
			changeCheckImage(this.passwordCheck, R.drawable.checkin_detail_galka2);
			return false;
		} else {
			changeCheckImage(this.passwordCheck, R.drawable.checkin_detail_galka);
			return true;
		}
	}

	private void showToast(String text) {
		// A context that is not an Activity makes this cast throw.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// DEFAULT selects the default branch of showToast, which displays text.
		NotificationsUtil.showToast(context, inflater, ServerFinals.DEFAULT, text, false);
	}

	private void changeCheckImage(ImageView check, final int newImage) {
		check.setImageResource(newImage);
	}

}
