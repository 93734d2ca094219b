/*
 * Exercises the login screen against the test server. fill() sets up a fresh LoginActivity and
 * types the given fields without submitting. The tests cover a good login and what it stores in
 * PreferenceStore, a refused password, required fields, submitting with the keyboard's Go action
 * with password saving turned off, and clearing the user field through its end drawable.
 */
package com.welnonex;

import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.saferoad.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.PreferenceStore;
import testing.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    private LoginActivity fill(String username, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.userNameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        return login;
    }

    @Test
    public void goodCredentialsSaveTheTokenAndOpenMain() {
        LoginActivity login = fill("demo", "demo123");
        login.findViewById(R.id.loginButton).performClick();
        // The login request completes asynchronously, so the test waits for the started activity
        // before reading preferences.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bearer", PreferenceStore.getInstance().getString("token_type"));
        // The server's token for user 17 begins with "token-17", and the id is stored as "17".
        assertTrue(PreferenceStore.getInstance().getString("access_token").startsWith("token-17"));
        assertEquals("17", PreferenceStore.getInstance().getString("user_id"));
        assertEquals("demo123", PreferenceStore.getInstance().getString("password"));
        // The save checkbox is left as the layout sets it, and the password is stored along with
        // save_login true.
        assertTrue(PreferenceStore.getInstance().getBoolean("save_login"));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        LoginActivity login = fill("demo", "nope");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.wrong_username_or_password), ShadowToast.getTextOfLatestToast());
        // Reads null because no activity was started after the refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRequired() {
        LoginActivity login = fill("", "demo123");
        login.findViewById(R.id.loginButton).performClick();
        // The required-field check runs at once on click, with no request and no wait.
        assertEquals("Field is required", ((EditText) login.findViewById(R.id.userNameEditText)).getError().toString());
        login = fill("demo", "");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Field is required", ((EditText) login.findViewById(R.id.passwordEditText)).getError().toString());
    }

    @Test
    public void goActionSubmitsAndUncheckedBoxKeepsNoPassword() {
        LoginActivity login = fill("demo", "demo123");
        ((CheckBox) login.findViewById(R.id.savePasswordCheckBox)).setChecked(false);
        ((EditText) login.findViewById(R.id.passwordEditText)).onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // With the box unchecked the password is stored as an empty string while the username is
        // still kept.
        assertEquals("", PreferenceStore.getInstance().getString("password"));
        assertEquals("demo", PreferenceStore.getInstance().getString("username"));
        assertTrue(!PreferenceStore.getInstance().getBoolean("save_login"));
    }

    @Test
    public void endDrawableClearsTheUserField() {
        LoginActivity login = fill("demo", "demo123");
        EditText user = login.findViewById(R.id.userNameEditText);
        // A 400 by 60 layout puts the end drawable at the right edge, so an ACTION_UP at x = 395,
        // y = 30 lands on it and clears the text.
        user.layout(0, 0, 400, 60);
        user.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 395, 30, 0));
        assertEquals("", user.getText().toString());
    }
}
