/*
 * Fills the seven view fields of InstituteAboutActivity by looking up each id in the source
 * hierarchy and casting the view to the field's declared type. unbind nulls the same fields and
 * throws IllegalStateException if it is called a second time.
 */
package net.zenlevo.tuition24.institute;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.helpers.MyAdvancedWebView;

public class InstituteAboutActivity_ViewBinding implements Unbinder {
    private InstituteAboutActivity target;

    public InstituteAboutActivity_ViewBinding(InstituteAboutActivity target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has a different type, so a layout
        // missing any of these views fails at bind time.
        target.btnCourses = Utils.findRequiredViewAsType(source, R.id.courses, "field 'btnCourses'", Button.class);
        target.txtinstitute = Utils.findRequiredViewAsType(source, R.id.institute, "field 'txtinstitute'", TextView.class);
        target.detailedImg = Utils.findRequiredViewAsType(source, R.id.detailed_img, "field 'detailedImg'", ImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", MyAdvancedWebView.class);
        target.imgHeader = Utils.findRequiredViewAsType(source, R.id.img_header, "field 'imgHeader'", ImageView.class);
        target.imgFooter = Utils.findRequiredViewAsType(source, R.id.img_footer, "field 'imgFooter'", ImageView.class);
    }

    @Override
    public void unbind() {
        InstituteAboutActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what lets a repeated unbind detect that the bindings are
        // already gone.
        this.target = null;

        target.btnCourses = null;
        target.txtinstitute = null;
        target.detailedImg = null;
        target.scrollView = null;
        target.webView = null;
        target.imgHeader = null;
        target.imgFooter = null;
    }
}
