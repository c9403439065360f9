/*
 * Binds ChannelsActivity's toolbar, pager, bottom sheet, buttons, text, images, scroll view and
 * web view from the inflated layout, and sends clicks on the courses button to onCourses. Each
 * lookup is required, so a missing view id fails at bind time with an error naming the field.
 * unbind nulls every bound field and the courses click listener, and it throws
 * IllegalStateException if called again.
 */
package net.zenlevo.tuition24.channels;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.helpers.MyAdvancedWebView;

public class ChannelsActivity_ViewBinding implements Unbinder {
  private ChannelsActivity target;

  private View viewCourses;

  public ChannelsActivity_ViewBinding(final ChannelsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", ViewGroup.class);
    // The courses view is both a field and a click target. It is found once, cast to Button for
    // the field and kept in viewCourses so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.courses, "field 'btnCourses' and method 'onCourses'");
    target.btnCourses = Utils.castView(view, R.id.courses, "field 'btnCourses'", Button.class);
    viewCourses = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCourses();
      }
    });
    // joinCourse is bound as a field only, and no click listener is set for it here.
    target.joinCourse = Utils.findRequiredViewAsType(source, R.id.joincourse, "field 'joinCourse'", Button.class);
    target.txtinstitute = Utils.findRequiredViewAsType(source, R.id.institute, "field 'txtinstitute'", TextView.class);
    target.detailedImg = Utils.findRequiredViewAsType(source, R.id.detailed_img, "field 'detailedImg'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", MyAdvancedWebView.class);
    target.imgHeader = Utils.findRequiredViewAsType(source, R.id.img_header, "field 'imgHeader'", ImageView.class);
    target.imgFooter = Utils.findRequiredViewAsType(source, R.id.img_footer, "field 'imgFooter'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChannelsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.layoutBottomSheet = null;
    target.btnCourses = null;
    target.joinCourse = null;
    target.txtinstitute = null;
    target.detailedImg = null;
    target.scrollView = null;
    target.webView = null;
    target.imgHeader = null;
    target.imgFooter = null;

    // Only the courses view was given a listener, so it is the only one cleared.
    viewCourses.setOnClickListener(null);
    viewCourses = null;
  }
}
