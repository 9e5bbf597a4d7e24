/*
 * Runs a registration screen where the user enters a name, email, password, sex and an optional
 * photo, or fills these from Facebook. onCreate binds the views first, because the listeners and
 * the validator built after it read those fields. The done button validates the form and posts the
 * user from createUser, with photoFile, through spiceManager; on success it stores the returned
 * user and opens the dashboard in a fresh task. The gallery picker and Facebook login both report
 * back through onActivityResult, and a Handler fills the form once profile data arrives.
 * photoFile, facebookID and pd are shared across all these paths.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.braribex.R;
import com.braribex.facebook.BaseLoginCallback;
import com.braribex.facebook.FacebookHelper;
import com.braribex.model.InflowUser;
import com.braribex.model.support.AuthInfo;
import com.braribex.server.RegistrationPostRequest;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.PhotoUtil;
import com.braribex.util.RegistrationInputValidator;
import com.braribex.util.exception.ConflictRequestException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.parse.ParseFacebookUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends InflowActivity {

	/**
	 * Request code for the gallery picker; onActivityResult tells gallery results apart from
	 * Facebook ones by this value.
	 */
	private static final int ACTIVITY_RESULT_GALLERY = 0;
	/**
	 * Matched only for results that are not OK, to uncheck the Facebook toggle; OK results with
	 * any code other than the gallery one go to Parse authentication.
	 */
	private static final int ACTIVITY_RESULT_FACEBOOK = 32665;
	
	private ImageView photo;
	private EditText firstname;
	private EditText lastname;
	private EditText email;
	private EditText password;
	private ImageView emailCheck;
	private ImageView passwordCheck;
	private ToggleButton toggleSex;
	private ToggleButton facebook;
	/**
	 * Set by the Facebook handler and cleared when the toggle is unchecked; a non-null value means
	 * the form was filled from a profile.
	 */
	private String facebookID;
	/**
	 * Photo file sent with the registration; it stays null until a gallery pick or avatar download
	 * sets it.
	 */
	private File photoFile;
	private TextView passwordLength;
	private LinearLayout passwordLayout;
	private RegistrationInputValidator validator;
	/**
	 * Shared by the Facebook flow and the registration request; each show replaces the reference,
	 * and the callbacks check it for null before dismissing.
	 */
	private ProgressDialog pd;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		initViews();
		setOnClickListeners();
		setTextWatchers();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // For results that are not OK, only the Facebook request code is handled; a cancelled
        // gallery pick changes nothing.
        if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RESULT_GALLERY:
				setImageFromGallery(data);
				break;
			default:
				// Any OK result other than a gallery pick is treated as the Facebook login
				// returning; the dialog stays up until the Facebook handler dismisses it.
				ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
				pd = ProgressDialog.show(SignUpActivity.this, null, "Please wait...");
				break;
			}
		} else {
			switch (requestCode) {
			case ACTIVITY_RESULT_FACEBOOK:
				ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
				// Unchecking here runs the toggle listener's unchecked branch, which clears fields
				// only if a profile had been filled.
				facebook.setChecked(false);
				break;
			}
		}
    }
	
	private void initViews() {
		photo = (ImageView) findViewById(R.id.sign_up_photo);
		firstname = (EditText) findViewById(R.id.sign_up_edit_firstname);
		lastname = (EditText) findViewById(R.id.sign_up_edit_lastname);
		email = (EditText) findViewById(R.id.sign_up_edit_email);
		password = (EditText) findViewById(R.id.sign_up_edit_password);
		emailCheck = (ImageView) findViewById(R.id.sign_up_email_check);
		passwordCheck = (ImageView) findViewById(R.id.sign_up_password_check);
		toggleSex = (ToggleButton) findViewById(R.id.sign_up_toggle_sex);
		facebook = (ToggleButton) findViewById(R.id.sign_up_facebook);
		passwordLayout = (LinearLayout) findViewById(R.id.sign_up_password_layout);
		passwordLength = (TextView) findViewById(R.id.sign_up_password_length);
	}
	
	private void setOnClickListeners() {
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGalleryIntent();
				EasyTracker.getTracker().sendEvent("/sign_up", "onClickPhoto", null, null);
				FlurryAgent.logEvent("/sign_up_onClickPhoto");
			}
		});
		findViewById(R.id.sign_up_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is true only when a Parse Facebook session exists and is open.
				if (validator.validate(ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened())) {
					pd = ProgressDialog.show(SignUpActivity.this, null, "Please wait...");
					// photoFile may be null, so registration can go out without a photo.
					RegistrationPostRequest request = new RegistrationPostRequest(createUser(), photoFile);
					spiceManager.execute(request, new RequestListener<InflowUser>() {
						@Override
						public void onRequestFailure(SpiceException spiceException) {
							// Failures map to three toasts: no network, a ConflictRequestException
							// cause meaning the email is already registered, or a generic error.
							if (spiceException instanceof NoNetworkException) {
								NotificationsUtil.showToast(SignUpActivity.this, getLayoutInflater(), ServerFinals.NO_CONNECTION_ERROR, null, false);
								EasyTracker.getTracker().sendEvent("/sign_up", "failure", spiceException.getMessage(), null);
							} else {
								if (spiceException.getCause() instanceof ConflictRequestException) {
									NotificationsUtil.showToast(SignUpActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "User with this email already exists", false);
									EasyTracker.getTracker().sendEvent("/sign_up", "failure", spiceException.getCause().getMessage(), null);
								} else {
									NotificationsUtil.showToast(SignUpActivity.this, getLayoutInflater(), ServerFinals.UNKNOWN_ERROR, null, false);
									EasyTracker.getTracker().sendEvent("/sign_up", "failure", null, null);
								}
							}
							if (pd != null) {
								pd.dismiss();
							}
							FlurryAgent.logEvent("/sign_up_failure");
						}
						@Override
						public void onRequestSuccess(InflowUser result) {
							// The email typed in the form is set on the returned user before it is
							// saved to the "app" preferences.
							result.setEmail(email.getText().toString());
							result.saveInflowUser(getSharedPreferences("app", MODE_PRIVATE));
							if (pd != null) {
								pd.dismiss();
							}
							Intent i = new Intent(SignUpActivity.this, DashboardActivity.class);
							i.putExtra("login", true);
							// NEW_TASK with CLEAR_TASK drops this screen and everything under it,
							// so Back from the dashboard cannot return to sign-up.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
							EasyTracker.getTracker().sendEvent("/sign_up", "success", null, null);
							FlurryAgent.logEvent("/sign_up_success");
						}
					});
					// These confirm events are sent when the request is queued, before any result
					// comes back.
					EasyTracker.getTracker().sendEvent("/sign_up", "confirm", null, null);
					FlurryAgent.logEvent("/sign_up_confirm");
				}
			}
		});
		facebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Created while onCreate runs on the main thread, so handleMessage also runs there and
			// may touch views.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					firstname.setText(bundle.getString("firstname"));
					lastname.setText(bundle.getString("lastname"));
					email.setText(bundle.getString("email"));
					// Only the exact string "male" checks the sex toggle; any other value unchecks
					// it.
					toggleSex.setChecked(bundle.getString("gender").equals("male"));
					facebookID = bundle.getString("facebookID");
					passwordLayout.setVisibility(View.GONE);
					passwordLength.setVisibility(View.GONE);
					ImageLoader.getInstance().loadImage(PhotoUtil.getAvatarUrl(facebookID), new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).
							showStubImage(R.drawable.dashboard_user_photo).showImageForEmptyUri(R.drawable.dashboard_user_photo).showImageOnFail(R.drawable.dashboard_user_photo).
							imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							photo.setImageBitmap(loadedImage);
							// compressBitmap followed by getTempFile is the same pair the gallery
							// path uses to point photoFile at the upload image.
							PhotoUtil.compressBitmap(getApplicationContext(), loadedImage);
							photoFile = PhotoUtil.getTempFile(getApplicationContext());
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							NotificationsUtil.showToast(SignUpActivity.this, getLayoutInflater(), ServerFinals.NO_CONNECTION_ERROR, null, false);
						}
					});
					// An exception from dismiss is only printed, so it cannot escape the handler.
					try {
						if (pd != null) {
							pd.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (facebook.isChecked()) {
					// FacebookHelper gets both the handler and the toggle; profile data comes back
					// through handleMessage.
					FacebookHelper.authorizeFacebook(SignUpActivity.this, BaseLoginCallback.FROM_SIGN_UP_SCREEN, handler, facebook);
					EasyTracker.getTracker().sendEvent("/sign_up", "fillWithFacebook", null, null);
					FlurryAgent.logEvent("/sign_up_fillWithFacebook");
				} else if (facebookID != null) {
					// Undoes what the handler filled in, except the sex toggle; typed fields stay
					// when no Facebook profile arrived.
					facebookID = null;
					photo.setImageResource(R.drawable.dashboard_user_photo);
					photoFile = null;
					firstname.setText(null);
					lastname.setText(null);
					email.setText(null);
					passwordLayout.setVisibility(View.VISIBLE);
					passwordLength.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void setTextWatchers() {
		// Built after initViews so that it holds the bound fields; the done button and both text
		// watchers use it.
		validator = new RegistrationInputValidator(this, firstname, lastname, email, password, emailCheck, passwordCheck);
		email.addTextChangedListener(new RegistrationInputTextWatcher(RegistrationInputTextWatcher.EMAIL));
		password.addTextChangedListener(new RegistrationInputTextWatcher(RegistrationInputTextWatcher.PASSWORD));
	}

	private void openGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// From API 14 on, the pick asks only for images already stored on the device.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(Intent.createChooser(intent, "Select picture"), ACTIVITY_RESULT_GALLERY);
	}

	private void setImageFromGallery(Intent data) {
		Uri uri = data.getData();
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME }, null, null, null);
		// No cursor (a file Uri), no row or no path (a picture kept online): the photo stays as it was.
		if (cursor == null) {
			return;
		}
		int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		// Only the first row's path is read, and the cursor is closed before any decoding.
		String imageFilePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
		cursor.close();
		if (imageFilePath == null) {
			return;
		}
		// The bitmap is decoded, rotated according to the file, shown, then compressed to the temp
		// file that becomes the upload photo.
		Bitmap bmp = PhotoUtil.decodeFile(new File(imageFilePath), 500);
		bmp = PhotoUtil.rotatePhotoIfNeeded(bmp, imageFilePath);
		photo.setImageBitmap(bmp);
		PhotoUtil.compressBitmap(getApplicationContext(), bmp);
		photoFile = PhotoUtil.getTempFile(getApplicationContext());
	}
	
	private InflowUser createUser() {
		List<AuthInfo> authInfos = new ArrayList<AuthInfo>();
		// A password entry is always added, even on the Facebook path where the password field is
		// hidden and may be empty.
		authInfos.add(new AuthInfo("InFlow", password.getText().toString(), true));
		// The Facebook entry is added only when the session is open and the toggle is still
		// checked at submit time.
		if (ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened() && facebook.isChecked()) {
			authInfos.add(InflowUser.createFacebookAuthInfo());
		}
		// Names and email are trimmed but the password is not; a checked sex toggle sends "male",
		// otherwise "female".
		return new InflowUser(firstname.getText().toString().trim(), lastname.getText().toString().trim(), email.getText().toString().trim(), 
				toggleSex.isChecked() ? "male" : "female", authInfos);
	}
	
	/**
	 * Revalidates either the email or the password field on every edit, depending on the type
	 * passed in.
	 */
	private class RegistrationInputTextWatcher implements TextWatcher {
		
		private static final int EMAIL = 0;
		private static final int PASSWORD = 1;
		
		private int type;

		public RegistrationInputTextWatcher(int type) {
			this.type = type;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (type) {
			case EMAIL:
				validator.validateEmail(false);
				break;
			case PASSWORD:
				validator.validatePassword(false);
				break;
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
}
