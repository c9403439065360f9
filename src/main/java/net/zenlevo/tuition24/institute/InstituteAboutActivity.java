/*
 * Shows an institute's about page. It is launched through start with a serialized Institute, binds
 * its views, hides the courses button and requests the page by the institute's id. The request is
 * asynchronous, and a loading dialog is shown before it is enqueued and hidden in both callback
 * paths. A successful reply either loads a remote URL in the web view or renders HTML with header
 * and footer images. Failures show a toast, and a 401 reply also wipes the stored preferences and
 * the global session.
 */
package net.zenlevo.tuition24.institute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inschool.inschool.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.classes.AboutPage;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Institute;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.MyAdvancedWebView;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstituteAboutActivity extends AppCompatActivity {
    @BindView(R.id.courses)
    Button btnCourses;

    @BindView(R.id.institute)
    TextView txtinstitute;

    @BindView(R.id.detailed_img)
    ImageView detailedImg;

    @BindView(R.id.scrollview)
    ScrollView scrollView;

    @BindView(R.id.webview)
    MyAdvancedWebView webView;

    @BindView(R.id.img_header)
    ImageView imgHeader;

    @BindView(R.id.img_footer)
    ImageView imgFooter;

    /**
     * Holds the request started by loadPage, whose result goes to aboutCallback.
     */
    private Call<AboutPage> aboutCall;

    private Institute institute;

    LoadingDialog progressHelper;

    private final Callback<AboutPage> aboutCallback = new Callback<AboutPage>() {
        @Override
        public void onFailure(Call<AboutPage> call, Throwable t) {
            progressHelper.hide();
            showToast("Unable to connect. Please try again");
        }

        @Override
        public void onResponse(Call<AboutPage> call, Response<AboutPage> response) {
            progressHelper.hide();
            if (response.isSuccessful()) {
                AboutPage aboutPage = response.body();

                // is_useurl picks the display mode: the URL branch loads no header or footer
                // images, and the inline branch renders rich_description and fetches both images.
                if (aboutPage.is_useurl) {
                    webView.loadUrl(aboutPage.url);
                } else {
                    webView.loadData(aboutPage.rich_description + "" , "text/html; charset=UTF-8", null);
                    RequestCreator creator;
                    creator = Picasso.get().load(aboutPage.getHeaderImage("media/institutions/"));
                    // A target height of 0 lets Picasso scale each image to the view's current
                    // width and keep its aspect ratio.
                    creator.resize(imgHeader.getWidth(), 0);
                    creator.into(imgHeader);
                    creator = Picasso.get().load(aboutPage.getFooterImage("media/institutions/"));
                    creator.resize(imgFooter.getWidth(), 0);
                    creator.into(imgFooter);
                }
            } else {
                // A 401 is treated as an invalid login token: the "preferences" file is cleared
                // and the user is asked to log in again.
                if (response.code() == 401) { // bad token
                    getSharedPreferences("preferences", MODE_PRIVATE).edit().clear().apply();
                    showToast("Please login");
                    Global.clearSession();
                } else {
                    ApiError apiError = ErrorParser.parseError(response);
                    // Only errors that parse with code -3 show the server's own message, and any
                    // other code gets the generic text.
                    if (apiError.getCode() == -3) {
                        showToast(apiError.getMessage());
                    } else {
                        showToast("Unexpected Error. Please try again");
                    }
                }
            }
            // On an unsuccessful response the body is null, and string concatenation then logs the
            // text null.
            Log.println(Log.ASSERT, "call", response.body() + "");
        }
    };


    /**
     * Clears the old page, images and detail image first, so nothing stale is shown while the new
     * request is in flight.
     */
    private void loadPage(int id) {
        webView.loadData("" , "text/html; charset=UTF-8", null);
        imgHeader.setImageDrawable(null);
        imgFooter.setImageDrawable(null);
        detailedImg.setImageDrawable(null);
        aboutCall = ApiClient.apiService.getInstitutionWebpage(id);
        progressHelper.show();
        aboutCall.enqueue(aboutCallback);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * The institute travels under the key "INSTITUTE", which onCreate reads back, so the activity
     * must be opened this way.
     */
    public static void start(Context context, Institute institute) {
        Intent intent = new Intent(context, InstituteAboutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("INSTITUTE", institute);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_institute_detailed);
        // Binding has to come before any use of the annotated view fields below.
        ButterKnife.bind(this);

        // Get data from intent
        institute = (Institute) getIntent().getSerializableExtra("INSTITUTE");


        // The dialog must exist before loadPage, which shows it.
        progressHelper = new LoadingDialog(this);
        btnCourses.setVisibility(View.GONE);

        loadPage(institute.id);
    }
}
