/*
 * Shows an institute's courses in one or two swipeable tabs: all courses, plus the user's own
 * courses when there are any. A chosen course goes either to an "about" page in a bottom sheet or
 * to its channel list. The institute and course list arrive as extras from start. onCreate derives
 * myCourses from them, and the pager adapter gives copies to CoursesFragment instances, which call
 * back through CourseSelectionListener. Before channels are fetched, the course status and the
 * institute's free access are checked, which may lead to an access dialog whose Apply button sends
 * an enrolment request. Each network call shows the shared loading dialog, and a 401 reply wipes
 * the "preferences" store and the global session.
 */
package net.zenlevo.tuition24.institute;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.MainActivity;
import net.zenlevo.tuition24.UpdateActivity;
import net.zenlevo.tuition24.Utills.MessageSheet;
import net.zenlevo.tuition24.channels.ChannelsActivity;
import net.zenlevo.tuition24.classes.AboutPage;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.classes.JoinResponse;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.MyAdvancedWebView;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoursesActivity extends AppCompatActivity implements CoursesFragment.CourseSelectionListener {


    @BindView(R.id.detailed_img)
    ImageView detailedImg;
    @BindView(R.id.webview)
    MyAdvancedWebView webView;
    @BindView(R.id.img_header)
    ImageView imgHeader;
    @BindView(R.id.img_footer)
    ImageView imgFooter;
    @BindView(R.id.courses)
    Button btnCourses;
    @BindView(R.id.institute)
    TextView txtinstitute;
    @BindView(R.id.joincourse)
    Button joinCourse;
    @BindView(R.id.scrollview)
    ScrollView scrollView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private Institute institute;
    @BindView(R.id.container)
    ViewPager viewPager;
    private CoursesPagerAdapter pagerAdapter;
    private MessageSheet joinMessenger;
    private Call<AboutPage> aboutCall;
    @BindView(R.id.bottom_sheet)
    ViewGroup layoutBottomSheet;
    BottomSheetBehavior bottomSheet;
    /**
     * Replaced in onCreate by the list from the "COURSE" extra; the pager adapter copies it into
     * the "ALL Courses" tab.
     */
    private ArrayList<Courses> courses = new ArrayList<>();
    /**
     * Only the entries of courses whose my_course is set; whether it is empty decides if a second
     * "MY Courses" tab exists.
     */
    private ArrayList<Courses> myCourses = new ArrayList<>();
    LoadingDialog progress;
    /**
     * The last toast shown, kept so showToast can cancel it and a new message replaces the old one
     * instead of queueing behind it.
     */
    private Toast toast;
    /**
     * The access dialog currently on screen; its WhatsApp and Close buttons dismiss it through
     * this field.
     */
    private AlertDialog dialog;
    /**
     * Runs selectPendingCourse after a delay posted from onPostCreate; onDestroy removes anything
     * still pending.
     */
    private Handler handler = new Handler();
    private Runnable selectRunnable = () -> selectPendingCourse();


    /**
     * The list is copied into an ArrayList because putExtra needs a Serializable. The keys
     * "INSTITUTENAME" and "COURSE" must match the ones onCreate reads back.
     */
    public static void start(Context ctx, Institute insititute, List<Courses> courses) {
        Intent intent = new Intent(ctx, CoursesActivity.class);
        intent.putExtra("INSTITUTENAME", insititute);
        intent.putExtra("COURSE", new ArrayList<Courses>(courses));
        ctx.startActivity(intent);

    }


    /**
     * Sends an apply request for course.id and, on success, shows a MessageSheet with the server's
     * messageId. Failures follow the same pattern as the other calls: a 401 clears the stored
     * preferences and session and stops; otherwise an ApiError code of -3 shows the server's own
     * message, and any other code shows a generic one.
     */
    private void enrollInCourse(Courses course) {
        progress.show();
        Call<JoinResponse> call = ApiClient.apiService.applyToCourse(course.id);
        call.enqueue(new Callback<JoinResponse>() {
            @Override
            public void onResponse(@NonNull Call<JoinResponse> call, @NonNull Response<JoinResponse> response) {
                progress.hide();
                if (response.isSuccessful()) {
                    JoinResponse joinResponse = response.body();
                    joinMessenger = MessageSheet.newInstance();
                    joinMessenger.setMessage(joinResponse.messageId);
                    joinMessenger.show(getSupportFragmentManager(), MessageSheet.TAG);

                } else {
                    if (response.code() == 401) {

                        // Clearing the whole "preferences" store and the global session logs the
                        // user out, which is why openCourseChannels checks for a null current
                        // user.
                        SharedPreferences settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.clear();
                        editor.apply();
                        showToast("Please login");
                        Global.clearSession();
                        return;
                    }
                    final ApiError error = ErrorParser.parseError(response);
                    if (error.getCode() == -3) {
                        showToast(error.getMessage());
                    } else {
                        showToast("Unexpected Error. Please try again");
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<JoinResponse> call, @NonNull Throwable t) {
                progress.hide();
                Log.e("Error", t.getMessage());
                t.printStackTrace();
                showToast("Unable to connect. Please try again");
            }

        });

    }


    /**
     * Cancelling first means rapid calls (for example several failed taps) leave only the newest
     * message on screen.
     */
    private void showToast(String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Checks run in this order: the signed-in user, then courses the user owns that are not
     * ACTIVE, then institutes without free access. Example: a course with my_course true and
     * status "suspended" shows alert_suspended and sends no request. A course that is not the
     * user's, with status "PENDING" in an institute without free access, opens the access dialog.
     * Only courses that pass both checks fetch their channels.
     */
    private void openCourseChannels(final Courses course) {
        // A 401 below clears the session while this screen stays open.
        if (Global.getCurrentUser() == null) { showToast("Please login"); return; }

        // The name is compared with "guest" ignoring case, so "Guest" and "GUEST" both count as a
        // guest.
        boolean isGuest = Global.getCurrentUser().getName().toLowerCase().equalsIgnoreCase("guest");

        // Covers the user's own courses that are not ACTIVE. Every path in this block returns, so
        // no channels are requested.
        if (course.my_course && !course.status.toUpperCase().equalsIgnoreCase("ACTIVE")) {
            if (course.status.toUpperCase().equalsIgnoreCase("SUSPENDED")) {
                showToast(getString(R.string.alert_suspended));
            } else if (course.status.toUpperCase().equalsIgnoreCase("EXPIRED")) {
                showToast(getString(R.string.alert_expired));
            } else {

                String message = isGuest ? getString(R.string.alert_access_guest) : getString(R.string.alert_access_user);
                showAccessDialog(course, message);
            }
            return;
        }


        // Reached when the course is not the user's or is ACTIVE. An institute with free access
        // lets any status through to the channel request.
        if (!institute.isFreeAccess() && !course.status.toUpperCase().equalsIgnoreCase("ACTIVE")) {
            String message = isGuest ? getString(R.string.alert_access_guest) : getString(R.string.alert_access_user);
            showAccessDialog(course, message);
            return;
        }


        progress.show();
        Call<List<Channel>> c = ApiClient.apiService.getDepartmentChannels(course.id);
        c.enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(@NonNull Call<List<Channel>> call, @NonNull Response<List<Channel>> response) {
                progress.hide();
                if (response.isSuccessful()) {

                    List<Channel> channels = response.body();
                    Log.i("got channels", channels.toString());
                    Intent intent = new Intent(CoursesActivity.this, ChannelsActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("COURSE", course);
                    mBundle.putSerializable("coreinstitute", institute);
                    // The channel list is copied into an ArrayList so it can go into the bundle as
                    // a Serializable, next to the course and the institute.
                    mBundle.putSerializable("channels", new ArrayList<Channel>(channels));
                    intent.putExtras(mBundle);
                    startActivity(intent);

                } else {
                    if (response.code() == 401) {

                        SharedPreferences settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.clear();
                        editor.apply();
                        showToast("Please login");
                        Global.clearSession();
                        return;
                    }
                    final ApiError error = ErrorParser.parseError(response);
                    if (error.getCode() == -3) {
                        showToast(error.getMessage());
                    } else {
                        showToast("Unexpected Error. Please try again");
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Channel>> call, @NonNull Throwable t) {
                progress.hide();
                Log.e("Error", t.getMessage());
                t.printStackTrace();
                showToast("Unable to connect. Please try again");
            }

        });
    }

    /**
     * Only reached from openCourseChannels after it has checked that a user is signed in, so
     * getCurrentUser is not null here. Any earlier dialog is dismissed first, so only one access
     * dialog is shown at a time.
     */
    private void showAccessDialog(Courses course, String message) {
        boolean isGuest = Global.getCurrentUser().getName().toLowerCase().equalsIgnoreCase("guest");
        if (dialog != null)
            dialog.dismiss();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(message);
        // The WhatsApp button is offered only when neither the institute nor the course has free
        // access.
        if (!institute.isFreeAccess() && !course.isFreeAccess())
            builder.setPositiveButton("WhatsApp", (dialogInterface, i) -> {
                dialog.dismiss();
                Intent sendIntent = new Intent("android.intent.action.VIEW");
                // Builds a chat link for a fixed phone number and opens it with ACTION_VIEW, in
                // whichever app handles that URL.
                String url = "https://api.whatsapp.com/send?phone=" + "15555550100";
                sendIntent.setData(Uri.parse(url));
                startActivity(sendIntent);

            });
        if (isGuest)
            builder.setNeutralButton("Register", (dialogInterface, i) -> {
                // A guest who chooses Register is signed out, and this screen is finished before
                // the update screen opens, so Back does not return here.
                Global.clearSession();
                finish();
                startActivity(new Intent(CoursesActivity.this, UpdateActivity.class));

            });
        else
            builder.setNeutralButton("Apply", (dialogInterface, i) -> applyForCourse(course));

        builder.setNegativeButton("Close", (dialogInterface, i) -> {
            dialog.dismiss();
        });
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Reads MainActivity.defaultIds, where index 1 holds a course id to preselect and any value of
     * -1 or lower means none. If that id is not in courses, nothing happens and the ids keep their
     * values.
     */
    private void selectPendingCourse() {

        if (MainActivity.defaultIds[1] > -1) {

            Courses course = null;
            for (Courses c : courses)
                if (c.id == MainActivity.defaultIds[1]) {
                    course = c;
                    break;
                }
            if (course == null) return;
            // A negative defaultIds[2] means the course itself is the target. The current tab's
            // list is filtered by the course name, and all three ids are reset to -1. Otherwise
            // the course is opened without details, which leads to its channels, and the ids are left
            // as they are.
            if (MainActivity.defaultIds[2] < 0) {
                try {
                    // FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
                    // id>:<position>", so this finds the fragment shown in the current tab. It is
                    // only there once the pager has created it, hence the delayed call. Any
                    // exception is ignored and the ids are still reset.
                    String tag = "android:switcher:" + R.id.container + ":" + viewPager.getCurrentItem();
                    CoursesFragment f = (CoursesFragment) getSupportFragmentManager().findFragmentByTag(tag);
                    if (f != null)
                        f.setSearchText(course.name);

                } catch (Exception ex) {

                }
                MainActivity.defaultIds[0] = -1;
                MainActivity.defaultIds[1] = -1;
                MainActivity.defaultIds[2] = -1;
                return;
            }

            openCourse(course, false);

        }


    }


    /**
     * The web view and images are cleared before the request so the previous course's page does
     * not show while this one loads. The result is handled by the shared aboutCallback.
     */
    private void loadAboutPage(int courseId) {
        webView.loadData("", "text/html; charset=UTF-8", null);
        imgHeader.setImageDrawable(null);
        imgFooter.setImageDrawable(null);
        detailedImg.setImageDrawable(null);
        aboutCall = ApiClient.apiService.getCourseWebpage(courseId);
        progress.show();
        aboutCall.enqueue(aboutCallback);
    }

    /**
     * On success, an about page with is_useurl set loads its URL. Otherwise its rich_description
     * is loaded as HTML, and the header and footer images are fitted to their views' widths, with
     * a height of 0 letting Picasso keep the aspect ratio. Errors follow the same 401 and -3
     * handling as the other calls, but without the early return.
     */
    private final Callback<AboutPage> aboutCallback = new Callback<AboutPage>() {
        @Override
        public void onResponse(@NonNull Call<AboutPage> call, @NonNull Response<AboutPage> response) {
            progress.hide();
            if (response.isSuccessful()) {

                AboutPage aboutPage = response.body();
                if (aboutPage.is_useurl) {
                    webView.loadUrl(aboutPage.url);
                } else {
                    webView.loadData("" + aboutPage.rich_description, "text/html; charset=UTF-8", null);
                    Picasso.get().load(aboutPage.getHeaderImage("media/courses/"))
                            .resize(imgHeader.getWidth(), 0)
                            .into(imgHeader);
                    Picasso.get().load(aboutPage.getFooterImage("media/courses/"))
                            .resize(imgFooter.getWidth(), 0)
                            .into(imgFooter);

                }

            } else {
                if (response.code() == 401) {

                    SharedPreferences settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.clear();
                    editor.apply();
                    showToast("Please login");
                    Global.clearSession();
                } else {
                    final ApiError error = ErrorParser.parseError(response);
                    if (error.getCode() == -3) {
                        showToast(error.getMessage());
                    } else {
                        showToast("Unexpected Error. Please try again");
                    }
                }

            }
            Log.println(Log.ASSERT, "call", "" + response.body());
        }

        @Override
        public void onFailure(@NonNull Call<AboutPage> call, @NonNull Throwable t) {
            progress.hide();
            showToast("Unable to connect. Please try again");
        }


    };

    /**
     * Must run after myCourses is computed, because the adapter's getCount and getItem read it.
     */
    private void setupPager() {
        pagerAdapter = new CoursesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * With openInfo true, the about page loads into the bottom sheet and the sheet expands.
     * btnCourses is then rebound so it hides the sheet and opens this course's channels; each call
     * replaces the listener, so the button always acts on the last course shown. With openInfo
     * false, it goes straight to the channels.
     */
    @Override
    public void openCourse(Courses course, boolean openInfo) {
        if (openInfo) {
            loadAboutPage(course.id);
            btnCourses.setText("Class");
            txtinstitute.setText("About Courses");
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

            btnCourses.setOnClickListener(view -> {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                openCourseChannels(course);

            });
            joinCourse.setVisibility(View.GONE);
        } else {
            openCourseChannels(course);
        }
    }

    /**
     * An open bottom sheet is hidden first, and a second Back leaves the screen.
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
     * The order matters: binding must come before the toolbar and pager are used, the institute
     * must be read before the pager is set up because the fragments receive it, and myCourses must
     * be filled before setupPager. The TabLayout is linked before the adapter is set and picks it
     * up through the pager's adapter-change notification.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        ButterKnife.bind(this);

        institute = (Institute) getIntent().getSerializableExtra("INSTITUTENAME");
        toolbar.setTitle(institute.name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progress = new LoadingDialog(this);

        courses = (ArrayList<Courses>) getIntent().getSerializableExtra("COURSE");
        // Example: for three courses where only one has my_course set, myCourses ends with one
        // entry, and the pager shows two tabs.
        myCourses = new ArrayList<>(courses);
        Iterator<Courses> itr = myCourses.iterator();
        while (itr.hasNext()) {

            if (!itr.next().my_course)
                itr.remove();
        }

        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setTabTextColors(Color.rgb(200, 200, 200), Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);
        setupPager();
        bottomSheet = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden, and only openCourse expands it.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View content, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging the sheet always snaps it fully open
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    CoursesActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }


        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending selectPendingCourse so it cannot touch the views or the pager after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search menu item toggles the search box of the fragment in the current tab. The tag
        // is found the same way as in selectPendingCourse.
        if (id == R.id.menu_search) {
            String tag = "android:switcher:" + R.id.container + ":" + viewPager.getCurrentItem();
            CoursesFragment f = (CoursesFragment) getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null)
                f.onStartSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Removing earlier posts first keeps only one selection pending. The 1500 ms delay gives
        // the pager time to create its fragments before selectPendingCourse looks for them.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(selectRunnable, 1500);
    }

    /**
     * Called from the fragments through the listener and from the access dialog's Apply button.
     */
    @Override
    public void applyForCourse(Courses course) {
        enrollInCourse(course);
    }

    /**
     * Without any courses of the user's own there is a single "ALL Courses" tab. Otherwise
     * position 0 is "ALL Courses" and position 1 is "MY Courses".
     */
    public class CoursesPagerAdapter extends FragmentPagerAdapter {
        public CoursesPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return myCourses.size() > 0 ? 2 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (myCourses.size() > 0 && position == 1)
                return "MY Courses";
            return "ALL Courses";
        }

        /**
         * Each fragment receives its own copy of the list because CoursesFragment may remove items
         * from its list in place, and this keeps that from changing courses or myCourses here.
         */
        @Override
        public Fragment getItem(int position) {
            if (myCourses.size() > 0)
                if (position == 1)
                    return CoursesFragment.newInstance(new ArrayList<Courses>(myCourses), true, institute);
                else
                    return CoursesFragment.newInstance(new ArrayList<Courses>(courses), false, institute);
            else
                return CoursesFragment.newInstance(new ArrayList<Courses>(courses), false, institute);

        }
    }


}
