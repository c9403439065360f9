/*
 * A sign-in screen that sends an email and password to the tutor or student login endpoint, chosen
 * by Global.isTutor. On success, the returned token and the Gson-serialised user are stored both
 * in Global and in the "preferences" SharedPreferences, and then the activity finishes. On
 * failure, an error dialog offers help, new user, retry or password reset, and some error codes
 * add a field error or a verify-email prompt. The help and new-user choices finish with RESULT_OK
 * and an "extra" code for the caller. A forgot-password dialog posts a reset request and opens
 * PasswordChangeActivity when the server replies with code 0.
 */
package net.zenlevo.tuition24;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.Utills.InputUtils;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.ApiForgetPassword;
import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.ResendVerfication;
import net.zenlevo.tuition24.classes.User;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;

public class LoginActivity extends AppCompatActivity {

    /**
     * These values are put under the "extra" key of the result intent, so the calling screen can
     * tell which choice ended the login.
     */
    public static int EXTRA_HELP = 1;
    public static int EXTRA_NEW_USER = 2;
    @BindView(R.id.tUser)
    TextInputLayout mUser;
    @BindView(R.id.tPass)
    TextInputLayout mPass;
    @BindView(R.id.bLogin)
    Button mLogin;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.r_user_type)
    RadioGroup rUser;
    @BindView(R.id.clkNewUser)
    View clkNewUser;
    @BindView(R.id.txt_terms)
    TextView txtTerms;

    @BindView(R.id.terms)
    CheckBox cTerms;
    @BindView(R.id.ll_parent_terms)
    LinearLayout llParentTerms;
    private AlertDialog loginErrorDialog;
    private LoadingDialog loadingHelper;
    /**
     * Picks the tutor or student terms page from Global.isTutor when the link is clicked, not when
     * the span is built. updateDrawState keeps the link colour from super but removes the
     * underline.
     */
    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            Intent browserIntent;
            if (Global.isTutor)
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://learnwell.example/tutor-terms-and-conditions/"));
            else
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://learnwell.example/student-terms-and-conditions-student/"));
            startActivity(browserIntent);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
        }
    };
    /**
     * These dialog views are reassigned every time showForgotPasswordDialog runs, so the callback
     * always works on the most recently built dialog.
     */
    private AlertDialog forgotPasswordDialog;
    private ProgressBar progressLoader;
    private TextView txtResponse;
    private FrameLayout dialogFrame;
    private TextInputLayout emailLayout;
    private Call<ApiForgetPassword> forgotPasswordCall;
    /**
     * Only enqueued from the dialog's OK button, so forgotPasswordDialog and its views are already
     * set when either method runs.
     */
    private final Callback<ApiForgetPassword> forgotPasswordCallback = new Callback<ApiForgetPassword>() {
        @Override
        public void onFailure(Call<ApiForgetPassword> call, Throwable t) {
            Log.println(Log.ASSERT, "response_erroe", t + "");
            // The OK button blocks cancelling while a request is pending, so both outcomes turn
            // cancelling back on.
            forgotPasswordDialog.setCanceledOnTouchOutside(true);
            forgotPasswordDialog.setCancelable(true);
            emailLayout.setError("Oops, Something Wrong");
            dialogFrame.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(Call<ApiForgetPassword> call, Response<ApiForgetPassword> response) {
            Log.println(Log.ASSERT, "response", response + "");
            forgotPasswordDialog.setCanceledOnTouchOutside(true);
            forgotPasswordDialog.setCancelable(true);
            txtResponse.setVisibility(View.VISIBLE);
            progressLoader.setVisibility(View.GONE);

            // A 401 puts the server message on the email field. Other failures show it as a toast.
            // Any other status reads the body code, where 0 moves on to PasswordChangeActivity
            // with the entered email and anything else shows the body message.
            if (response.code() == 401) {
                dialogFrame.setVisibility(View.GONE);
                emailLayout.setError(ErrorParser.parseError(response).getMessage());

            } else if (!response.isSuccessful()) {
                Toast.makeText(LoginActivity.this, ErrorParser.parseError(response).getMessage(), Toast.LENGTH_LONG).show();
            } else {


                if (response.body().code == 0) {
                    loadingHelper.hide();
                    forgotPasswordDialog.dismiss();
                    PasswordChangeActivity.launch(LoginActivity.this, emailLayout.getEditText().getText().toString());
                } else {
                    txtResponse.setText(response.body().message);
                }
            }
            dialogFrame.setVisibility(View.GONE);
        }
    };
    /**
     * Both paths hide the loading dialog first, since login showed it before enqueueing.
     */
    private final Callback<ApiResult.Login> loginCallback = new Callback<ApiResult.Login>() {
        @Override
        public void onFailure(Call<ApiResult.Login> call, Throwable t) {
            loadingHelper.hide();
            showToast("Unable to connect. Please try again");
        }

        @Override
        public void onResponse(Call<ApiResult.Login> call, Response<ApiResult.Login> response) {
            loadingHelper.hide();
            if (response.isSuccessful()) {
                ApiResult.Login result = response.body();
                String authKey = result.token;
                User user = result.user;
                // The token and user are kept in memory through Global and also saved under
                // "auth_key" and "user". apply writes in the background, so finish does not wait
                // for the disk.
                Global.setAuthKey(authKey);
                Global.setUser(user);
                SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("auth_key", authKey);
                editor.putString("user", new Gson().toJson(user));
                editor.apply();
                // No result is set, so the caller receives the default cancelled result on a
                // successful login.
                finish();
            } else {
                ApiError error = ErrorParser.parseError(response);
                // The error dialog opens for every failed response before the code checks. Code -2
                // adds nothing, -1 marks the password field, and -3 shows the verify dialog when
                // the message contains "verify" in any case. For example, -3 with "Please Verify
                // your email" lowercases to text containing "verify" and opens the verify dialog.
                showLoginErrorDialog();
                if (error.getCode() == -2) {
                } else if (error.getCode() == -1) {
                    mPass.setError("Invalid Password");
                } else if (error.getCode() == -3) {
                    if (error.getMessage().toLowerCase().contains("Verify".toLowerCase())) {
                        showVerifyEmailDialog();
                    } else
                        showToast(error.getMessage());
                } else {
                    // Any exception raised while showing the server message falls back to a
                    // generic toast.
                    try {
                        showToast(error.getMessage());
                    } catch (Exception e) {
                        showToast("Unexpected Error occured. Please try again");
                    }
                }
            }
        }
    };
    private Callback<ResendVerfication> resendCallback = new Callback<ResendVerfication>() {
        @Override
        public void onFailure(Call<ResendVerfication> call, Throwable t) {
            loadingHelper.hide();
            showToast(t.getMessage() + " ");
        }

        @Override
        public void onResponse(Call<ResendVerfication> call, Response<ResendVerfication> response) {
            loadingHelper.hide();
            if (response.isSuccessful()) {
                showToast(getString(R.string.an_email_sent_verify));
            } else {
                showToast("" + ErrorParser.parseError(response).getMessage());
            }
        }
    };

    /**
     * The loading dialog shown here is hidden by loginCallback on both success and failure.
     */
    private void login(String email, String password) {
        loadingHelper.show();
        Call<ApiResult.Login> call;
        if (Global.isTutor)
            call = ApiClient.apiService.loginTutor(email, password);
        else
            call = ApiClient.apiService.loginStudent(email, password);
        call.enqueue(loginCallback);
    }

    private void resendVerification() {
        loadingHelper.show();
        // Uses whatever is in the user field at the time Resend is tapped, not the email of the
        // earlier login attempt.
        String email = mUser.getEditText().getText().toString();
        Call<ResendVerfication> call = ApiClient.apiService.resendVerification(email);
        call.enqueue(resendCallback);
    }

    /**
     * Builds a new dialog on each call. The click lambdas read loginErrorDialog when tapped, after
     * the assignment below, so they dismiss this dialog. The help and new-user choices share one
     * result intent and set their own "extra" code before finishing.
     */
    private void showLoginErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_login_error, null);

        Intent result = new Intent();

        view.findViewById(R.id.clk_help).setOnClickListener(v -> {
            loginErrorDialog.dismiss();
            result.putExtra("extra", EXTRA_HELP);
            setResult(RESULT_OK, result);
            finish();
        });

        // The new-user choice is hidden for tutors, matching onCreate, which hides clkNewUser for
        // them.
        view.findViewById(R.id.clk_new_user).setVisibility(
                Global.isTutor ? View.GONE : View.VISIBLE
        );

        view.findViewById(R.id.clk_new_user).setOnClickListener(v -> {
            loginErrorDialog.dismiss();
            result.putExtra("extra", EXTRA_NEW_USER);
            setResult(RESULT_OK, result);
            finish();
        });

        view.findViewById(R.id.clk_enter_again).setOnClickListener(v -> {
            loginErrorDialog.dismiss();
        });

        view.findViewById(R.id.clk_forgot).setOnClickListener(v -> {
            loginErrorDialog.dismiss();
            showForgotPasswordDialog();
        });

        builder.setView(view);
        loginErrorDialog = builder.create();
        loginErrorDialog.show();
    }

    private void showVerifyEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Verify your email");
        builder.setMessage("Please check your mail now and click on the verify link. If you have not received the mail, check your spam folder.");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
        });

        // Resend re-sends to the address currently typed in the user field, and its callback
        // reports the outcome as a toast.
        builder.setNegativeButton("Resend", (dialog, which) -> {
            resendVerification();
        });

        builder.setOnCancelListener(dialog -> {
            dialog.dismiss();
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Each call builds a new dialog and overwrites the shared view fields and
     * forgotPasswordDialog, which the callback depends on.
     */
    private void showForgotPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_forget_password, null);

        emailLayout = view.findViewById(R.id.email);

        emailLayout.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});

        Button btnSave = view.findViewById(R.id.btn_ok);
        dialogFrame = view.findViewById(R.id.frm_dialog);
        txtResponse = view.findViewById(R.id.txt_response);
        progressLoader = view.findViewById(R.id.pg_loader);
        // Clears the old error, then checks in order: empty input, a match against
        // Patterns.EMAIL_ADDRESS, and anything else as invalid. Only a matching address sends the
        // request, with the role string taken from Global.isTutor. Cancelling is disabled until
        // the callback answers.
        btnSave.setOnClickListener(v -> {
            String name = emailLayout.getEditText().getText().toString();
            emailLayout.setError("");

            if (name.equals(""))
                emailLayout.setError("Please Enter Email Address");
            else if (Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
                dialogFrame.setVisibility(View.VISIBLE);
                txtResponse.setVisibility(View.GONE);
                progressLoader.setVisibility(View.VISIBLE);
                forgotPasswordDialog.setCanceledOnTouchOutside(false);
                forgotPasswordDialog.setCancelable(false);
                forgotPasswordCall = ApiClient.apiService.resetPassword(name, Global.isTutor ? "Tutor" : "Student");
                forgotPasswordCall.enqueue(forgotPasswordCallback);
            } else
                emailLayout.setError("Please Enter a valid Email");
        });


        // Dismisses the dialog and cancels a request already in flight. Retrofit reports a
        // cancelled call through onFailure, which then updates the views of the dismissed dialog.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPasswordDialog.dismiss();
                try {
                    if (forgotPasswordCall != null && forgotPasswordCall.isExecuted())
                        forgotPasswordCall.cancel();
                } catch (Exception e) {
                }
            }
        });

        builder.setView(view);


        forgotPasswordDialog = builder.create();
        forgotPasswordDialog.show();
    }

    /**
     * keywords and span are paired by index and must be the same length. Each keyword is expected
     * to occur in the current text, and its span covers the first occurrence. LinkMovementMethod
     * is what lets the ClickableSpan receive taps.
     */
    public void setClickableSpans(TextView textView, String[] keywords, ClickableSpan[] span) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            ClickableSpan method = span[i];
            int i_start = textView.getText().toString().indexOf(keyword);
            spannableString.setSpan(method, i_start, i_start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @OnClick(R.id.t_forgot)
    public void forgotPass() {
        showForgotPasswordDialog();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // LoadingDialog is created before any login can start, because login and the callbacks use
        // loadingHelper directly.
        loadingHelper = new LoadingDialog(this);

        ButterKnife.bind(this);

        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolbar.setTitle(getString(R.string.label_login));
        setSupportActionBar(toolbar);

        // The text must be set before setClickableSpans, which reads the view's current text to
        // place the span.
        txtTerms.setText("I agree to Learnwell's terms and conditions");
        setClickableSpans(txtTerms, new String[]{"terms and conditions"}, new ClickableSpan[]{termsSpan});

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        mUser.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        mPass.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});

        // Tutors start with the terms box unchecked and visible, so they must tick it. Students
        // start checked with the row hidden, so onLogin's terms check always passes for them.
        if (Global.isTutor) {
            cTerms.setChecked(false);
            clkNewUser.setVisibility(View.GONE);
            llParentTerms.setVisibility(View.VISIBLE);
        } else {
            cTerms.setChecked(true);
            llParentTerms.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bGuest)
    void onGuest() {
        // Uses fixed guest credentials that differ by role and skips the terms and empty-field
        // checks in onLogin.
        if (Global.isTutor)
            login("guest@learnwell.example", "guest");
        else
            login("guest", "guest");
    }

    @OnClick(R.id.clkHelp)
    void onHelpMe() {
        Intent result = new Intent();
        result.putExtra("extra", EXTRA_HELP);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Clears the earlier errors, then checks in order: terms, username, password. The first
     * failure sets its error and stops. The email format is not checked here.
     */
    @OnClick(R.id.bLogin)
    void onLogin() {
        cTerms.setError(null);
        mUser.setError(null);
        mPass.setError(null);

        if (!cTerms.isChecked()) {
            cTerms.setError("You must agree to terms and conditions for signing up");
            return;
        }

        String user = mUser.getEditText().getText().toString();
        String pass = mPass.getEditText().getText().toString();
        if (user.equals("")) {

            mUser.setError("Please enter username");
            return;
        } else if (pass.equals("")) {

            mPass.setError("Please enter password");
            return;
        }

        login(user, pass);
    }

    @OnClick(R.id.clkNewUser)
    void onNewUser() {
        Intent result = new Intent();
        result.putExtra("extra", EXTRA_NEW_USER);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item, including the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((Global) getApplicationContext()).resetActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Global) getApplicationContext()).attachActivity(this);
    }
}
