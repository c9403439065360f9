/*
 * Lists a course's classrooms (channels) in a tabbed pager and answers the callbacks of each tab's
 * ChannelFragment: opening lessons, joining, showing details in a bottom sheet, settings, tokens,
 * lesson pickers and sharing. The channel list, course and institute arrive in the launching
 * intent's extras, and a refresh fetches the list again and relaunches this screen with the new
 * one. Retrofit calls through ApiClient show the shared LoadingDialog and hide it in their
 * callbacks, and on a 401 they clear the stored preferences and the session. Tutors get a single
 * tab, a navigation drawer and a storage permission check. Students get two tabs and a locked
 * drawer. Shortly after creation, a delayed runnable applies a channel preselected through
 * MainActivity.defaultIds.
 */
package net.zenlevo.tuition24.channels;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zenlevo.tuition24.AlbumActivity;
import net.zenlevo.tuition24.AllTokenActivity;
import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.MainActivity;
import net.zenlevo.tuition24.SubScriberManageActivity;
import net.zenlevo.tuition24.Utills.AppUtils;
import net.zenlevo.tuition24.Utills.InputUtils;
import net.zenlevo.tuition24.WebViewActivity;
import net.zenlevo.tuition24.account.AccountActivity;
import net.zenlevo.tuition24.admin.ChannelSettingsActivity;
import net.zenlevo.tuition24.classes.AboutPage;
import net.zenlevo.tuition24.classes.ApiChangePassword;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.classes.Join;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.MyAdvancedWebView;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;
import net.zenlevo.tuition24.lesson.SelectLessonFragment;
import net.zenlevo.tuition24.lesson.StudentLRActivity;
import net.zenlevo.tuition24.lesson.TutorLRActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelsActivity extends AppCompatActivity implements ChannelFragment.ChannelFragmentListener, SelectLessonFragment.LessonSelectionListener, ChannelSplashFragmentDialog.DismissListener {
    /**
     * Every channel from the intent extras, with null entries removed in onCreate. refreshChannels
     * replaces its contents just before relaunching.
     */
    ArrayList<Channel> channels;
    /**
     * Subset of channels whose isMychannel() is true, built once in onCreate. Tab pages that show
     * "My Classrooms" read this list.
     */
    ArrayList<Channel> myChannels;
    /**
     * Shown before each list, about-page and join request, and hidden again in both branches of
     * their callbacks.
     */
    LoadingDialog loadingHelper;
    TextView navName;
    TextView navEmail;
    TextView navUniqueId;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.container)
    ViewPager viewPager;
    /**
     * Starts hidden. showChannelDetails expands it, back hides it, and the Class button collapses
     * it while it still has its ButterKnife handler.
     */
    BottomSheetBehavior bottomSheet;
    @BindView(R.id.webview)
    MyAdvancedWebView webView;
    @BindView(R.id.img_header)
    ImageView imgHeader;
    @BindView(R.id.img_footer)
    ImageView imgFooter;
    @BindView(R.id.detailed_img)
    ImageView detailedImg;
    @BindView(R.id.institute)
    TextView txtinstitute;
    @BindView(R.id.bottom_sheet)
    ViewGroup layoutBottomSheet;
    @BindView(R.id.scrollview)
    ScrollView scrollView;
    @BindView(R.id.joincourse)
    Button joinCourse;
    @BindView(R.id.courses)
    Button btnCourses;
    private ChannelPagerAdapter pagerAdapter;
    private Courses course;
    private Institute institute;
    private Toast toast;
    private Channel selectedChannel;
    /**
     * Request handles are kept in fields. Only the password call is ever cancelled, from the
     * dialog's close button.
     */
    private Call<AboutPage> aboutCall;
    private Call<Join> joinCall;
    private Call<ApiChangePassword> changePasswordCall;
    /**
     * Views of the password dialog. They are reassigned each time the dialog is built, so the
     * shared callback always writes to the most recently built dialog.
     */
    private TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private ProgressBar dialogLoader;
    private AlertDialog passwordDialog;
    private TextView responseText;
    private FrameLayout dialogFrame;
    private SharedPreferences permissionPrefs;
    private AlertDialog alertDialog;
    /**
     * Most recently shown lesson picker. onLessonSelected removes it through its own fragment
     * manager.
     */
    SelectLessonFragment lessonFragment;
    /**
     * Created with the activity on the main thread, so posted runnables run there. onPostCreate
     * and onDestroy clear its queue.
     */
    private Handler handler = new Handler();
    /**
     * Action to run when the channel splash dialog reports dismissal. Each showSplashThen call
     * replaces it.
     */
    private Runnable pendingAction;

    /**
     * Shared by every password change request. It makes the dialog cancelable again, which the
     * submit handler turned off while the request was in flight.
     */
    private final Callback<ApiChangePassword> changePasswordCallback = new Callback<ApiChangePassword>() {
        @Override
        public void onFailure(Call<ApiChangePassword> call, Throwable t) {
            Log.println(Log.ASSERT, "response_erroe", t + "");
            passwordDialog.setCanceledOnTouchOutside(true);
            passwordDialog.setCancelable(true);
            // On failure, hiding the overlay frame gives the form back to the user, and no
            // response text is shown.
            dialogFrame.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(Call<ApiChangePassword> call, Response<ApiChangePassword> response) {
            Log.println(Log.ASSERT, "response", response + "");
            passwordDialog.setCanceledOnTouchOutside(true);
            passwordDialog.setCancelable(true);
            responseText.setVisibility(View.VISIBLE);
            dialogLoader.setVisibility(View.GONE);
            // Retrofit gives a null body for non-2xx responses, so the message is read from the
            // error body through ErrorParser instead.
            if (response.body() == null) {
                responseText.setText(ErrorParser.parseError(response).getMessage());
            } else {
                // A code of 0 in the body means success. Any other code shows the server's own
                // message in the dialog.
                responseText.setText(response.body().code == 0 ? "Password Changed Successfully" : response.body().message);
                loadingHelper.hide();
            }
        }
    };

    /**
     * Posted with a 1500 ms delay from onPostCreate, which gives the pager time to attach its
     * first fragment before the search text is set.
     */
    private Runnable selectChannelRunnable = new Runnable() {
        @Override
        public void run() {
            applySelectedChannel();
        }
    };

    /**
     * Applies at most one preselected channel. When MainActivity.defaultIds[2] holds an id, the
     * matching channel's name goes into the visible page's search box. Example: defaultIds[2] = 15
     * and a channel with id 15 named "Maths" gives the search text "Maths". If no channel matches,
     * the ids stay as they were.
     */
    private void applySelectedChannel() {
        if (MainActivity.defaultIds[2] > -1) {
            for (Channel channel : channels) {
                if (channel.id == MainActivity.defaultIds[2]) {
                    try {
                        // FragmentPagerAdapter tags its fragments "android:switcher:<pager
                        // id>:<position>", so this finds the fragment of the current tab. Any
                        // exception from the lookup or the cast is ignored.
                        Fragment visibleFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + viewPager.getCurrentItem());
                        if (visibleFragment != null) {
                            ((ChannelFragment) visibleFragment).setSearchText(channel.name);
                        }
                    } catch (Exception e) {
                    }
                    // All three slots are reset to -1 so the preselection applies only once, even
                    // if the runnable is posted again.
                    MainActivity.defaultIds[0] = -1;
                    MainActivity.defaultIds[1] = -1;
                    MainActivity.defaultIds[2] = -1;
                    break;
                }
            }
        }
    }

    /**
     * Index 0 is read and index 1 is write access. Index 0 is also the key in the permissionStatus
     * preferences that records that a request was made earlier.
     */
    private final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only tutors on API 23 or newer are checked; everyone else goes straight to
     * onPermissionsGranted. If either permission is missing, the rationale flag and the stored
     * "asked before" flag choose among three routes: a rationale dialog that asks again with code
     * 100, a settings dialog (code 101), or a direct request. Cancel in either dialog finishes the
     * activity.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Global.isTutor) {


            // Holds one boolean under storagePermissions[0], recording that this check has run
            // before while permissions were missing.
            permissionPrefs = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
            if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, storagePermissions[1]) != PackageManager.PERMISSION_GRANTED) {

                // The platform returns true here when the user denied the request earlier without
                // blocking further prompts, so explaining and asking again can still succeed.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[0]) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[1])) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("App needs multiple permissions");
                    builder.setMessage("This app needs Storage permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            ActivityCompat.requestPermissions(ChannelsActivity.this, storagePermissions, 100);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });

                    Dialog dialog = builder.create();

                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                } else {
                    // No rationale, and the flag is set from an earlier run. The system will no
                    // longer show its prompt, so the only way left is the app's settings page.
                    if (permissionPrefs.getBoolean(storagePermissions[0], false)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("App needs multiple permissions");
                        builder.setMessage("This app needs Storage permissions.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Makes onPostResume rerun this check when the user comes back.
                                // Nothing in this class sets it back to false, so every later
                                // onPostResume checks again.
                                returnedFromSettings = true;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Request code 101 is handled in onActivityResult, which looks
                                // only at the read permission.
                                startActivityForResult(intent, 101);
                                Toast.makeText(getBaseContext(), "Go to Permissions to Grant  Storage", Toast.LENGTH_LONG).show();

                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });

                        Dialog dialog = builder.create();

                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        ActivityCompat.requestPermissions(this, storagePermissions, 100);
                    }
                }

                // Written after whichever route ran, before the user answers. Example: on the
                // first run the flag is false and there is no rationale, so a direct request is
                // made. If the user then blocks the prompt, the next check finds the flag true and
                // goes to the settings dialog.
                SharedPreferences.Editor editor = permissionPrefs.edit();

                editor.putBoolean(storagePermissions[0], true);

                // commit() writes synchronously, so the flag is on disk before the user can
                // answer.
                editor.commit();

            } else
                onPermissionsGranted();
        } else {
            onPermissionsGranted();
        }
    }

    /**
     * Handles code 100 from every request made in this class. All results must be granted, and an
     * empty result array, as when the request is interrupted, counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Starts true only when there are results. Example: [GRANTED, DENIED] turns it
                // false at the second entry and the loop stops.
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    onPermissionsGranted();
                } else {
                    // A rationale means the user can still be asked, so the dialog asks again.
                    // Otherwise the check reruns, and because the preference flag is already set,
                    // it offers the settings route.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, storagePermissions[1])) {


                        Toast.makeText(this, "Permissions Required", Toast.LENGTH_LONG).show();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("App needs multiple permissions");
                        builder.setMessage("This app needs Storage permissions.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                ActivityCompat.requestPermissions(ChannelsActivity.this, storagePermissions, 100);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });

                        Dialog dialog = builder.create();

                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    } else {
                        checkStoragePermission();
                    }
                }
                break;
        }
    }

    private void onPermissionsGranted() {

    }

    /**
     * Clears the web view and the three images first, so another channel's page does not show
     * while the new request is loading. The result arrives in aboutCallback.
     */
    private void loadAboutPage(int channelId) {
        webView.loadData("", "text/html; charset=UTF-8", null);
        imgHeader.setImageDrawable(null);
        imgFooter.setImageDrawable(null);
        detailedImg.setImageDrawable(null);
        aboutCall = ApiClient.apiService.getClassroomWebpage(channelId);
        loadingHelper.show();
        aboutCall.enqueue(aboutCallback);
    }

    /**
     * Set when the user is sent to the app settings page, and read in onPostResume.
     */
    private boolean returnedFromSettings = false;

    /**
     * Keeps at most one access dialog open by dismissing the previous one first. The Ok button
     * dismisses through the field, which by then points at this dialog.
     */
    private void showAccessDialog(String message) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> alertDialog.dismiss());

        alertDialog = builder.create();

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);


        alertDialog.show();
    }

    /**
     * Cancels the previous toast, so quick successive messages replace each other instead of
     * queuing.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The action runs only after the splash dialog calls back through onDismissed. A second call
     * before dismissal replaces the first action.
     */
    private void showSplashThen(Channel channel, Runnable afterDismiss) {
        this.pendingAction = afterDismiss;
        ChannelSplashFragmentDialog.newInstance(channel)
                .show(getSupportFragmentManager(), ChannelSplashFragmentDialog.TAG);
    }

    /**
     * Builds a new password dialog on each call and stores its views in fields that the shared
     * changePasswordCallback uses. Submitting validates locally, then locks the dialog and sends
     * the request.
     */
    private void showChangePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_change_password, null);
        oldPasswordLayout = (TextInputLayout) dialogLayout.findViewById(R.id.old_password);
        newPasswordLayout = (TextInputLayout) dialogLayout.findViewById(R.id.new_password);
        confirmPasswordLayout = (TextInputLayout) dialogLayout.findViewById(R.id.confirm_password);
        // Each field rejects spaces as they are typed, so the checks below never see them.
        oldPasswordLayout.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        newPasswordLayout.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        confirmPasswordLayout.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        Button submitButton = (Button) dialogLayout.findViewById(R.id.btn_ok);
        dialogFrame = (FrameLayout) dialogLayout.findViewById(R.id.frm_dialog);
        responseText = (TextView) dialogLayout.findViewById(R.id.txt_response);
        dialogLoader = (ProgressBar) dialogLayout.findViewById(R.id.pg_loader);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = oldPasswordLayout.getEditText().getText().toString();
                String newPassword = newPasswordLayout.getEditText().getText().toString();
                String confirmPassword = confirmPasswordLayout.getEditText().getText().toString();

                // Checks stop at the first failure, and only that field gets an error. Example:
                // old "a", new "b", confirm "c" passes the empty checks and fails on the mismatch.
                if (oldPassword.equals("")) {
                    oldPasswordLayout.setError("Please enter old password");
                    return;
                } else if (newPassword.equals("")) {
                    newPasswordLayout.setError("Please enter New password");
                    return;
                } else if (confirmPassword.equals("")) {
                    confirmPasswordLayout.setError("Please confirm your password");
                    return;
                } else if (!confirmPassword.equals(newPassword)) {
                    confirmPasswordLayout.setError("Passwords do not match");
                    return;
                } else {
                    hideKeyboard();
                    dialogFrame.setVisibility(View.VISIBLE);
                    responseText.setVisibility(View.GONE);
                    dialogLoader.setVisibility(View.VISIBLE);

                    // The dialog cannot be cancelled while the request runs. Both callback
                    // branches make it cancelable again.
                    passwordDialog.setCanceledOnTouchOutside(false);
                    passwordDialog.setCancelable(false);
                    changePasswordCall = ApiClient.apiService.changePassword(oldPassword, newPassword);
                    changePasswordCall.enqueue(changePasswordCallback);
                }
            }
        });

        ImageView cancelButton = (ImageView) dialogLayout.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
                try {
                    // Only a call that was enqueued is cancelled. Closing before any submit just
                    // dismisses the dialog.
                    if (changePasswordCall != null && changePasswordCall.isExecuted()) {
                        changePasswordCall.cancel();
                    }
                } catch (Exception e) {

                }
            }
        });

        builder.setView(dialogLayout);
        passwordDialog = builder.create();
        passwordDialog.show();
    }

    /**
     * Wires the hamburger toggle and the menu for tutors and fills the header with the current
     * user's details. Global.getCurrentUser() must be non-null here.
     */
    private void setupNavigationDrawer(DrawerLayout drawerLayout) {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            if (menuItem.getItemId() == R.id.b_account) {
                startActivity(new Intent(ChannelsActivity.this, AccountActivity.class));
            } else if (menuItem.getItemId() == R.id.b_changepassword) {
                showChangePasswordDialog();
            } else if (menuItem.getItemId() == R.id.b_how_to_pay) {
                drawerLayout.openDrawer(GravityCompat.END);
            } else if (menuItem.getItemId() == R.id.b_support) {
                WebViewActivity.start(this);
            }
            // Runs after every item, so the start drawer closes whatever was chosen.
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        });

        navName = (TextView) (navigationView.getHeaderView(0)).findViewById(R.id.name);
        navEmail = (TextView) (navigationView.getHeaderView(0)).findViewById(R.id.email);
        navUniqueId = (TextView) (navigationView.getHeaderView(0)).findViewById(R.id.unique_id);

        navName.setText(Global.getCurrentUser().getName());
        navEmail.setText(Global.getCurrentUser().getEmail());
        // The type is placed in the format string itself. Example: type "Tutor" and id 42 give
        // "Tutor Number : 42".
        navUniqueId.setText(String.format(Global.getCurrentUser().getType()+" Number : %d", Global.getCurrentUser().id));

        TextView currentVersionBtn = (TextView) navigationView.getHeaderView(0).findViewById(R.id.b_currentVersion);
        currentVersionBtn.setText("Version 27.0.62");

        // Hidden, so the branch that opens the end drawer cannot be reached from the menu.
        MenuItem howToPayBtn = navigationView.getMenu().findItem(R.id.b_how_to_pay);
        howToPayBtn.setVisible(false);


    }

    /**
     * Switches the bottom sheet into details mode: it loads the channel's about page and relabels
     * the two views for this mode.
     */
    @Override
    public void showChannelDetails(Channel channel) {
        this.loadAboutPage(channel.id);
        btnCourses.setText("Class");
        txtinstitute.setText("About Courses");
        // The Class button is rewired here to hide the sheet and open the channel's splash screen
        // (result 500 after an unsubscribe), and the join button is hidden while showing details.
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        btnCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                startActivityForResult(new Intent(ChannelsActivity.this, ChannelSpashActivity.class).putExtra("channel", channel), 100);
            }
        });
        // The join button stays hidden. This method never makes it visible again.
        joinCourse.setVisibility(View.GONE);
    }

    @Override
    public void onError(String message) {

    }

    /**
     * Only a focused view has a window token to close the keyboard with. Without focus this does
     * nothing.
     */
    public void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Opens the student lesson screen for a tutor. The flag is always true on this path, unlike
     * the student path in onChannelClick.
     */
    @Override
    public void openStudentView(Channel channel) {
        Intent intent = new Intent(this, StudentLRActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("isTutor", true);
        startActivity(intent);
    }

    @Override
    public void manageSubscribers(Channel channel) {
        SubScriberManageActivity.start(this, channel);
    }

    /**
     * Uses request code 200. onActivityResult ignores the code and reloads only on a 500 result.
     */
    @Override
    public void openSettings(Channel currentchannel) {
        Intent intent = new Intent(this, ChannelSettingsActivity.class).putExtra("channel", currentchannel);
        startActivityForResult(intent, 200);
    }

    /**
     * Remembers the channel so joinCallback can update its status and refresh the tab pages once
     * the server answers.
     */
    @Override
    public void joinChannel(Channel currentchannel) {
        selectedChannel = currentchannel;
        joinCall = ApiClient.apiService.joinChannel(currentchannel.id);
        loadingHelper.show();
        joinCall.enqueue(joinCallback);
    }

    /**
     * Fills the bottom sheet with either inline HTML and header and footer images, or a remote
     * URL, depending on the page's is_useurl flag.
     */
    private final Callback<AboutPage> aboutCallback = new Callback<AboutPage>() {
        @Override
        public void onFailure(Call<AboutPage> call, Throwable t) {
            loadingHelper.hide();
        }

        @Override
        public void onResponse(Call<AboutPage> call, Response<AboutPage> response) {
            loadingHelper.hide();
            if (response.isSuccessful()) {
                final AboutPage body = response.body();
                if (!body.is_useurl) {
                    webView.loadData(body.rich_description + "", "text/html; charset=UTF-8", null);
                    // A target height of 0 tells Picasso to keep the aspect ratio while scaling to
                    // the view's current width.
                    Picasso.get().load(body.getHeaderImage("media/channels/")).resize(imgHeader.getWidth(), 0).into(imgHeader);
                    Picasso.get().load(body.getFooterImage("media/channels/")).resize(imgFooter.getWidth(), 0).into(imgFooter);
                } else {
                    webView.loadUrl(body.url);
                }
            } else {
                // error case
                if (response.code() == 401) {
                    // A 401 means the session is no longer valid. Stored preferences are wiped and
                    // the global session is cleared before the user is told to log in.
                    ChannelsActivity.this.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().clear().apply();
                    ChannelsActivity.this.showToast("Please login");
                    Global.clearSession();
                } else {
                    // Same handling as in joinCallback.
                    ApiError error = ErrorParser.parseError(response);
                    // Code -3 marks errors whose server message is meant for the user. Every other
                    // error gets a generic text.
                    if (error.getCode() == -3) {
                        ChannelsActivity.this.showToast(error.getMessage());
                    } else {
                        ChannelsActivity.this.showToast("Unexpected Error. Please try again");
                    }
                }
            }
            Log.println(Log.ASSERT, "call", String.valueOf(response.body()));
        }
    };
    /**
     * Applies the join result to the selected channel and pushes it to both possible tab pages.
     * The toast gives a friendly text for "requested" and the raw status otherwise.
     */
    private final Callback<Join> joinCallback = new Callback<Join>() {
        @Override
        public void onFailure(Call<Join> call, Throwable t) {
            loadingHelper.hide();
        }

        @Override
        public void onResponse(Call<Join> call, Response<Join> response) {
            loadingHelper.hide();
            if (response.isSuccessful()) {
                final Join join = response.body();
                if (selectedChannel != null) {
                    // Stored in upper case, so later equalsIgnoreCase checks such as "ACTIVE" in
                    // onChannelClick match whatever case the server used.
                    selectedChannel.status = join.status.toUpperCase();

                    try {
                        // Positions 0 and 1 are tried separately. A tutor has only one page, so
                        // the position 1 lookup finds nothing and is skipped.
                        Fragment visibleFragment = ChannelsActivity.this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + 0);
                        if (visibleFragment != null) {
                            ((ChannelFragment) visibleFragment).updateChannel(selectedChannel);
                        }
                    } catch (Exception e) {

                    }

                    try {
                        Fragment visibleFragment = ChannelsActivity.this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + 1);
                        if (visibleFragment != null) {
                            ((ChannelFragment) visibleFragment).updateChannel(selectedChannel);
                        }
                    } catch (Exception e) {

                    }
                }
                ChannelsActivity.this.showToast(join.status.equalsIgnoreCase("requested") ? "A Subscribe request has been sent." : join.status);
                if (join.status.equalsIgnoreCase("active")) {
                } else if (join.status.equalsIgnoreCase("requested")) {
                }
            } else {
                // error case
                if (response.code() == 401) {
                    ChannelsActivity.this.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().clear().apply();
                    ChannelsActivity.this.showToast("Please login");
                    Global.clearSession();
                } else {
                    ApiError error = ErrorParser.parseError(response);
                    if (error.getCode() == -3) {
                        ChannelsActivity.this.showToast(error.getMessage());
                    } else {

                        ChannelsActivity.this.showToast("Unexpected Error. Please try again");
                    }
                }
            }
            Log.println(Log.ASSERT, "call", String.valueOf(response.body()));
        }
    };

    /**
     * Does nothing without a course. Otherwise it fetches the course's channels and restarts this
     * screen with them, because the pager's fragments were built from the old lists.
     */
    void refreshChannels() {
        if (course == null)
            return;
        loadingHelper.show();
        ApiClient.apiService.getDepartmentChannels(course.id).enqueue(new Callback<List<Channel>>() {
            @Override
            public void onFailure(Call<List<Channel>> call, Throwable t) {
                loadingHelper.hide();
            }

            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                loadingHelper.hide();
                if (response.isSuccessful()) {
                    // The field is refilled first, and a copy of it goes into the extras of the
                    // new instance.
                    channels.clear();
                    channels.addAll(response.body());
                    final Intent intent = new Intent(ChannelsActivity.this, ChannelsActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("COURSE", course);
                    bundle.putSerializable("channels", ((new ArrayList<>(channels))));
                    bundle.putSerializable("coreinstitute", institute);
                    intent.putExtras(bundle);
                    // The new instance gets the same course and institute. finish() then removes
                    // this one, so back does not return to the old list.
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Code 101 returns from the app settings page, and only the read permission is rechecked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 101) {
            if (ContextCompat.checkSelfPermission(this, storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) {// Do something with granted permission

                onPermissionsGranted();
            }
            return;
        }
        // Only a non-null result with code 500 reloads the channel list. Results from the settings
        // screen (200) and the splash and lesson screens (100) all pass through here.
        if (data != null && resultCode == 500) {
            refreshChannels();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives the activity as a Context to helpers that take one.
     */
    private Context asContext() {
        return this;
    }

    /**
     * Opens the token list for the channel, passing its id and name.
     */
    @Override
    public void openTokens(Channel channel) {
        AllTokenActivity.start(asContext(), channel.id, channel.name);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * An expanded bottom sheet is hidden first, so back closes the details before leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ButterKnife binds this to the Class button. Once showChannelDetails sets its own listener on
     * that button, setOnClickListener replaces this handler.
     */
    @OnClick(R.id.courses)
    public void onCourses() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Reads the intent extras, sets up the toolbar, the pager and tabs, and the bottom sheet, then
     * runs the permission check and configures the drawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);
        ButterKnife.bind(this);

        loadingHelper = new LoadingDialog(this);
        final Bundle bundle = getIntent().getExtras();
        // The extras and the "channels" list must be present. Both are dereferenced without
        // checks.
        channels = ((ArrayList<Channel>) bundle.getSerializable("channels"));
        // Null entries are removed before any filtering or display code calls methods on them.
        for (Iterator it = channels.iterator(); it.hasNext(); ) {
            if (it.next() == null) it.remove();
        }
        course = (Courses) bundle.getSerializable("COURSE");
        institute = (Institute) bundle.getSerializable("coreinstitute");
        if (course != null) {
            toolbar.setTitle(course.name);
        } else {
            toolbar.setTitle("Classrooms");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Built before the adapter is set, because the pager's first pages read it.
        myChannels = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.isMychannel()) myChannels.add(channel);
        }
        pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabTextColors(Color.rgb(200, 200, 200), Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);
        bottomSheet = BottomSheetBehavior.from(layoutBottomSheet);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Any drag snaps the sheet back to expanded, so the user cannot drag it partway.
                // Hiding happens through back and the buttons.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    ChannelsActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        this.checkStoragePermission();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only tutors get the navigation drawer. For everyone else it is locked closed.
        if (Global.isTutor) {

            setupNavigationDrawer(drawerLayout);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, findViewById(R.id.nav_view));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    /**
     * Drops the pending selection runnable so it cannot run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * The search item starts a search on the fragment of the visible tab, found by the pager's
     * tag.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            Fragment visibleFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + viewPager.getCurrentItem());
            if (visibleFragment != null) {
                ((ChannelFragment) visibleFragment).onStartSearch();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * resetActivity on pause pairs with attachActivity in onResume around the period this screen
     * is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((Global) this.getApplicationContext()).resetActivity();
    }

    /**
     * Clears earlier posts so only one selection runnable is ever pending.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(selectChannelRunnable, 1500);
    }

    /**
     * Reruns the permission check after a trip to the settings page.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (returnedFromSettings) {
            checkStoragePermission();
        }
    }

    /**
     * Tutors get one page built from myChannels. Students get two: all channels first, then their
     * own.
     */
    public class ChannelPagerAdapter extends FragmentPagerAdapter {
        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Example: for a student, position 0 uses channels and position 1 uses myChannels. For
            // a tutor, position 0 uses myChannels.
            ArrayList<Channel> list = (Global.isTutor || position != 0) ? ChannelsActivity.this.myChannels : ChannelsActivity.this.channels;
            // The boolean is false only on a student's first page and true everywhere else.
            return ChannelFragment.newInstance(list, position > 0 || Global.isTutor, ChannelsActivity.this.institute, ChannelsActivity.this.course);
        }

        @Override
        public int getCount() {
            return Global.isTutor ? 1 : 2;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            if (Global.isTutor) return "My Classrooms";
            return position == 0 ? "All Classrooms" : "My Classrooms";
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Registers this activity with the application object while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((Global) this.getApplicationContext()).attachActivity(this);
    }

    /**
     * Tutor channels open their own screen. For a student, the channel's manage_student_by and
     * access values decide between the lesson screen (behind the splash dialog), an access dialog,
     * and a toast. A manage_student_by value other than COURSE or TUTOR does nothing.
     */
    @Override
    public void onChannelClick(final Channel channel) {
        if (channel.isTutor()) {
            final Intent intent = new Intent(this, ChannelAdActivity.class);
            intent.putExtra("channel", channel);
            startActivity(intent);
        } else {
            final Intent intent = new Intent(this, StudentLRActivity.class);
            intent.putExtra("channel", channel);
            intent.putExtra("INSTITUTE", institute);
            if (channel.manage_student_by.equalsIgnoreCase("COURSE")) {
                // Free when either the institute or the course grants free access. Example: no
                // institute and a free course give true.
                intent.putExtra("isfree", (this.institute != null && this.institute.isFreeAccess()) || (this.course != null && this.course.isFreeAccess()));
                showSplashThen(channel, () -> startActivityForResult(intent, 100));
            } else if (channel.manage_student_by.equalsIgnoreCase("TUTOR")) {
                // An active membership opens the lessons in full. Any other case falls through to
                // the access rules below.
                if (channel.isMychannel() && channel.status.equalsIgnoreCase("ACTIVE")) {
                    intent.putExtra("isfree", true);
                    showSplashThen(channel, () -> startActivityForResult(intent, 100));
                } else {
                    // Members whose status is not active first see that status as a toast, and
                    // then the access rules still apply.
                    if (channel.isMychannel()) {
                        ChannelsActivity.this.showToast(channel.status);
                    }
                    if (channel.access.equalsIgnoreCase("NO_PREVIEW")) {
                        // A user named "guest", in any letter case, gets the guest text. Everyone
                        // else, a session a 401 cleared included, gets the user text.
                        showAccessDialog(getString(Global.getCurrentUser() != null && Global.getCurrentUser().getName().toLowerCase().equalsIgnoreCase("guest") ? R.string.alert_access_guest : R.string.alert_access_user));
                    } else if (channel.access.equalsIgnoreCase("CAN_PREVIEW")) {
                        intent.putExtra("isPreview", true);
                        intent.putExtra("isfree", false);
                        showSplashThen(channel, () -> startActivityForResult(intent, 100));
                    } else if (channel.access.equalsIgnoreCase("FULL_ACCESS")) {
                        intent.putExtra("isfree", true);
                        showSplashThen(channel, () -> startActivityForResult(intent, 100));
                    } else {
                        ChannelsActivity.this.showToast(channel.access);
                    }
                }
            }
        }
    }

    /**
     * Runs the action stored by showSplashThen.
     */
    @Override
    public void onDismissed() {
        // A splash restored with a recreated screen has no action: nothing runs then.
        if (pendingAction != null) pendingAction.run();
    }

    /**
     * Shows the lesson picker for the channel with the tutor flag set. The choice comes back
     * through onLessonSelected.
     */
    @Override
    public void showLessonPicker(Channel channel) {
        lessonFragment = new SelectLessonFragment();
        lessonFragment.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        bundle.putBoolean("isTutor", true);
        lessonFragment.setArguments(bundle);
        lessonFragment.show(getSupportFragmentManager(), "fragment_select_lesson");
    }

    /**
     * Removes the picker before opening the album, so it is gone when the user comes back.
     */
    @Override
    public void onLessonSelected(Lesson lesson) {
        FragmentTransaction fragmentTransaction = lessonFragment.getFragmentManager().beginTransaction();
        fragmentTransaction.remove(lessonFragment);
        fragmentTransaction.commit();
        AlbumActivity.launch(asContext(), lesson);
    }

    /**
     * The shared code joins three ids with dashes. Example: institution 3, department 7 and
     * channel 15 give "3-7-15".
     */
    @Override
    public void shareChannel(Channel channel) {
        AppUtils.shareLesson(asContext(), channel.name, channel.institution_id + "-" + channel.department_id + "-" + channel.id);
    }
}
