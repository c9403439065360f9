/*
 * Connects each of CoursesActivity's bound view fields to the view with the matching id in the
 * inflated layout, and clears those fields again on unbind. ButterKnife.bind(this) in
 * CoursesActivity finds this class by its name.
 */
package net.zenlevo.tuition24.institute;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.inschool.inschool.R;

import net.zenlevo.tuition24.helpers.MyAdvancedWebView;

public class CoursesActivity_ViewBinding implements Unbinder {
  private CoursesActivity target;

  /**
   * Each lookup is required: if an id is missing or has the wrong type, binding fails with a
   * message naming the field given here. Every field annotated in CoursesActivity must have a line
   * here.
   */
  public CoursesActivity_ViewBinding(CoursesActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", ViewGroup.class);
    target.btnCourses = Utils.findRequiredViewAsType(source, R.id.courses, "field 'btnCourses'", Button.class);
    target.joinCourse = Utils.findRequiredViewAsType(source, R.id.joincourse, "field 'joinCourse'", Button.class);
    target.txtinstitute = Utils.findRequiredViewAsType(source, R.id.institute, "field 'txtinstitute'", TextView.class);
    target.detailedImg = Utils.findRequiredViewAsType(source, R.id.detailed_img, "field 'detailedImg'", ImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", MyAdvancedWebView.class);
    target.imgHeader = Utils.findRequiredViewAsType(source, R.id.img_header, "field 'imgHeader'", ImageView.class);
    target.imgFooter = Utils.findRequiredViewAsType(source, R.id.img_footer, "field 'imgFooter'", ImageView.class);
  }

  /**
   * Clears target first, so a second unbind throws instead of silently doing nothing. Then every
   * view field is nulled so the activity no longer holds references to the layout's views.
   */
  @Override
  public void unbind() {
    CoursesActivity target = this.target;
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
  }
}
