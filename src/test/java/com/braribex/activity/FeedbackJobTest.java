/*
 * Signs up a user and opens the feedback screen with the user's email already filled in. It checks
 * that the problem, question and idea toggles act as a single choice. Sending is refused while the
 * text is empty and succeeds, clearing the field, once text is entered.
 */
package com.braribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.braribex.R;
import com.braribex.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	@Test
	public void anIdeaIsSentToTheServer() throws Exception {
		TestHost.start();
		String email = TestHost.newEmail();
		TestHost.signUp("Ann", email, "secret1");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText text = (EditText) feedback.findViewById(R.id.feedback_edit_text);
		ToggleButton problem = (ToggleButton) feedback.findViewById(R.id.feedback_problem);
		ToggleButton question = (ToggleButton) feedback.findViewById(R.id.feedback_question);
		assertEquals(email, ((EditText) feedback.findViewById(R.id.feedback_email_edit_text)).getText().toString());

		// Choosing question leaves problem unchecked, and choosing idea then unchecks question and
		// swaps the text hint to the idea hint.
		question.performClick();
		assertFalse(problem.isChecked());
		feedback.findViewById(R.id.feedback_idea).performClick();
		assertFalse(question.isChecked());
		assertEquals(feedback.getString(R.string.feedback_hint_idea), text.getHint().toString());

		// The first send has empty text, so only the warning toast appears. The second send is
		// awaited because the success toast arrives later, after which the field is expected to be
		// empty.
		feedback.findViewById(R.id.feedback_send_button).performClick();
		assertEquals("Please fill the feedback text area", TestHost.toastText());
		text.setText("More colours, please");
		feedback.findViewById(R.id.feedback_send_button).performClick();
		TestHost.waitFor(() -> "Success!".equals(TestHost.toastText()));
		assertEquals("", text.getText().toString());
	}
}
