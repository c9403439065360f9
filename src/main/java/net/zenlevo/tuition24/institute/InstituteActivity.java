/*
 * Shows the institutes passed in through launch in a tabbed pager, with a navigation drawer for
 * account stats, password change and support. Taps from InstituteFragment arrive at
 * onInstituteInteraction. It either loads the institute's courses and opens CoursesActivity, or
 * first fetches the about page into a bottom sheet that has its own Courses button. Every Retrofit
 * callback hides the shared LoadingDialog. On HTTP 401 the course and about callbacks wipe the
 * "preferences" store and the Global session. After onPostCreate, a delayed runnable applies any
 * selection left in MainActivity.defaultIds.
 */
package net.zenlevo.tuition24.institute;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.MainActivity;
import net.zenlevo.tuition24.Utills.InputUtils;
import net.zenlevo.tuition24.WebViewActivity;
import net.zenlevo.tuition24.account.StatsActivity;
import net.zenlevo.tuition24.classes.AboutPage;
import net.zenlevo.tuition24.classes.ApiChangePassword;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Courses;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.MyAdvancedWebView;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * InstituteFragment calls back into this activity through onInstituteInteraction. The drawer
 * listener it implements is replaced in onCreate by a lambda.
 */
public class InstituteActivity extends AppCompatActivity
        implements InstituteFragment.OnInstituteInteractionListener, NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.container)
    ViewPager viewPager;
    /**
     * Header views of the navigation drawer, looked up by hand in onCreate because they live in
     * the NavigationView header rather than the bound layout.
     */
    TextView nameView;
    TextView emailView;
    TextView uniqueIdView;
    private InstitutePagerAdapter pagerAdapter;
    /**
     * Subset of instituteList whose my_institution flag is true. Its size decides whether the
     * pager shows one tab or two, so it must be filled before setupPager runs.
     */
    private ArrayList<Institute> myInstitutes;
    /**
     * Kept so showToast can cancel the previous toast and toasts do not queue up.
     */
    private Toast toast;
    @BindView(R.id.img_header)
    ImageView imgHeader;
    @BindView(R.id.img_footer)
    ImageView imgFooter;
    @BindView(R.id.courses)
    Button btnCourses;
    @BindView(R.id.institute)
    TextView txtinstitute;
    @BindView(R.id.detailed_img)
    ImageView detailedImg;
    @BindView(R.id.bottom_sheet)
    ViewGroup layoutBottomSheet;
    BottomSheetBehavior bottomSheetBehavior;
    @BindView(R.id.scrollview)
    ScrollView scrollView;

    @BindView(R.id.webview)
    MyAdvancedWebView webView;
    /**
     * Latest about-page request, replaced on every loadAbout call.
     */
    private Call<AboutPage> aboutCall;
    LoadingDialog loadingHelper;

    /**
     * Dialog views shared between showChangePasswordDialog and changePasswordCallback. Each call
     * to showChangePasswordDialog reassigns them, so the callback always writes to the most
     * recently built dialog.
     */
    private AlertDialog dialog;
    private FrameLayout dialogFrame;
    private TextView responseText;
    private ProgressBar loadingBar;
    private TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private Call<ApiChangePassword> changePasswordCall;

    /**
     * Fetches the student's courses for one institute and hands the list to CoursesActivity. It
     * needs a logged-in user for the id sent with the request.
     */
    private void loadCourses(Institute institute){
        // A 401 below clears the session while this screen stays open.
        if (Global.getCurrentUser() == null) { showToast("Please login"); return; }
        // Shown before the request; both onResponse and onFailure hide it, so every outcome clears
        // the spinner.
        loadingHelper.show();
        ApiClient.apiService
                .getStudentCourses(Global.getCurrentUser().id, institute.id)
                .enqueue(new Callback<List<Courses>>() {
                    @Override
                    public void onResponse(Call<List<Courses>> call, Response<List<Courses>> response) {
                        loadingHelper.hide();
                        if(response.isSuccessful()) {
                            List<Courses> courses = response.body();
                            CoursesActivity.start(InstituteActivity.this,institute,courses);
                        } else {
                            // A 401 is treated as an expired login: stored preferences and the
                            // in-memory session are both cleared.
                            if(response.code()==401){
                                SharedPreferences preferences = getSharedPreferences("preferences",
                                        Context.MODE_PRIVATE);
                                preferences.edit().clear().apply();
                                showToast("Please login");
                                Global.clearSession();

                            } else {
                                // Only errors the parser reports with code -3 show the server's
                                // message; any other code shows a generic text.
                                ApiError error = ErrorParser.parseError(response);
                                if(error.getCode() == -3) {
                                    showToast(error.getMessage());
                                } else {
                                    showToast("Unexpected Error. Please try again");
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Courses>> call, Throwable t) {
                        loadingHelper.hide();
                        Log.e("Error", t.getMessage());
                        t.printStackTrace();
                        showToast("Unable to connect. Please try again");
                    }
                });
    }

    /**
     * Posted by onPostCreate with a delay and removed in onDestroy, so it never runs after the
     * activity is destroyed.
     */
    private Runnable selectionRunnable =
            () -> applyPendingSelection();

    // Opens the institute preselected in MainActivity, or puts its name into the current page's search.
    private void applyPendingSelection() {
        // A value of -1 in slot 0 means no pending selection. The search covers the full
        // instituteList, not only the user's own institutes.
        if(MainActivity.defaultIds[0]>-1) {
            for(Institute institute : instituteList) {
                if(institute.id==MainActivity.defaultIds[0]) {
                    if(MainActivity.defaultIds[1]>-1) {
                        // With slot 1 set, courses open directly, as if the row itself were
                        // tapped.
                        onInstituteInteraction(institute,false);
                    } else {
                        try {
                            // FragmentPagerAdapter tags its fragments "android:switcher:<container
                            // id>:<position>", so this finds the fragment of the visible page if
                            // it is already attached.
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + viewPager.getCurrentItem());
                            if (fragment != null) {
                                ((InstituteFragment) fragment).setSearchText(institute.name);
                            }
                        } catch (Exception e) {}
                        // All three slots are reset, so a later run finds nothing pending. Only
                        // the first matching institute is handled, because of the return below.
                        MainActivity.defaultIds[0]=-1;
                        MainActivity.defaultIds[1]=-1;
                        MainActivity.defaultIds[2]=-1;
                    }

                    return;
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the posted runnable runs on
     * the UI thread.
     */
    private Handler handler = new Handler();

    private ArrayList<Institute> instituteList;
    /**
     * Fills the bottom sheet with the about page: either a remote URL, or inline HTML plus header
     * and footer images.
     */
    private final Callback<AboutPage> aboutCallback = new Callback<AboutPage>() {
        @Override
        public void onResponse(Call<AboutPage> call, Response<AboutPage> response) {
            loadingHelper.hide();
            if(response.isSuccessful()){

                AboutPage result =  response.body();
                // is_useurl picks the mode; in URL mode the header and footer images stay cleared
                // from loadAbout.
                if(result.is_useurl) {
                    webView.loadUrl(result.url );
                }
                else{

                    // Concatenating with an empty string makes loadData receive a String object
                    // even if rich_description is null.
                    String data = result.rich_description+"";
                    webView.loadData(data, "text/html; charset=UTF-8", null);


                    // Picasso's resize with a height of 0 scales to the view's width and keeps the
                    // aspect ratio. For example, a 400-pixel-wide view gets an image 400 pixels
                    // wide.
                    RequestCreator requestCreator = Picasso.get().load(result.getHeaderImage("media/institutions/"));
                     requestCreator.resize(imgHeader.getWidth(), 0);
                     requestCreator.into(imgHeader);
                    RequestCreator requestCreator2 =  Picasso.get().load(result.getFooterImage("media/institutions/"));
                     requestCreator2.resize(imgFooter.getWidth(), 0);
                    requestCreator2.into(imgFooter);

                }



            } else {
                if(response.code()==401) {
                    SharedPreferences preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    preferences.edit().clear().apply();
                    showToast("Please login");
                    Global.clearSession();
                } else {
                    ApiError error = ErrorParser.parseError(response);
                    if(error.getCode() == -3) {
                        showToast(error.getMessage());
                    } else {
                        showToast("Unexpected Error. Please try again"); }
                }
            }

            // Logs the body at ASSERT level for every response, whether it succeeded or not.
            Log.println(Log.ASSERT, "call", response.body()+"");
        }

        @Override
        public void onFailure(Call<AboutPage> call, Throwable t) {
            loadingHelper.hide();

        }
    };

    /**
     * Unlocks the dialog that was locked on submit and shows the server's verdict in responseText.
     */
    private final Callback<ApiChangePassword> changePasswordCallback = new Callback<ApiChangePassword>() {
        @Override
        public void onResponse(Call<ApiChangePassword> call, Response<ApiChangePassword> response) {
            Log.println(Log.ASSERT, "response", response+"");
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            responseText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);

            // A null body means a non-success status, so the message comes from ErrorParser. Body
            // code 0 means success; any other code shows the body's message.
            if(response.body() == null) {
                responseText.setText(ErrorParser.parseError(response).getMessage());
            } else {
                responseText.setText(response.body().code == 0 ? "Password Changed Successfully" : response.body().message);
                loadingHelper.hide();

            }
        }

        @Override
        public void onFailure(Call<ApiChangePassword> call, Throwable t) {
            Log.println(Log.ASSERT, "response_erroe", t+"");
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialogFrame.setVisibility(View.GONE);
        }
    };

    /**
     * Clears the previous institute's page and images first, so stale content is not shown while
     * the new request runs.
     */
    private void loadAbout(int id) {
        webView.loadData("", "text/html; charset=UTF-8", null);
        imgHeader.setImageDrawable(null);
        imgFooter.setImageDrawable(null);
        detailedImg.setImageDrawable(null);
        aboutCall = ApiClient.apiService.getInstitutionWebpage(id);
        loadingHelper.show();
        aboutCall.enqueue(aboutCallback);
    }

    /**
     * The adapter reads myInstitutes and instituteList, so this must run after onCreate fills
     * both.
     */
    private void setupPager() {
        pagerAdapter = new InstitutePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void showToast(String message) {
        if(toast!=null) toast.cancel();
        toast = Toast.makeText(this,message,Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Starts this activity with the list copied into an ArrayList so it can go into the Bundle as
     * a Serializable; onCreate reads it back under the same key.
     */
    public static void launch(Context context, List<Institute> instituteList) {
        Intent intent = new Intent(context,InstituteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("INSTITUTELIST",new ArrayList<Institute>(instituteList));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Builds a fresh change-password dialog on each call and rebinds the shared dialog fields to
     * its views.
     */
    private void showChangePasswordDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(InstituteActivity.this);
        ImageView btnCancel;
        Button btnOk;
        View dialogLayout = getLayoutInflater().inflate(R.layout.alert_change_password, null);
        oldPasswordLayout = (TextInputLayout) dialogLayout.findViewById(R.id.old_password);
        newPasswordLayout = (TextInputLayout) dialogLayout.findViewById(R.id.new_password);
        confirmPasswordLayout = (TextInputLayout) dialogLayout.findViewById(R.id.confirm_password);

        // Each password field rejects spaces as they are typed.
        oldPasswordLayout.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        newPasswordLayout.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});
        confirmPasswordLayout.getEditText().setFilters(new InputFilter[]{InputUtils.createNoSpaceFilter()});

        btnCancel = (ImageView) dialogLayout.findViewById(R.id.btn_cancel);
        btnOk = dialogLayout.findViewById(R.id.btn_ok);

        dialogFrame = (FrameLayout) dialogLayout.findViewById(R.id.frm_dialog);
        responseText = (TextView) dialogLayout.findViewById(R.id.txt_response);
        loadingBar = (ProgressBar) dialogLayout.findViewById(R.id.pg_loader);

        // Checks run in order and stop at the first problem, so only one field gets an error per
        // tap. For example, an empty old password reports that even if the new passwords differ.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassoword = oldPasswordLayout.getEditText().getText().toString();
                String newPassoword = newPasswordLayout.getEditText().getText().toString();
                String confirmPassoword = confirmPasswordLayout.getEditText().getText().toString();

                if(oldPassoword.equals("")) {
                    oldPasswordLayout.setError("Please enter old password");

                } else if(newPassoword.equals("")) {
                    newPasswordLayout.setError("Please enter New password");

                } else if(confirmPassoword.equals("")) {
                    confirmPasswordLayout.setError("Please confirm your password");

                } else if(!confirmPassoword.equals(newPassoword)) {
                    confirmPasswordLayout.setError("Passwords do not match");

                } else {
                    // While the request runs, the overlay shows a spinner and the dialog cannot be
                    // dismissed by back or an outside touch; the callback undoes this.
                    hideKeyboard();
                    dialogFrame.setVisibility(View.VISIBLE);
                    responseText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);


                    changePasswordCall = ApiClient.apiService.changePassword(oldPassoword, newPassoword);
                    changePasswordCall.enqueue(changePasswordCallback);
                }
            }
        });

        // Closing the dialog also cancels a request already enqueued, so its callback does not
        // update the dismissed dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    if(changePasswordCall != null && changePasswordCall.isExecuted()) {
                        changePasswordCall.cancel();

                    }

                } catch (Exception e) { }
            }
        });

        alertDialog.setView(dialogLayout);
        dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Returns the activity as a Context for the lambda in onCreate.
     */
    private Context getActivityContext() {
        return this;
    }

    /**
     * Only closes the drawer. It is the listener set first in onCreate, before the lambda there
     * replaces it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes an open drawer first, then hides an expanded sheet, and only otherwise leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(bottomSheetBehavior.getState() == bottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(bottomSheetBehavior.STATE_HIDDEN);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * View binding must happen before the toolbar and bottom sheet are used. The INSTITUTELIST
     * extra must be present, so the activity is expected to be opened through launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute);
        ButterKnife.bind(this);
        toolbar.setTitle("Institution Screen");
        setSupportActionBar(toolbar);

        loadingHelper = new LoadingDialog(this);

        bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden and is only expanded from onInstituteInteraction.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Keeps the sheet expanded instead of letting the user drag it.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Any drag snaps the sheet back to expanded, so it can only be closed through
                // code, such as back or the Courses button.
                if(newState == bottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(bottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        instituteList = (ArrayList<Institute>)getIntent().getExtras().getSerializable("INSTITUTELIST");
        myInstitutes = new ArrayList<Institute>(instituteList);
        // Removing through the iterator avoids a ConcurrentModificationException while filtering.
        for(Iterator<Institute> instituteIterator=myInstitutes.iterator();instituteIterator.hasNext();){
            Institute institute = instituteIterator.next();
            if(!institute.my_institution) instituteIterator.remove();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);

        nameView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.name);
        emailView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.email);
        uniqueIdView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.unique_id);
        TextView versionNumeber = (TextView) navigationView.getHeaderView(0).findViewById(R.id.b_currentVersion);
        versionNumeber.setText("Version 27.0.62");

        navigationView.getMenu().findItem(R.id.b_how_to_pay).setVisible(false);

        // Without a logged-in user the activity finishes before the header is filled or the pager
        // is built.
        if(Global.getCurrentUser()==null) {
            finish();
            return;
        }
        nameView.setText(Global.getCurrentUser().getName());
        emailView.setText(Global.getCurrentUser().getEmail());
        // The user's type is prefixed to the id; for example, an id of 42 ends in "Number : 42".
        uniqueIdView.setText(String.format(Global.getCurrentUser().getType()+" Number : %d", Global.getCurrentUser().id));

        // Replaces the listener set above and handles the drawer items by id. The how-to-pay
        // branch cannot be reached from the menu while that item is hidden above.
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.b_account) {
                StatsActivity.start(getActivityContext());
            } else if (id == R.id.b_changepassword) {
                showChangePasswordDialog();
            } else if (id == R.id.b_how_to_pay) {
                drawer.openDrawer(GravityCompat.END);
            } else if (id == R.id.b_support) {
                WebViewActivity.start(this);
            }

            drawer.closeDrawer(GravityCompat.START);
            return true;
        });

        // setupWithViewPager follows adapter changes, so the tabs take their titles when
        // setupPager sets the adapter just after.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabTextColors(Color.rgb(200,200,200),Color.WHITE);
        tabLayout.setupWithViewPager(viewPager);
        setupPager();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    /**
     * Drops the pending selection runnable so it cannot touch views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search is forwarded to the fragment on the visible page, found by the same pager tag as
        // in applyPendingSelection.
        if(id == R.id.menu_search) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + viewPager.getCurrentItem());
            if (fragment != null) {
                ((InstituteFragment) fragment).onStartSearch();
            }
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears any earlier post before scheduling, so only one pending-selection run is queued. The
     * 1500 ms delay means the pager's fragments may already be attached when the runnable looks
     * one up.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(selectionRunnable, 1500);
    }

    @Override
    public void onInstituteInteraction(Institute institute, boolean openInfo) {
       // From the info icon, the about sheet opens first with a Courses button. From a tap
       // elsewhere on the row, courses load straight away.
       if(openInfo){

           loadAbout(institute.id);

            // The click listener is replaced on every call, so the Courses button always acts on
            // the institute opened last.
            btnCourses.setText("Courses");
            txtinstitute.setText("About Institute");
           bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


           btnCourses.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // Hides the sheet before the course request starts.
                   bottomSheetBehavior.setState(bottomSheetBehavior.STATE_HIDDEN);

                   loadCourses(institute);

               }
           });
        } else {
            loadCourses(institute);
        }
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideKeyboard() {

        if (getCurrentFocus() != null) {

            final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }

    }

    /**
     * Pages are built on demand: with no own institutes there is one page listing all institutes.
     * Otherwise position 0 lists all institutes and position 1 lists the user's own.
     */
    public class InstitutePagerAdapter extends FragmentPagerAdapter {

        public InstitutePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            if(myInstitutes.size()>0) {
                // Each fragment receives its own copy of the list, so changes made by a fragment
                // do not reach the activity's lists.
                if(position==1) return InstituteFragment.newInstance(new ArrayList<Institute>(myInstitutes),true);
                else return InstituteFragment.newInstance(new ArrayList<Institute>(instituteList),false);
            } else {
                return InstituteFragment.newInstance(new ArrayList<Institute>(instituteList),false);
            }
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, which use the same size check.
            return myInstitutes.size()>0?2:1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(myInstitutes.size()>0 && position==1) {
                return "MY INSTITUTIONS";
            }
            return "ALL INSTITUTIONS";
        }
    }
}
