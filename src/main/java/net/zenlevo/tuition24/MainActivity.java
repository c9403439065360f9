package net.zenlevo.tuition24;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.zenlevo.tuition24.Utills.MyIPDialog;
import net.zenlevo.tuition24.account.AccountActivity;
import net.zenlevo.tuition24.channels.ChannelsActivity;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;
import net.zenlevo.tuition24.institute.InstituteActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hub. Logged out it shows the login panel (sign in, sign up); logged in it shows the main
 * panel: a tutor's classrooms, or a student's institutes, short code and search, and the account.
 * The panels are chosen again on every resume, since the login screen and the 401 paths of other
 * screens change the session behind it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * A pending selection from a short code: institute, course and classroom id, -1 for none. The
     * institute, course and classroom screens read it and reset it.
     */
    public static int[] defaultIds = {-1, -1, -1};

    private static final int REQUEST_LOGIN = 1;

    Toolbar toolbar;
    LinearLayout rlLogin;
    View rlMain;
    ImageView ivMain;
    ViewGroup loaderProgressBar;
    ImageView fb_login_button;
    LinearLayout ll_singup_parent;
    ImageView dynBackImage;
    Button bChannels;
    Button bInstitute;
    Button bShortcode;
    Button b_search;
    TextView txtServerDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        Picasso.get().load(Global.getAdUri()).into(dynBackImage);
        // The server in use is shown here; tapping it opens the server choice.
        txtServerDisplay.setOnClickListener(v -> showServerDialog());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Global) getApplicationContext()).attachActivity(this);
        showPanels();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((Global) getApplicationContext()).resetActivity();
    }

    /**
     * Sign-up is for students only, as on the login screen; classrooms of their own are for tutors,
     * institutes, short codes and search for students.
     */
    private void showPanels() {
        boolean loggedIn = Global.isLoggedIn();
        rlLogin.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        rlMain.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        ll_singup_parent.setVisibility(Global.isTutor ? View.GONE : View.VISIBLE);
        bChannels.setVisibility(Global.isTutor ? View.VISIBLE : View.GONE);
        bInstitute.setVisibility(Global.isTutor ? View.GONE : View.VISIBLE);
        bShortcode.setVisibility(Global.isTutor ? View.GONE : View.VISIBLE);
        b_search.setVisibility(Global.isTutor ? View.GONE : View.VISIBLE);
        loaderProgressBar.setVisibility(View.GONE);
        txtServerDisplay.setText(Global.serverUrl);
    }

    private void showServerDialog() {
        new MyIPDialog(this, dialog -> {
            // The Retrofit service keeps the base URL it was built with, so it is built again.
            ApiClient.rebuildApiService();
            txtServerDisplay.setText(Global.serverUrl);
            dialog.dismiss();
        }).show();
    }

    void signIn() {
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
    }

    /**
     * The login screen answers RESULT_OK only for its help and new-user choices.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_LOGIN || resultCode != RESULT_OK || data == null) return;
        int extra = data.getIntExtra("extra", 0);
        if (extra == LoginActivity.EXTRA_HELP) {
            WebViewActivity.start(this);
        } else if (extra == LoginActivity.EXTRA_NEW_USER) {
            signUp();
        }
    }

    void signUp() {
        startActivity(new Intent(this, UpdateActivity.class));
    }

    void loadInstitue() {
        loaderProgressBar.setVisibility(View.VISIBLE);
        ApiClient.apiService.getInstitutes(Global.getCurrentUser().id).enqueue(new Callback<List<Institute>>() {
            @Override
            public void onResponse(Call<List<Institute>> call, Response<List<Institute>> response) {
                loaderProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    InstituteActivity.launch(MainActivity.this, response.body());
                } else {
                    onError(response);
                }
            }

            @Override
            public void onFailure(Call<List<Institute>> call, Throwable t) {
                loaderProgressBar.setVisibility(View.GONE);
                showError("Unable to connect. Please try again");
            }
        });
    }

    void loadChannels() {
        loaderProgressBar.setVisibility(View.VISIBLE);
        ApiClient.apiService.getTutorChannels().enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                loaderProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Intent intent = new Intent(MainActivity.this, ChannelsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("channels", new ArrayList<>(response.body()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    onError(response);
                }
            }

            @Override
            public void onFailure(Call<List<Channel>> call, Throwable t) {
                loaderProgressBar.setVisibility(View.GONE);
                showError("Unable to connect. Please try again");
            }
        });
    }

    /**
     * The ids go to defaultIds; confirming goes on to the institutes, which open the selection.
     */
    void loadShortCode() {
        ShortCodeFragmentDialog dialog = new ShortCodeFragmentDialog();
        dialog.setListener(this::loadInstitue);
        dialog.show(getSupportFragmentManager(), ShortCodeFragmentDialog.TAG);
    }

    void onSearch() {
        SearchActivity.start(this);
    }

    void loadAccount() {
        startActivity(new Intent(this, AccountActivity.class));
    }

    /**
     * 401 means the session is gone: it is dropped here and from the preferences, and the login
     * panel comes back. Code -3 carries a message for the user.
     */
    private void onError(Response<?> response) {
        if (response.code() == 401) {
            getSharedPreferences("preferences", MODE_PRIVATE).edit().remove("auth_key").remove("user").apply();
            Global.clearSession();
            showError("Please login");
            showPanels();
        } else {
            ApiError error = ErrorParser.parseError(response);
            if (error.getCode() == -3) {
                showError(error.getMessage());
            } else {
                showError("Unexpected Error. Please try again");
            }
        }
    }

    private void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
