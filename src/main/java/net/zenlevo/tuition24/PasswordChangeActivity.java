/*
 * Completes a password reset: the user types the one-time code sent to an e-mail address and a new
 * password twice. launch starts the screen with the e-mail as an extra, and onCreate binds the
 * views before initViews reads them. onSubmit checks the form locally, shows the loader and sends
 * the e-mail, role, code and password through verifyPasswordReset. apiCallback hides the loader
 * and reports the result, closing the screen only on success.
 */
package net.zenlevo.tuition24;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import net.zenlevo.tuition24.Utills.InputUtils;
import net.zenlevo.tuition24.classes.ApiChangePassword;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;
import net.zenlevo.tuition24.views.PinEntryView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordChangeActivity extends AppCompatActivity {

    /**
     * Intent extra key; launch writes it, and both initViews and onSubmit read it back from the
     * same intent.
     */
    private static String EXTRA_EMAIL="email";

    @BindView(R.id.pin_entry_simple)
    PinEntryView pinEntryView;

    @BindView(R.id.txt_msgotp)
    TextView txtMsgOtp;

    @BindView(R.id.new_password)
    TextInputLayout newPassword;

    @BindView(R.id.confirm_password)
    TextInputLayout confirmPassword;

    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Created in initViews, shown just before the request is sent and hidden on every callback
     * path.
     */
    private LoadingDialog loader;

    private void initViews()
    {
        loader=new LoadingDialog(this);
        // The hint holds the message format; the e-mail is filled in
        String messageFormat = txtMsgOtp.getHint().toString();
        // If the extra is missing, getStringExtra returns null and the format argument is null.
        txtMsgOtp.setText(String.format(messageFormat, getIntent().getStringExtra(EXTRA_EMAIL)));

        //Filters for not adding spaces in EditText
        newPassword.getEditText()
                .setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        confirmPassword.getEditText()
                .setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
    }

    /**
     * Entry point that puts the e-mail extra on the intent; starting the activity without it
     * leaves that extra null.
     */
    public static void launch(Context context, String email)
    {
        Intent intent=new Intent(context, PasswordChangeActivity.class);
        intent.putExtra(EXTRA_EMAIL,email);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        // Binding must come before initViews, which reads txtMsgOtp and the two password layouts.
        ButterKnife.bind(this);
        initViews();
    }

    @OnClick(R.id.btn_submit) public void onSubmit(View view)
    {

        // Earlier errors are cleared first, so only the field that fails this attempt shows a
        // message.
        newPassword.setError(null);
        confirmPassword.setError(null);

        // The code must fill every digit slot; with six digits, for example, "1234" is rejected
        // and nothing is sent.
        if(TextUtils.isEmpty(pinEntryView.getText()) || pinEntryView.getText().length()!=pinEntryView.getDigits())
        {
            Toast.makeText(this, "Please, Enter OTP code", Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(newPassword.getEditText().getText())){
            newPassword.setError("Set Password");
            return;
        }

        // The two entries are compared as exact strings; an empty confirmation or any difference
        // puts the error on the confirm field.
        if(TextUtils.isEmpty(confirmPassword.getEditText().getText())
            || !newPassword.getEditText().getText().toString().equals(confirmPassword.getEditText().getText().toString()))
        {
            confirmPassword.setError("Passwords do not match");
            return;
        }
        loader.show();
        // The role chosen on the role screen is sent along with the e-mail, OTP and new password;
        // a user who forgot the password has no user in Global.
        ApiClient.apiService.verifyPasswordReset(getIntent().getStringExtra(EXTRA_EMAIL),
                Global.isTutor ? "tutor" : "student",
                pinEntryView.getText().toString(),
                newPassword.getEditText().getText().toString()).enqueue(apiCallback);
    }

    /**
     * Retrofit on Android runs these callbacks on the main thread, so they can show toasts and
     * finish the activity directly.
     */
    private final Callback<ApiChangePassword> apiCallback =new Callback<ApiChangePassword>() {
        @Override
        public void onResponse(Call<ApiChangePassword> call, Response<ApiChangePassword> response) {
            loader.hide();

            // 400 and 404 responses are reported from the error body; all other codes go on to the
            // body check.
            if(response.code()==400 || response.code()==404){
                Toast.makeText(PasswordChangeActivity.this, ErrorParser.parseError(response).getMessage(), Toast.LENGTH_LONG).show();
            }else {
                // Success needs a parsed body whose code is 0; a 200 response with code 1, for
                // example, shows the parsed error and keeps the form open.
                if (response.body() != null && response.body().code==0){
                    Toast.makeText(PasswordChangeActivity.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(PasswordChangeActivity.this, ErrorParser.parseError(response).getMessage(), Toast.LENGTH_LONG).show();
                }
                loader.hide();
            }

        }

        @Override
        public void onFailure(Call<ApiChangePassword> call, Throwable t) {
            // A network failure hides the loader and says so; the form stays open for another submit.
            loader.hide();
            Toast.makeText(PasswordChangeActivity.this, "Unable to connect. Please try again", Toast.LENGTH_LONG).show();
        }
    };
}
