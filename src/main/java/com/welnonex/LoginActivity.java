/*
 * Lets the user sign in with a username and password and, on success, opens MainActivity. onCreate
 * binds the views before setListeners runs, because setListeners uses the bound fields.
 * attemptLogin checks that both fields are filled, saves the credentials to PreferenceStore, then
 * calls login, which sends the trimmed values to ApiClient.login. Its callback either saves the
 * returned session values and leaves the screen, or shows a toast based on the response code. The
 * activity keeps itself in a static field as the context for dialogs and toasts, and it wipes the
 * app cache directory on pause, stop and destroy.
 */
package com.welnonex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.models.LoginResponse;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.ToastUtils;
import com.views.ButtonBold;
import com.views.TextViewRegular;
import com.views.LoadingDialog;

import app.data.ApiClient;
import app.data.PreferenceStore;
import app.data.ResponseCallback;

import java.io.File;

public class LoginActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onCreate; used as the context by the login callbacks, the loading dialog and
     * hideKeyboard.
     */
    private static AppCompatActivity activity;
    private AppCompatEditText userNameEditText, passwordEditText;
    private ButtonBold loginButton;
    private TextViewRegular forgetPasswordTextView;
    private AppCompatCheckBox savePasswordCheckBox;


    /**
     * Empties and removes the app cache directory through deleteRecursive; any exception is
     * printed and swallowed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a directory that still has entries;
     * the first failed child stops the walk and returns false, leaving the rest in place. For
     * example, with cache/a.txt and cache/sub/b.txt it deletes a.txt, then b.txt, then sub, then
     * cache. A null path, or one that is neither a file nor a directory, returns false.
     */
    public static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            String[] children;
            int count = (children = file.list()).length;
            for (int i = 0; i < count; i++) {
                String s = children[i];
                if (deleteRecursive(new File(file, s))) continue;
                return false;
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    private void login() {
        // The dialog is shown before the asynchronous request, and both callback branches dismiss
        // it. Inputs are trimmed here, so "  bob " is sent as "bob".
        LoadingDialog.show(activity);
        String username = userNameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        ApiClient.login(username, password, new ResponseCallback() {
            @Override
            public void onSuccess(int responseCode, Object responseBody) {
                LoadingDialog.dismiss();
                LoginResponse response = (LoginResponse) (responseBody);
                // Saves the token type, access token and user id from the response under the names
                // given as the second argument.
                PreferenceStore.getInstance().putString(response.getTokenType(), "token_type");
                PreferenceStore.getInstance().putString(response.getAccessToken(), "access_token");
                PreferenceStore.getInstance().putString(response.getUserId(), "user_id");
                startActivity(new Intent(activity, MainActivity.class));
                // Finishing removes this screen from the back stack, so pressing back in
                // MainActivity does not return to the login form.
                finish();
            }

            @Override
            public void onFailure(int responseCode, String message) {
                LoadingDialog.dismiss();
                // Code 400 is shown as wrong credentials; every other failure code gets the
                // generic message.
                if (responseCode == 400)
                    ToastUtils.showMessage(LoginActivity.activity, getString(R.string.wrong_username_or_password));
                else
                    ToastUtils.showMessage(LoginActivity.activity, getString(R.string.something_went_worng));
            }
        });
    }

    private void setListeners() {
        loginButton.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
        passwordEditText.setOnEditorActionListener(this);
        savePasswordCheckBox.setOnCheckedChangeListener(this);
        // The listener always returns false, so the field still gets its normal focus and cursor
        // handling after a tap.
        userNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the field when the drawable at its end is tapped
                if (event.getAction() != MotionEvent.ACTION_UP || LoginActivity.this.userNameEditText.getCompoundDrawables()[2] == null)
                    return false;
                // getX is measured from the view's left edge, and right minus left is the view
                // width, so the test matches taps on the last drawable-width pixels. With a 600 px
                // field and a 48 px drawable, any x ≥ 552 clears the text.
                if (event.getX() >= (float) (LoginActivity.this.userNameEditText.getRight()
                        - LoginActivity.this.userNameEditText.getLeft() - LoginActivity.this
                        .userNameEditText.getCompoundDrawables()[2].getBounds().width())) {
                    LoginActivity.this.userNameEditText.setText("");
                }
                return false;
            }
        });

    }

    private void bindViews() {
        this.userNameEditText = (AppCompatEditText) findViewById(R.id.userNameEditText);
        this.passwordEditText = (AppCompatEditText) findViewById(R.id.passwordEditText);
        this.loginButton = (ButtonBold) findViewById(R.id.loginButton);
        this.forgetPasswordTextView = (TextViewRegular) findViewById(R.id.forgetPasswordTextView);
        this.savePasswordCheckBox = (AppCompatCheckBox) findViewById(R.id.savePasswordCheckBox);
        // The box starts ticked each time the screen is created, so the password is stored unless
        // the user unticks it.
        this.savePasswordCheckBox.setChecked(true);

    }

    /**
     * This runs before the server answers, so the values are stored even if login then fails, and
     * they are stored untrimmed. When unticked, an empty password is stored. The save_login flag
     * follows the checkbox, and SplashActivity reads it to decide on auto-login.
     */
    private void saveCredentials() {
        PreferenceStore.getInstance().putString(userNameEditText.getText().toString(), "username");
        if (savePasswordCheckBox.isChecked()) {
            PreferenceStore.getInstance().putString(passwordEditText.getText().toString(), "password");
        } else {
            PreferenceStore.getInstance().putString("", "password");
        }
        PreferenceStore.getInstance().putBoolean(savePasswordCheckBox.isChecked(), "save_login");
    }

    private void attemptLogin() {
        // Checks the untrimmed text, so a field holding only spaces passes here. Checks stop at
        // the first empty field, so only one error shows at a time.
        if (userNameEditText.getText().toString().isEmpty()) {
            userNameEditText.setError(this.getString(R.string.filed_is_required));
            return;
        }
        if (passwordEditText.getText().toString().isEmpty()) {
            passwordEditText.setError(this.getString(R.string.filed_is_required));
            return;
        }
        saveCredentials();
        login();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The login button click takes the same validation path as the keyboard's GO action.
        if (viewId == R.id.loginButton) {
            attemptLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Full screen without a title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other IME actions return false so the editor handles them as usual; GO starts the login
        // and then hides the keyboard.
        if (actionId != EditorInfo.IME_ACTION_GO) {
            return false;
        }
        attemptLogin();
        AppUtils2.hideKeyboard(activity);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The cache is cleared on each of pause, stop and destroy, so leaving the screen at
            // any point wipes it.
            clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
