package net.zenlevo.tuition24;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.zenlevo.tuition24.Utills.InputUtils;
import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.Contact;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.content.ContextCompat;

/**
 * Profile form with a username availability check, optional contact reading and a terms link.
 * signup() may pause for the contacts permission and run again after the result.
 */
public class UpdateActivity extends AppCompatActivity {
    @BindView(R.id.contact_info)
    CheckBox cContact;
    @BindView(R.id.terms)
    CheckBox cTerms;
    @BindView(R.id.txt_terms)
    TextView txtTerms;
    @BindView(R.id.email)
    TextInputLayout tEmail;
    @BindView(R.id.phone)
    TextInputLayout tPhone;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.username)
    TextInputLayout tUser;
    @BindView(R.id.password1)
    TextInputLayout tPass1;
    @BindView(R.id.password2)
    TextInputLayout tPass2;
    @BindView(R.id.name)
    TextInputLayout tName;
    private SharedPreferences prefs;

    private Timer timer = new Timer();
    LoadingDialog progress;

    private Drawable getProgressDrawable() {
        Drawable d = getResources().getDrawable(R.drawable.ic_progress_24dp);
        // setError(CharSequence, Drawable) needs the icon's bounds set already, so each icon is
        // sized to its intrinsic width and height.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    /**
     * Request code 12 must match onRequestPermissionsResult, which reruns signup() on grant.
     */
    private void requestContactsPermission() {
        prefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS}, 12);
        } else {
            // With no rationale to show and the flag already set, the permission was asked for
            // before, so the user is sent to the app settings.
            if (prefs.getBoolean(Manifest.permission.READ_CONTACTS, false)) {
                // Permission was asked for before: send the user to the app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(this, "Please, \n set permission for \n \"Contact\" \n ", Toast.LENGTH_LONG).show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS}, 12);

            }
        }
        // The flag is set on every call, so only the first call without a rationale requests
        // directly; later ones open settings.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Manifest.permission.READ_CONTACTS, true);
        editor.commit();

    }

    private Drawable getUnverifiedDrawable() {
        Drawable d = getResources().getDrawable(R.drawable.ic_unverfied_24dp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    private Drawable getDoneDrawable() {
        Drawable d = getResources().getDrawable(R.drawable.ic_done_24dp);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
    }

    private List<Contact> readContacts() {
        List<Contact> contacts = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns null, not an empty list, to tell signup() to stop and wait for the
            // permission result.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestContactsPermission();
                return null;
            }
        }
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        // Returns an empty list when the provider gives no cursor.
        if (phones == null) {
            return contacts;
        }
        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNR = phones.getString(phones.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER));
            contacts.add(new Contact(name, phoneNR));
            Log.i("got contact", name + phoneNR);
        }
        phones.close();
        return contacts;
    }

    @OnClick(R.id.signup)
    public void signup() {
        // Errors are cleared first. The checks stop at the first failure, so only one message
        // shows at a time.
        tName.setError("");
        tEmail.setError("");
        tPhone.setError("");
        tUser.setError("");
        tPass1.setError("");
        tPass2.setError("");

        String fullName = tName.getEditText().getText().toString();
        String email = tEmail.getEditText().getText().toString();
        String phoneStr = tPhone.getEditText().getText().toString();
        String username = tUser.getEditText().getText().toString();
        String password1 = tPass1.getEditText().getText().toString();
        String password2 = tPass2.getEditText().getText().toString();

        long phone = 0;
        try {
            phone = Long.parseLong(phoneStr);
        } catch (NumberFormatException ignored) {

        }

        if (fullName.equals("")) {
            tName.setError("Please Enter Name");
        } else if (!email.equals("") && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tEmail.setError("Please Enter a valid Email or Leave Blank");
        } else if (!cTerms.isChecked()) {
            cTerms.setError("You must agree to terms and conditions for signing up");
        } else {
            List<Contact> contacts;
            progress.show();
            if (cContact.isChecked()) {
                contacts = readContacts();
                // Permission is not granted yet, so progress is hidden. signup() runs again from
                // onRequestPermissionsResult once it is granted.
                if (contacts == null) {
                    progress.hide();
                    return;
                }
            } else {
                contacts = new ArrayList<>();
            }
            timer.purge();
            ApiClient.apiService.signUpStudent(fullName, email, username, phone, password1, contacts)
                    .enqueue(signupCallback);
        }
    }

    /**
     * The spinner shown by signup() closes on every outcome. A registered user goes back to log in.
     */
    private final Callback<ApiResult> signupCallback = new Callback<ApiResult>() {
        @Override
        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
            progress.hide();
            if (response.isSuccessful()) {
                showToast(response.body().message);
                finish();
            } else {
                showToast(ErrorParser.parseError(response).getMessage());
            }
        }

        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            progress.hide();
            showToast("Unable to connect. Please try again");
        }
    };

    private final Callback<Void> usernameCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // A successful reply means the name is taken; any other status is read as available.
            if (response.isSuccessful()) {
                tUser.getEditText().setError("Username is not avilable", getUnverifiedDrawable());
            } else {
                tUser.getEditText().setError("Username is avilable", getDoneDrawable());
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            showToast("Unable to connect. Please try again");
        }
    };

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ButterKnife.bind(this);
        toolbar.setTitle("Update");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setFilters replaces any filters the layout set, leaving only the no-space filter.
        tEmail.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        tPhone.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        tUser.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        tPass1.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        tPass2.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});

        progress = new LoadingDialog(UpdateActivity.this);
        String str = "I agree to Acme Tutors' terms and conditions";
        txtTerms.setText(str);
        // The phrase must occur in str, or its span has no valid range.
        setClickableSpans(txtTerms, new String[]{"terms and conditions"}, new ClickableSpan[]{termsSpan});
        tUser.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the error shown on the field.
                tUser.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // restart the delay so the username is only checked once typing pauses
                timer.cancel();
                // A cancelled Timer cannot schedule again, so a new one is made on each edit.
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs off the main thread, so the views are touched
                                // inside runOnUiThread. The server check runs only when sanitize()
                                // returns empty text; otherwise that text is set as the error.
                                runOnUiThread(!TextUtils.isEmpty(InputUtils.sanitize(tUser.getEditText().getText().toString()))
                                        ? () -> tUser.setError(InputUtils.sanitize(tUser.getEditText().getText().toString()))
                                        : new Runnable() {
                                    @Override
                                    public void run() {
                                        tUser.getEditText().setError("Cheking", getProgressDrawable());
                                        // s is the live Editable, so the name sent is the text at
                                        // check time, one second after the last edit.
                                        ApiClient.apiService.lookupStudent(s.toString())
                                                .enqueue(usernameCallback);
                                    }
                                });
                            }
                        },
                        1000
                );
            }
        });
    }

    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            Intent browserIntent;
            // The terms page shown depends on whether the user is a tutor.
            if (Global.isTutor) {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tutoring-app.example/tutor-terms-and-conditions/"));
            } else {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tutoring-app.example/student-terms-and-conditions-student/"));
            }
            startActivity(browserIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link's styling but drops the default underline.
            ds.setUnderlineText(false);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 12:
                // An empty result array, which comes when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    signup();
                } else {
                    cContact.setError("If you dont want permission for contacts, remove check");
                }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.purge();
        ((Global) getApplicationContext()).resetActivity();
    }

    @Override
    protected void onResume() {
        // attachActivity here and resetActivity in onPause keep Global pointing at this activity
        // only while it is in the foreground.
        super.onResume();
        ((Global) getApplicationContext()).attachActivity(this);
    }

    public void setClickableSpans(TextView textView, String[] phrases, ClickableSpan[] spans) {

        SpannableString string = new SpannableString(textView.getText());
        // phrases and spans are paired by index, so spans needs at least as many entries as phrases.
        for (int i = 0; i < phrases.length; i++) {
            ClickableSpan clickableSpan = spans[i];
            String phrase = phrases[i];

            // Only the first occurrence is linked. A phrase missing from the text gives -1 and an
            // invalid span range.
            int startIndexOfLink = textView.getText().toString().indexOf(phrase);

            string.setSpan(clickableSpan, startIndexOfLink,
                    startIndexOfLink + phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what passes taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(string, TextView.BufferType.SPANNABLE);
    }
}
