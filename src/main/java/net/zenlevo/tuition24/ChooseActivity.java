/*
 * Chooses the first screen from saved login state, and lets a new user pick student or tutor mode.
 */
package net.zenlevo.tuition24;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.classes.User;

import com.google.gson.Gson;

public class ChooseActivity extends AppCompatActivity {

    /**
     * The saved user JSON defaults to "{}", which yields a User with default fields. The auth key
     * is copied to Global only when non-empty. Global.isLoggedIn then decides between
     * MainActivity, with isTutor set from a case-insensitive "tutor" type, and this chooser. The
     * caller is finished after the fade transition.
     */
    public static void launchNextScreen(AppCompatActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("preferences", MODE_PRIVATE);
        String authKey = preferences.getString("auth_key", "");
        String user = preferences.getString("user", "{}");

        Global.setUser(new Gson().fromJson(user, User.class));
        if (!authKey.equals("")) {
            Global.setAuthKey(authKey);
        }
        Global.isBusy = false;
        Intent intent;
        if (Global.isLoggedIn()) {
            if (Global.getCurrentUser().getType().equalsIgnoreCase("tutor")) {
                Global.isTutor = true;
            } else {
                Global.isTutor = false;
            }
            intent = new Intent(activity, MainActivity.class);
        } else {
            intent = new Intent(activity, ChooseActivity.class);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        ButterKnife.bind(this);
    }


    @OnClick(R.id.clk_student)
    void chooseStudent() {
        // Only the global tutor flag differs between the two choices; both open MainActivity and
        // close this screen.
        Global.isTutor = false;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @OnClick(R.id.clk_tutor)
    void chooseTutor() {
        Global.isTutor = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @OnClick(R.id.clk_privacy_policy)
    void onPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://learning-portal.example/privacy-policy/"));
        startActivity(browserIntent);
    }
}
