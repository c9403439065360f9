package net.zenlevo.tuition24;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The app's entry point: routes to MainActivity or ChooseActivity by the saved session. */
public class Launcher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChooseActivity.launchNextScreen(this);
    }
}
