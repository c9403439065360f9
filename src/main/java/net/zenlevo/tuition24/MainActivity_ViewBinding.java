/*
 * Connects MainActivity's view fields and click handlers to views found under a root view, and
 * later releases them. The constructor looks up each required view by id, casts it to the field's
 * type and stores it on the activity. For each clickable view it keeps a reference in this binder
 * and attaches a listener that calls one activity method. unbind may run only once, after
 * construction; it nulls the activity's fields and then detaches every listener it added.
 */
package net.zenlevo.tuition24;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity, held so unbind can clear its fields; a null value marks the bindings as
     * already cleared.
     */
    private MainActivity target;

    /**
     * Each clickable view is kept here because two of them (bLogin and b_account) have no field on
     * the activity, and unbind needs all seven to remove their listeners.
     */
    private View viewSignUp;

    private View viewChannels;

    private View viewInstitute;

    private View viewShortcode;

    private View viewSearch;

    private View viewLogin;

    private View viewAccount;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // The string names the field in the error thrown when the id is missing from the layout or
        // the view has another type, so a layout change shows up at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rlLogin = Utils.findRequiredViewAsType(source, R.id.rl_login, "field 'rlLogin'", LinearLayout.class);
        target.rlMain = Utils.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
        target.ivMain = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'ivMain'", ImageView.class);
        target.loaderProgressBar = Utils.findRequiredViewAsType(source, R.id.loader_progress_bar, "field 'loaderProgressBar'", ViewGroup.class);
        target.fb_login_button = Utils.findRequiredViewAsType(source, R.id.fb_login_button, "field 'fb_login_button'", ImageView.class);
        // The view is looked up once and then cast, so the same object becomes both the activity's
        // field and the click target.
        view = Utils.findRequiredView(source, R.id.ll_singup_parent, "field 'll_singup_parent' and method 'signUp'");
        target.ll_singup_parent = Utils.castView(view, R.id.ll_singup_parent, "field 'll_singup_parent'", LinearLayout.class);
        viewSignUp = view;
        // ButterKnife's debouncing listener ignores further clicks until the pending one is reset,
        // so a quick double tap calls signUp once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUp();
            }
        });
        target.dynBackImage = Utils.findRequiredViewAsType(source, R.id.dyn_back_image, "field 'dynBackImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.b_channels, "field 'bChannels' and method 'loadChannels'");
        target.bChannels = Utils.castView(view, R.id.b_channels, "field 'bChannels'", Button.class);
        viewChannels = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadChannels();
            }
        });
        view = Utils.findRequiredView(source, R.id.b_institute, "field 'bInstitute' and method 'loadInstitue'");
        target.bInstitute = Utils.castView(view, R.id.b_institute, "field 'bInstitute'", Button.class);
        viewInstitute = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadInstitue();
            }
        });
        view = Utils.findRequiredView(source, R.id.b_shortcode, "field 'bShortcode' and method 'loadShortCode'");
        target.bShortcode = Utils.castView(view, R.id.b_shortcode, "field 'bShortcode'", Button.class);
        viewShortcode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadShortCode();
            }
        });
        view = Utils.findRequiredView(source, R.id.b_search, "field 'b_search' and method 'onSearch'");
        target.b_search = Utils.castView(view, R.id.b_search, "field 'b_search'", Button.class);
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearch();
            }
        });
        target.txtServerDisplay = Utils.findRequiredViewAsType(source, R.id.txt_server_display, "field 'txtServerDisplay'", TextView.class);
        // The login button is bound only for its click; the activity gets no field for it, and the
        // reference lives only in viewLogin.
        view = Utils.findRequiredView(source, R.id.bLogin, "method 'signIn'");
        viewLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signIn();
            }
        });
        // Like bLogin, the account button has no field on the activity, only the loadAccount
        // handler.
        view = Utils.findRequiredView(source, R.id.b_account, "method 'loadAccount'");
        viewAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadAccount();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind fails here instead of calling setOnClickListener on the view references,
        // which the first call set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
		 this.target = null;

		// After this, any MainActivity code that reads these fields sees null, so code that runs
		// after unbind must check for it.
		target.toolbar = null;
		target.rlLogin = null;
		target.rlMain = null;
		target.ivMain = null;
		target.loaderProgressBar = null;
		target.fb_login_button = null;
		target.ll_singup_parent = null;
		target.dynBackImage = null;
		target.bChannels = null;
		target.bInstitute = null;
		target.bShortcode = null;
		target.b_search = null;
		target.txtServerDisplay = null;

		// The listeners capture the activity, so removing them stops clicks from reaching it after
		// unbinding.
		viewSignUp.setOnClickListener(null);
		viewSignUp = null;
		viewChannels.setOnClickListener(null);
		viewChannels = null;
		viewInstitute.setOnClickListener(null);
		viewInstitute = null;
		viewShortcode.setOnClickListener(null);
		viewShortcode = null;
		viewSearch.setOnClickListener(null);
		viewSearch = null;
		viewLogin.setOnClickListener(null);
		viewLogin = null;
		viewAccount.setOnClickListener(null);
		viewAccount = null;
	}
}
