/*
 * Shows a scrolling column of images inside a MyListView and keeps lesson playback or recording in
 * step with image loading. addImage and clearImages edit three parallel lists of URL, id and
 * aspect ratio, then install a fresh ImageAdapter. The adapter's rows read those lists by position
 * and load each URL through Fresco. While an image loads, the hosting activity's lesson is paused,
 * and it resumes once the image is set or fails. scrollListView moves the list from any thread by
 * posting to the UI thread.
 */
package net.zenlevo.tuition24.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.inschool.inschool.R;

import java.util.ArrayList;
import java.util.List;

import net.zenlevo.tuition24.Utills.FitWidthScaleType;
import net.zenlevo.tuition24.lesson.LessonPlaybackThread;
import net.zenlevo.tuition24.lesson.StudentLRActivity;
import net.zenlevo.tuition24.lesson.TutorLRActivity;
import net.zenlevo.tuition24.views.MyListView;

public class ImagePanel {
    private Activity activity;
    MyListView listView;
    ImageAdapter adapter;
    /**
     * The three lists are kept the same length and index-aligned; adapter position i reads entry i
     * of each.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> imageIds = new ArrayList<>();
    private ArrayList<Float> aspectRatios = new ArrayList<>();


    /**
     * The list view comes from the caller; rows appear only after addImage or clearImages installs
     * an adapter.
     */
    public ImagePanel(Activity activity, MyListView listView, LessonPlaybackThread lpt) {
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * Linear search over the string ids; for example, ids ["0","350"] with id 350 give 1, and an
     * id not present gives -1.
     */
    private int indexOfId(int id) {
        int i = 0;
        for (String s : imageIds) {
            if (s.equalsIgnoreCase(String.valueOf(id))) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * scrollY serves as the image id and is stored as text; a duplicate is appended, not merged.
     */
    public void addImage(String url, int scrollY, float aspectRatio) {
        Log.println(Log.ASSERT,"Image",url+" & "+scrollY+"&"+url+"&"+aspectRatio);
        indexOfId(scrollY);
        imageUrls.add(url);
        imageIds.add(String.valueOf(scrollY));
        aspectRatios.add(aspectRatio);
        // Replacing the adapter makes the list re-read all entries, so each add rebuilds the whole
        // column.
        adapter = new ImageAdapter(activity, imageIds);
        listView.setAdapter(adapter);

    }

    public void clearImages() {
        imageUrls.clear();
        imageIds.clear();
        aspectRatios.clear();
        // Scrolls to the top before the emptied adapter is installed.
        listView.scrollToItem(0, 0);
        adapter = new ImageAdapter(activity, imageIds);
        listView.setAdapter(adapter);

    }

    /**
     * Can be called from any thread, since the scroll is posted to the UI thread. offset is passed
     * negated.
     */
    public void scrollListView(int first, int offset) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.scrollToItem(first, -offset);
            }
        });
    }


    public class ImageAdapter extends ArrayAdapter<String> {

        public ImageAdapter(Context ctx, List<String> list) {
            super(ctx, R.layout.item_image_panel, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // A new row is inflated on each call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.item_image_panel, parent, false);
            DraweeView<GenericDraweeHierarchy> imageView = customView.findViewById(R.id.my_image_view);
            // Setting the ratio first gives the row its final height before the bitmap arrives.
            imageView.setAspectRatio(aspectRatios.get(position));

            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setActualImageScaleType(new FitWidthScaleType());
            Uri uri = Uri.parse(imageUrls.get(position));
            // Progressive rendering lets progressive JPEGs show lower-quality scans first; those
            // go to onIntermediateImageSet before the final image.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
            // Each row gets its own listener, so every row's load triggers its own pause and
            // resume.
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                    super.onSubmit(id, callerContext);
                    // Student playback or tutor recording pauses while an image loads, and is
                    // resumed in onFinalImageSet, or in onFailure when the image cannot be loaded.
                    if (activity instanceof StudentLRActivity) {
                        ((StudentLRActivity) activity).pauseLesson();
                    } else if (activity instanceof TutorLRActivity) {
                        ((TutorLRActivity) activity).onRecordingPaused();
                    }
                }

                @Override
                public void onFinalImageSet(
                        String id,
                        ImageInfo imageInfo,
                        Animatable anim) {
                    if (imageInfo == null) {
                        return;
                    }

                    if (activity instanceof StudentLRActivity) {
                        ((StudentLRActivity) activity).resumeLesson();
                    } else if (activity instanceof TutorLRActivity) {
                        ((TutorLRActivity) activity).onRecordingResumed();
                    }
                    QualityInfo qualityInfo = imageInfo.getQualityInfo();
                    FLog.d(
                            "Final image received! " +
                                    "Size %d x %d",
                            "Quality level %d, good enough: %s, full quality: %s",
                            imageInfo.getWidth(),
                            imageInfo.getHeight(),
                            qualityInfo.getQuality(),
                            qualityInfo.isOfGoodEnoughQuality(),
                            qualityInfo.isOfFullQuality());
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    FLog.e(getClass(), throwable, "Error loading %s", id);
                    if (activity instanceof StudentLRActivity) {
                        ((StudentLRActivity) activity).resumeLesson();
                    } else if (activity instanceof TutorLRActivity) {
                        ((TutorLRActivity) activity).onRecordingResumed();
                    }
                }
            };

            // Auto-play starts animated images; passing the old controller lets Fresco reuse it
            // when the view already had one.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(true)
                    .setOldController(imageView.getController())
                    .build();
            imageView.setController(controller);
            return customView;

        }
    }
}
