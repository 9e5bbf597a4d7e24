/*
 * Sends user feedback: three toggles act as a single choice of feedback type, a text field holds
 * the message and an email field is prefilled from the signed-in user. On send, both fields must
 * be non-empty; then a FeedbackPostRequest carries email, text and the chosen type string, while a
 * progress dialog shows until either callback dismisses it. Choosing a toggle unchecks the other
 * two, changes the text hint and updates feedbackType.
 */
package com.braribex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.braribex.R;
import com.braribex.server.FeedbackPostRequest;
import com.braribex.util.Finals.ServerFinals;
import com.braribex.util.NotificationsUtil;
import com.braribex.util.ServerUtil;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class FeedbackActivity extends InflowActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private EditText feedbackText;
	private EditText feedbackEmail;
	private ToggleButton problem;
	private ToggleButton question;
	private ToggleButton idea;
	/**
	 * Sent as is until a toggle is checked, so feedback defaults to the problem type.
	 */
	private String feedbackType = "problem";
	private ProgressDialog pd;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.feedback);
        
        this.feedbackText = (EditText) findViewById(R.id.feedback_edit_text);
        this.feedbackEmail = (EditText) findViewById(R.id.feedback_email_edit_text);
        
        this.problem = (ToggleButton) findViewById(R.id.feedback_problem);
        this.question = (ToggleButton) findViewById(R.id.feedback_question);
        this.idea = (ToggleButton) findViewById(R.id.feedback_idea);
        
        this.problem.setOnCheckedChangeListener(this);
        this.question.setOnCheckedChangeListener(this);
        this.idea.setOnCheckedChangeListener(this);
        
        findViewById(R.id.feedback_send_button).setOnClickListener(this);
        findViewById(R.id.feedback_actionbar_dashboard).setOnClickListener(this);
        
        // Prefilled from the signed-in user but still editable before sending.
        this.feedbackEmail.setText(user.getEmail());
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.feedback_send_button:
				// Text is checked first, so when both fields are empty only the text message
				// appears.
				if (feedbackText.getText().length() == 0) {
					NotificationsUtil.showToast(FeedbackActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "Please fill the feedback text area", false);
                } else if (feedbackEmail.getText().length() == 0) {
                	NotificationsUtil.showToast(FeedbackActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "Please fill the email text area", false);
                } else {
                	pd = ProgressDialog.show(FeedbackActivity.this, null, "Please wait...");
                	
                	this.spiceManager.execute(
    						new FeedbackPostRequest(
    								user, 
    								feedbackEmail.getText().toString(), 
    								feedbackText.getText().toString(), 
    								feedbackType),
    						new RequestListener<Void>() {
    		            	
				        @Override
				        public void onRequestFailure(SpiceException spiceException) {
				        	ServerUtil.requestFailure(FeedbackActivity.this, spiceException, getLayoutInflater());
        					if (pd != null) {
        			    		pd.dismiss();
        			    	}
				        }

        				@Override
        				public void onRequestSuccess(Void result) {
        					NotificationsUtil.showToast(FeedbackActivity.this, getLayoutInflater(), ServerFinals.DEFAULT, "Success!", true);
                        	// Only the message is cleared, so email and type carry over to the
                        	// next submission.
                        	feedbackText.setText("");
                        	
                        	if (pd != null) {
                        		pd.dismiss();
                        	}
        				}
        			});
                }
				break;
			case R.id.feedback_actionbar_dashboard:
				Intent dashboardIntent = new Intent(FeedbackActivity.this, DashboardActivity.class);
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only reacts to a button becoming checked; the setChecked(false) calls below re-enter
		// this method and do nothing, and unchecking every toggle leaves feedbackType at the last
		// choice.
		if (buttonView.isChecked()) {
			switch (buttonView.getId()) {
				case R.id.feedback_problem:
					feedbackText.setHint(getResources().getString(R.string.feedback_hint_problem));
					feedbackType = "problem";
					question.setChecked(false);
					idea.setChecked(false);
					
					// The selected toggle gets one text color and the two others share a second.
					problem.setTextColor(0xff93b606);
					question.setTextColor(0xffb756cd);
					idea.setTextColor(0xffb756cd);
					break;
				case R.id.feedback_question:
					feedbackText.setHint(getResources().getString(R.string.feedback_hint_question));
					feedbackType = "question";
					problem.setChecked(false);
					idea.setChecked(false);
					
					question.setTextColor(0xff93b606);
					problem.setTextColor(0xffb756cd);
					idea.setTextColor(0xffb756cd);
					break;
				case R.id.feedback_idea:
					feedbackText.setHint(getResources().getString(R.string.feedback_hint_idea));
					feedbackType = "idea";
					problem.setChecked(false);
					question.setChecked(false);
					
					idea.setTextColor(0xff93b606);
					problem.setTextColor(0xffb756cd);
					question.setTextColor(0xffb756cd);
					break;
				default:
					break;
			}
		}
	}

}
