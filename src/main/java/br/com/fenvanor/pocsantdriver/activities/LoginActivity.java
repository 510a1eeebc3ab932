/*
 * Signs the driver in, or sends them straight to MainActivity when Auth already holds a user. In
 * that case onCreate returns before setContentView, so the view fields stay null. Otherwise the
 * login button reads the form and hides it behind the progress bar. It then runs the login call on
 * a background thread. Back on the main thread, it reads the outcome from Auth and either opens
 * MainActivity or puts an error on the password field.
 */
package br.com.fenvanor.pocsantdriver.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.fenvanor.pocsantdriver.R;
import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.web.login.LoginWebServiceHandler;

public class LoginActivity extends BaseActivity {

    EditText emailView;
    EditText passwordView;
    ProgressBar progressBar;
    View loginForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A user kept from an earlier sign-in skips the form entirely, because openMainActivity
        // finishes this activity at once.
        if (Auth.getUser() != null) {
            openMainActivity();
            return;
        }

        setContentView(R.layout.activity_login);

        emailView = (EditText) findViewById(R.id.login_email);
        passwordView = (EditText) findViewById(R.id.login_password);
        progressBar = (ProgressBar) findViewById(R.id.login_progress);
        loginForm = findViewById(R.id.login_form);
    }

    public void onClickLoginButton(View view) {
        final String email = emailView.getText().toString();
        final String password = passwordView.getText().toString();

        showProgress(true, progressBar, loginForm);

        // doLogin waits for the answer, so it runs off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LoginWebServiceHandler loginWebServiceHandler = new LoginWebServiceHandler();
                loginWebServiceHandler.doLogin(email, password);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The form is restored in both outcomes, so its visibility marks that the answer
                // has arrived. doInBackground returns nothing, so the result is read from
                // Auth.check().
                showProgress(false, progressBar, loginForm);

                if (Auth.check()) {
                    openMainActivity();
                } else {
                    passwordView.setError(getString(R.string.login_error));
                }
            }
        }.execute();
    }

    /**
     * finish() takes the login screen off the back stack, so Back from MainActivity does not
     * return to it.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
