/*
 * Runs the tutor's lesson-recording screen: a drawing board (TutorView) with an equation overlay,
 * push-to-talk voice capture, an image gallery and a playback thread that drives the on-screen
 * timer. onCreate binds the views, takes the AudioController and DrawSender instances and creates
 * the LessonPlaybackThread, then waits for the first layout to scale the screen and run initViews,
 * which wires the views and loads the lesson named in the intent. Loading reads the stored draw
 * and voice buffers off the UI thread, then onLastPacketTimes restores counters and the timer,
 * replays the stored draws and fetches gallery images. The record toggle drives setRecording, and
 * the shared equationMode flag decides whether colour, brush, text, scroll and undo go to the
 * board or to the equation overlay.
 */
package net.zenlevo.tuition24.lesson;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.inschool.inschool.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.Utills.AppUtils;
import net.zenlevo.tuition24.Utills.BufferStore;
import net.zenlevo.tuition24.Utills.FileUtils;
import net.zenlevo.tuition24.Utills.GalleryAnimator;
import net.zenlevo.tuition24.Utills.SlideAnimator;
import net.zenlevo.tuition24.classes.AllImages;
import net.zenlevo.tuition24.classes.ApiResult;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.ImagePanel;
import net.zenlevo.tuition24.helpers.LinkOrLesson;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.ScreenScaler;
import net.zenlevo.tuition24.helpers.libraries.lr.dialogs.ConfirmDialog;
import net.zenlevo.tuition24.helpers.libraries.lr.dialogs.PenDialog;
import net.zenlevo.tuition24.helpers.libraries.lr.dialogs.TextDialog;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.DrawBuffer;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.DrawSender;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.TutorView;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.views.EquationView;
import net.zenlevo.tuition24.views.HoloCircleSeekBar;
import net.zenlevo.tuition24.views.MyListView;
import net.zenlevo.tuition24.views.RewindAndForwardButton;

import io.socket.client.Ack;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rjsv.floatingmenu.floatingmenubutton.FloatingMenuButton;
import rjsv.floatingmenu.floatingmenubutton.listeners.FloatingMenuStateChangeListener;

import unnamed.AudioController;
import unnamed.GalleryAdapter;
import unnamed.DataBuffer;

/**
 * Acts as the listener for both views' touch positions and board scrolling, for the playback
 * thread's position and error callbacks, for the lesson drawer's selection and for the options
 * popup menu.
 */
public class TutorLRActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, TutorView.TouchPositionListener, EquationView.TouchPositionListener, LessonPlaybackThread.PlaybackListener, SelectLessonFragmentDrawer.LessonSelectionListener, TutorView.ScrollListener {

    @BindView(R.id.tutor_view)
    public TutorView tutorView;
    @BindView(R.id.equation_view)
    EquationView equationView;
    @BindView(R.id.time)
    TextView tvTime;
    @BindView(R.id.lesson)
    TextView tvLesson;
    /**
     * Live toggle; its value is read only once, on the first call to setRecording, and the toggle
     * is then disabled.
     */
    @BindView(R.id.live)
    ToggleButton tbLive;
    /**
     * Record toggle; onRecord passes every change to setRecording, and onPause and the time limit
     * uncheck it, which stops recording.
     */
    @BindView(R.id.record)
    ToggleButton tbRecord;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * Switches equationMode through onEquationDraw and emits the equation start and end markers.
     */
    @BindView(R.id.equationeDraw)
    ToggleButton equationeDraw;
    @BindView(R.id.DrawOC)
    ToggleButton DrawOC;
    /**
     * Push-to-talk toggle; setRecording checks and unchecks it, and onSwitch starts or stops audio
     * capture.
     */
    @BindView(R.id.ptt)
    ToggleButton sPtt;
    @BindView(R.id.headerlock)
    ToggleButton headerlock;
    /**
     * Created in onCreate before the layout callback, because initViews hands it to ImagePanel.
     */
    LessonPlaybackThread recordThread;
    @BindView(R.id.anima_header)
    RelativeLayout anima_header;
    @BindView(R.id.undo)
    ImageButton bUndo;
    /**
     * Circular seek bar whose value, when the user stops dragging, is mapped to a brush size of 5
     * to 20 by brushSizeFromProgress.
     */
    @BindView(R.id.adCountDownBar)
    HoloCircleSeekBar brushSizeRing;
    @BindView(R.id.scroll_up)
    RewindAndForwardButton bScrollUp;
    @BindView(R.id.scroll_down)
    RewindAndForwardButton bScrollDown;
    @BindView(R.id.addimage)
    ImageButton bAddimage;
    @BindView(R.id.addautoimage)
    ImageButton bAddautoimage;
    @BindView(R.id.text)
    ImageButton bText;
    @BindView(R.id.pen)
    ImageButton bPen;
    @BindView(R.id.options)
    ImageView imgOptions;
    @BindView(R.id.global_layout)
    RelativeLayout global_layout;
    @BindView(R.id.resize_layout)
    RelativeLayout resize_layout;
    @BindView(R.id.my_floating_button)
    FloatingMenuButton my_floating_button;
    @BindView(R.id.progreeBar)
    SeekBar progreeBar;
    @BindView(R.id.progressParent)
    FrameLayout progressParent;
    @BindView(R.id.gallerPanel)
    FrameLayout gallerPanel;
    @BindView(R.id.close_gallery)
    ImageView close_gallery;
    @BindView(R.id.main_logo)
    public ImageView main_logo;
    @BindView(R.id.galleryView)
    RecyclerView galleryView;
    @BindView(R.id.scroll_lr)
    ConstraintLayout scroll_lr;
    @BindView(R.id.imagePanel)
    MyListView imagePanel;
    @BindView(R.id.closeAction)
    TextView closeaction;
    @BindView(R.id.playAction)
    TextView playAction;
    AudioController audioController;
    /**
     * Mirrors the live toggle; it takes effect only when audioController and drawSender are
     * initialised on the first recording.
     */
    boolean liveEnabled = false;
    /**
     * Manager used to show the text, pen and confirm dialogs.
     */
    FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * True while strokes, colour, brush, text, scroll and undo target the equation overlay instead
     * of the board; onEquationDraw sets it, and replayDraws sets it from the recorded markers.
     * Being volatile, every thread reads the latest value written.
     */
    private volatile boolean equationMode = false;
    /**
     * Each colour sub-item gives the floating button a matching filled background and sets the
     * paint colour on the active view; "black" uses the background colour resource and "white" the
     * primary text colour. The pen item opens the pen dialog and returns without changing the
     * colour.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sub_amber:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_amber_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.amber_500));
                    break;
                case R.id.sub_black:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_black_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.colorBackground));
                    break;
                case R.id.sub_green:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_green_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.green_500));
                    break;
                case R.id.sub_grey:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_material_grey_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.material_grey));
                    break;
                case R.id.sub_orange:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_orange_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.orange_500));
                    break;
                case R.id.sub_pen:
                    onPen();
                    return;
                case R.id.sub_red:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_red_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.red_500));
                    break;
                case R.id.sub_deep_orange:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_deep_orange_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.deep_orange_500));
                    break;
                case R.id.sub_teal:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_teal_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.teal_500));
                    break;
                case R.id.sub_white:
                    my_floating_button.setBackgroundResource(R.drawable.ic_filled_white_10dp);
                    setPaintColor(AppUtils.getColorCompat(TutorLRActivity.this, R.color.textPrimary));
                    break;
            }
        }
    };
    SlideAnimator headerAnimator;
    /**
     * Created in initViews; imagesCallback writes into it, so images must not be requested before
     * initViews has run.
     */
    private GalleryAdapter galleryAdapter;
    SelectLessonFragmentDrawer lessonDrawer;
    DrawSender drawSender;
    Channel channel;
    Lesson lesson;
    /**
     * Becomes true on the first setRecording call that has a lesson; it guards the one-time audio
     * and draw initialisation and the paused and resumed hooks.
     */
    boolean recordingStarted = false;
    /**
     * Edit states saved when recording pauses and restored when it resumes; before the first
     * recording the board is editable and the overlay is not.
     */
    private boolean tutorEditEnabled = true;
    private boolean equationEditEnabled = false;
    /**
     * Last touch coordinates reported by onPosition(float, float); drawText places text at this
     * point.
     */
    float touchX;
    float touchY;
    /**
     * Both flags are set by requestLastPackTime and onLastPacketTimes and cleared by resetFlags.
     */
    public boolean lastPackSent = false, lastPackTimeSaved = false;
    LoadingDialog progressHelper;
    /**
     * Current pen colour and size, kept so that PenDialog opens with them preselected.
     */
    int paintColor = Color.WHITE;
    int brushSize = 10;
    public ImagePanel imagePanelController;
    /**
     * Playback position in milliseconds, written by onPosition(long); startRecording resumes from
     * it, and imagesCallback auto-adds an image only while it is still 0.
     */
    public long elapsedTime = 0;
    /**
     * Filled on the background thread of loadDrawsAsync; drawBuffers is a raw list whose
     * DrawBuffer entries saveDrawsAndReplay turns back into actions.
     */
    private BufferStore drawStorage;
    private ArrayList drawBuffers;
    /**
     * Warning and hard-stop limits in whole minutes; at 52 elapsed minutes the title reads "You
     * have 08 minutes…", and at 60 recording is forced off.
     */
    private int warningMinutes = 50, maxMinutes = 60;
    /**
     * Loads the lesson's server images into the gallery; for a lesson that has not started yet
     * (elapsedTime 0) with at least one image, it also triggers the auto-add button. Failures
     * leave the gallery as it was.
     */
    Callback<List<AllImages>> imagesCallback = new Callback<List<AllImages>>() {
        @Override
        public void onResponse(Call<List<AllImages>> call, Response<List<AllImages>> response) {
            galleryAdapter.setImages(response.body());
            try {
                if (elapsedTime == 0 && response.body().size() > 0) {
                    // Posted to the UI thread because triggerAutoClick touches the gallery adapter
                    // and its views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            triggerAutoClick();
                        }
                    });
                }

            } catch (Exception e) {
                // A null body or any error in the check is only logged; the gallery has already
                // been given the body.
                Log.println(Log.ASSERT, "ERROR", "" + e);
            }
        }

        @Override
        public void onFailure(Call<List<AllImages>> call, Throwable t) {

        }
    };

    /**
     * Defers all view setup until global_layout has been measured, because its width and height
     * are 0 before the first layout pass and ScreenScaler needs the real size.
     */
    private void setupLayoutListener() {
        global_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure you call it only once :
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists only from API 16 onwards; older releases
                    // have only the deprecated removeGlobalOnLayoutListener.
                    global_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    global_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // The scaler has to be initialised with the measured size before getInstance is
                // used.
                ScreenScaler.init(global_layout.getWidth(), global_layout.getHeight());
                // Scaling errors are swallowed so that initViews still runs with an unscaled
                // layout.
                try {
                    ScreenScaler.getInstance().applyToLayout(resize_layout);
                    my_floating_button.setParentWandH(ScreenScaler.getInstance().getScaledSize());
                } catch (Exception e) {

                }
                // Everything initViews creates, including the gallery adapter, progressHelper and
                // the lesson load, therefore exists only after the first layout.
                initViews();
            }
        });
    }

    /**
     * Integer mapping of progress 0 to 100 onto sizes 5 to 20, for example 0 → 5, 50 → 5 + 750/100
     * = 12 and 100 → 20.
     */
    private int brushSizeFromProgress(int progress) {
        return 5 + (progress * 15 / 100);
    }

    /**
     * Does nothing when the intent carries no lesson; initViews then opens the options menu
     * instead. Socket connection errors are ignored so that local loading still proceeds.
     */
    private void loadLessonFromIntent() {
        if (getIntent().getSerializableExtra("arg_lesson") == null) {
            return;
        }
        try {
            Global.getConnectedSocket();
        } catch (Exception e) {

        }
        lesson = (Lesson) getIntent().getSerializableExtra("arg_lesson");
        // Shows the bare name at once; updateLessonTitle then replaces it with the name plus its
        // published status.
        tvLesson.setText(String.format("%s", lesson.name));
        // This dialog stays up until saveDrawsAndReplay or replayDraws hides it after the buffers
        // have loaded.
        progressHelper.show();
        loadDrawsAsync();
        updateLessonTitle();

    }

    /**
     * Empty text is ignored; other text is placed at the coordinates last stored by
     * onPosition(float, float), on whichever view equationMode selects.
     */
    public void drawText(String text, int brushSize) {
        if (!text.equals("")) {
            if (equationMode) {
                equationView.addText(text, touchX, touchY, brushSize);
            } else {
                tutorView.addText(text, touchX, touchY, brushSize);
            }
        }
    }


    /**
     * Reads the picked file into memory and decodes only its bounds to learn the pixel size, then
     * uploads the bytes as multipart field "image" for the current lesson. Any read error returns
     * before the upload, and the server's reply string is added to the board with the measured
     * width and height.
     */
    private void uploadImage(Uri dataUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] data = null;
        try {
            String filePath = FileUtils.getPath(dataUri, TutorLRActivity.this);
            File file = new File(filePath);
            InputStream inputStream = new FileInputStream(file);//You can get an inputStream using any IO API
            // The array is sized from available(), and a single read call fills it.
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            // With inJustDecodeBounds set, decodeFile allocates no bitmap and only fills outWidth
            // and outHeight, which onResponse later uses.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        MultipartBody.Part bodyImage = MultipartBody.Part.createFormData("image", "image", RequestBody.create(MediaType.parse("multipart/form-data"), data));
        progressHelper.show();
        ApiClient.apiService.uploadLessonImage(bodyImage, "" + lesson.id).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                try {
                    // The reply payload is cast to String; a null body or another type throws, and
                    // the catch still hides the dialog.
                    String data = (String) response.body().data;
                    tutorView.addImage(data, options.outWidth, options.outHeight);
                    progressHelper.hide();
                    Log.println(Log.ASSERT, "image", "" + data);
                } catch (Exception e) {
                    progressHelper.hide();
                    Log.println(Log.ASSERT, "ERROR", "" + e);
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                progressHelper.hide();
            }
        });
    }

    /**
     * Places a gallery image on the board at the size stored with it, without uploading.
     */
    private void showImage(AllImages imageInfo) {
        tutorView.addImage(imageInfo.img, imageInfo.width, imageInfo.height);

    }

    /**
     * Runs once from the layout callback: it builds the gallery and the image panel, attaches
     * drawSender and this activity to both views, keeps editing off until recording starts and
     * disables the recording controls. progressHelper must exist before loadLessonFromIntent,
     * which shows it.
     */
    private void initViews() {
        galleryAdapter = new GalleryAdapter(this, galleryView);
        // The strip's phone button picks an image from the device; onActivityResult uploads it.
        findViewById(R.id.pick_image).setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 240));
        imagePanelController = new ImagePanel(this, imagePanel, recordThread);
        channel = (Channel) getIntent().getSerializableExtra("channel");
        tutorView.setTutorDrawingListener(drawSender);
        tutorView.setTouchPositionListener(this);
        tutorView.setEnableEdit(false);
        tutorView.setListeners(this, imagePanelController);

        equationView.setTutorDrawingListener(drawSender);
        equationView.setTouchPositionListener(this);
        equationView.setEnableEdit(false);


        // The same set of controls that setRecording enables and disables.
        disableViews(sPtt, bUndo, my_floating_button, bScrollUp, bScrollDown, bText, equationeDraw, DrawOC, bAddimage, bAddautoimage);
        progressHelper = new LoadingDialog(this);
        setupScrollButtons();
        if (getIntent().getSerializableExtra("arg_lesson") == null) {
            // Without a lesson, the options popup opens at once so the tutor can pick or select a
            // lesson.
            imgOptions.performClick();
        }
        // The lesson drawer gets the channel and the tutor flag, and it reports picks back through
        // onLessonSelected.
        lessonDrawer = new SelectLessonFragmentDrawer();
        lessonDrawer.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel", channel);
        bundle.putBoolean("isTutor", true);
        lessonDrawer.setArguments(bundle);
        showFragment(lessonDrawer, SelectLessonFragmentDrawer.TAG);
        loadLessonFromIntent();
    }


    /**
     * Only single clicks are used: each one calls scrollDown or scrollUp; the repeat-interval
     * callbacks are left empty.
     */
    private void setupScrollButtons() {
        bScrollDown.setIntervalListen(new RewindAndForwardButton.IntervalListener() {
            @Override
            public void onIntervalStart(View view) {

            }

            @Override
            public void onIntervalEnd(View view) {

            }

            @Override
            public void onClick(View view) {
                scrollDown();
            }
        });
        bScrollUp.setIntervalListen(new RewindAndForwardButton.IntervalListener() {
            @Override
            public void onIntervalStart(View view) {

            }

            @Override
            public void onIntervalEnd(View view) {

            }

            @Override
            public void onClick(View view) {
                scrollUp();
            }
        });
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Rebuilds both views from serialized actions with the senders detached, so replayed strokes
     * are not recorded or sent again. The equation start and end markers switch equationMode, and
     * images always go to the board. For stroke, EQ_START, stroke, image, EQ_END, stroke the
     * targets are board, overlay, overlay, board, board, board.
     */
    private void replayDraws(List<ApiResult.Draw> data) {
        // Detach the senders so that replayed actions are not sent again
        tutorView.tutorDrawingListener = null;
        equationView.tutorListener = null;
        for (ApiResult.Draw draw : data) {
            try {
                SerializableAction action = SerializableAction.deserialize(draw.data.data);
                if (action.getActionType() == SerializableAction.ActionType.TYPE_EQ_START)
                    equationMode = true;
                if (action.getActionType() == SerializableAction.ActionType.TYPE_EQ_END)
                    equationMode = false;
                if (equationMode && action.getActionType() != SerializableAction.ActionType.TYPE_IMAGE)
                    equationView.applyAction(action);
                else
                    tutorView.applyAction(action);

            } catch (Exception e) {

            }
        }
        try {
            progressHelper.hide();
        } catch (Exception e) {

        }
        // Both views repaint once after the whole batch; the senders are then reattached so new
        // drawing is recorded again. equationMode stays as the last marker left it.
        tutorView.redrawAll();
        equationView.rebuildBitmap();

        tutorView.tutorDrawingListener = drawSender;
        equationView.tutorListener = drawSender;
    }

    /**
     * On a background thread, opens the "draw" and "ptt" stores for the lesson; drawBuffers is
     * kept in a field and the voice list is returned. On the UI thread it passes the counts and
     * last timestamps to onLastPacketTimes, falling back to zeros on any error, for example 3
     * voice buffers ending at 42000 and 10 draws ending at 45000 give (3, 10, 42000, 45000).
     */
    private void loadDrawsAsync() {
        new AsyncTask<Void, Void, ArrayList>() {

            LoadingDialog loadingDialog;

            @Override
            protected ArrayList doInBackground(Void... params) {
                drawStorage = new BufferStore(TutorLRActivity.this);
                drawStorage.open(lesson.id, "draw");
                drawBuffers = drawStorage.loadBuffers();
                BufferStore voiceStorage = new BufferStore(TutorLRActivity.this);
                voiceStorage.open(lesson.id, "ptt");
                return voiceStorage.loadBuffers();
            }

            @Override
            protected void onPostExecute(ArrayList list) {
                super.onPostExecute(list);
                loadingDialog.hide();
                try {
                    onLastPacketTimes(list.size(), drawBuffers.size(), list.size() > 0 ? ((DataBuffer) list.get(list.size() - 1)).time : 0, drawBuffers.size() > 0 ? ((DrawBuffer) drawBuffers.get(drawBuffers.size() - 1)).runningTime : 0);
                    // Only the voice list is cleared; drawBuffers is still needed by
                    // saveDrawsAndReplay.
                    list.clear();
                } catch (Exception e) {
                    onLastPacketTimes(0, 0, 0, 0);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new LoadingDialog(TutorLRActivity.this);
                loadingDialog.show();
            }
        }.execute();
    }


    /**
     * Tells the server over the socket that this client left the lesson; without a lesson nothing
     * is sent.
     */
    private void notifyLeave() {
        if (lesson != null) {
            Global.getSocket().emit("leave", lesson.id);
        }

    }

    /**
     * Scrolls the active view by 20 % of its height per click; scrollUp uses -20.
     */
    private void scrollDown() {
        // The overlay and the board use different scroll methods, but both receive the same 20
        // amount.
        if (equationMode)
            equationView.scrollContent(0, 20);
        else
            tutorView.scrollByPercent(0, 20);
    }

    private void scrollUp() {
        if (equationMode)
            equationView.scrollContent(0, -20);
        else
            tutorView.scrollByPercent(0, -20);
    }

    /**
     * Centres the 150 dp ring on the 50 dp floating button, which comes to x − 50 dp. At density
     * 1, x = 200 gives 150, and x = 20 gives |−30| = 30, so near the edge abs mirrors the position
     * rather than clamping it.
     */
    private void positionBrushSizeRing(float x, float y) {
        float sw = AppUtils.dpToPx(150, this), sh = AppUtils.dpToPx(150, this), cw = AppUtils.dpToPx(50, this), ch = AppUtils.dpToPx(50, this);
        brushSizeRing.setX(Math.abs(x - (sw / 2) + (cw / 2)));
        brushSizeRing.setY(Math.abs(y - (sh / 2) + (ch / 2)));
    }

    /**
     * Without a lesson, it opens the lesson drawer and unchecks the record toggle. The first call
     * with a lesson fixes the live mode for the audio and draw senders and locks the live toggle.
     * Starting enables the controls, restores the saved edit states and resumes the playback
     * thread; stopping saves those states first, so the next start restores them.
     */
    private void setRecording(boolean setRecord) {

        if (lesson == null) {
            showToast("Select Lesson");
            handleMenuAction(R.id.menu_select_lesson);
            tbRecord.setChecked(false);
            return;
        }

        if (!recordingStarted) {
            recordingStarted = true;
            if (!Global.getSocket().connected()) {
                Global.getConnectedSocket();
            }
            disableViews(tbLive);
            audioController.init(liveEnabled);
            drawSender.init(liveEnabled);

        }
        if (setRecord) {
            enableViews(sPtt, bUndo, my_floating_button, bScrollUp, bScrollDown, bText, equationeDraw, DrawOC, bAddimage, bAddautoimage);
            sPtt.setChecked(true);
            audioController.startCapture();
            startRecording();
            tutorView.setEnableEdit(tutorEditEnabled);
            equationView.setEnableEdit(equationEditEnabled);
            // A Thread can be started only once, so later resumes rely on playFrom in
            // startRecording.
            if (!recordThread.isAlive())
                recordThread.start();
        } else {
            // Read before both views are disabled below, otherwise the saved states would always
            // be false.
            tutorEditEnabled = tutorView.getEnableEdit();
            equationEditEnabled = equationView.getEnableEdit();
            disableViews(sPtt, bUndo, my_floating_button, bScrollUp, bScrollDown, bText, equationeDraw, DrawOC, bAddimage, bAddautoimage);
            sPtt.setChecked(false);
            tutorView.setEnableEdit(false);
            equationView.setEnableEdit(false);
            try {
                audioController.stopCapture();
            } catch (Exception e) {
            }
            stopRecording();
            my_floating_button.closeMenu();

        }
    }


    private void triggerAutoClick() {
        onAutoAddImage(null);
    }

    /**
     * Lists the lesson's directory on the UI thread, falling back to an empty array on any error,
     * deletes each file in the background, then hides the progress dialog and closes the activity.
     */
    private void deleteLessonFiles() {
        new AsyncTask<Void, Void, Void>() {

            File[] files;

            @Override
            protected Void doInBackground(Void... voids) {
                for (File file : files) {
                    try {
                        if (file.exists())
                            file.delete();
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressHelper.hide();
                finish();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    files = drawSender.getLessonDirectory(String.valueOf(lesson.id)).listFiles();
                } catch (Exception e) {
                    files = new File[0];
                }
            }
        }.execute();

    }

    /**
     * Called from onCreate before the first layout, so it uses only views already bound by
     * ButterKnife. The brush size is applied only when the user stops dragging the ring, and the
     * ring follows the floating button when it is dragged or opened.
     */
    private void setupListeners() {
        findViewById(R.id.sub_red).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_teal).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_green).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_amber).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_deep_orange).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_orange).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_grey).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_white).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_black).setOnClickListener(colorClickListener);
        findViewById(R.id.sub_pen).setOnClickListener(colorClickListener);
        brushSizeRing.setOnSeekBarChangeListener(new HoloCircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTracking(HoloCircleSeekBar holoCircleSeekBar) {

            }

            @Override
            public void onStopTracking(HoloCircleSeekBar holoCircleSeekBar) {
                setBrushSize(brushSizeFromProgress(holoCircleSeekBar.getValue()));
            }

            @Override
            public void onProgressChanged(HoloCircleSeekBar holoCircleSeekBar, int progress, boolean fromUser) {

            }
        });
        my_floating_button.setOntrackListen(new FloatingMenuButton.OnTrackListener() {
            @Override
            public void onTrack(float dx, float dy) {
                positionBrushSizeRing(dx, dy);
            }
        });
        my_floating_button.setStateChangeListener(new FloatingMenuStateChangeListener() {
            @Override
            public void onMenuClosed(FloatingMenuButton floatingMenuButton) {

            }

            @Override
            public void onMenuOpened(FloatingMenuButton floatingMenuButton) {
                positionBrushSizeRing(floatingMenuButton.getX(), floatingMenuButton.getY());
            }
        });
    }

    /**
     * Asks the server for its packet counts; the acknowledgement carries the voice count, the draw
     * count and the last draw time as Integer or Long. Only the draw count is used, to restart the
     * sender's numbering for this lesson.
     */
    public void requestLastPackTime() {
        Global.getSocket().emit("lastpacktime", lesson.id, new Ack() {
            @Override
            public void call(Object... args) {
                int ptt = (int) args[0];
                int drawCount = (int) args[1];
                long last_draw_time = args[2] instanceof Integer ? (Integer) args[2] : (Long) args[2];
                try {
                    drawSender.setLesson(lesson.id, drawCount);
                } catch (Exception e) {
                    drawSender.setLesson(lesson.id, 0);
                }
                lastPackSent = true;
                lastPackTimeSaved = true;
            }
        });
    }

    /**
     * Runs on the UI thread: it seeds the audio and draw senders with the stored counts, falling
     * back to zeros on error, and moves the timer to the later of the two timestamps, for example
     * 42000 and 45000 give 45000 and "00:45". It then replays the stored draws and requests the
     * gallery images.
     */
    @Override
    public void onLastPacketTimes(int ptt, int drawCount, long last_packet_time, long last_draw_time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastPackSent = true;
                lastPackTimeSaved = true;
                try {
                    audioController.setLesson(lesson.id, ptt, last_packet_time);
                    drawSender.setLesson(lesson.id, drawCount);
                } catch (Exception e) {
                    audioController.setLesson(lesson.id, 0, 0);
                    drawSender.setLesson(lesson.id, 0);
                }
                long lastTime = last_draw_time > last_packet_time ? last_draw_time : last_packet_time;
                onPosition(lastTime);
                saveDrawsAndReplay();
                ApiClient.apiService.getAllImages(lesson.id).enqueue(imagesCallback);
            }
        });
    }

    /**
     * Turns each stored DrawBuffer back into a serialized Draw with its running time, skipping any
     * other entry, and replays the list.
     */
    void saveDrawsAndReplay() {
        List<ApiResult.Draw> downLoadedDraws = new ArrayList<>();
        for (Object drawBuffer : drawBuffers) {
            if (drawBuffer instanceof DrawBuffer)
                downLoadedDraws.add(new ApiResult.Draw(((DrawBuffer) drawBuffer).serializableAction.serialize(), ((DrawBuffer) drawBuffer).runningTime));
        }
        replayDraws(downLoadedDraws);
        progressHelper.hide();
    }

    /**
     * Keeps the image panel's list in step with the board's scroll offset.
     */
    @Override
    public void onScroll(int dx, int dy) {
        imagePanelController.scrollListView(dx, dy);
    }


    /**
     * Disabled controls are shown at 40 % opacity; enableViews restores full opacity.
     */
    void disableViews(View... views) {
        for (View view : views) {
            view.setAlpha(0.4f);
            view.setEnabled(false);
        }
    }

    public void onImageChosen(AllImages imageInfo) {
        onCloseGallery();
        showImage(imageInfo);
    }

    /**
     * Both hooks act only after a recording has begun; resuming returns to whatever the record
     * toggle currently shows.
     */
    public void onRecordingPaused() {
        if (recordingStarted)
            setRecording(false);
    }

    public void onRecordingResumed() {
        if (recordingStarted)
            setRecording(tbRecord.isChecked());
    }

    void updateLessonTitle() {
        if (lesson == null) return;
        String status = lesson.published ? "(Published)" : "(Not Published)";
        tvLesson.setText(String.format("%s %s", lesson.name, status));
    }

    /**
     * Stores the colour for PenDialog and applies it only to the active view; the other view keeps
     * its previous colour. setBrushSize works the same way.
     */
    public void setPaintColor(int color) {
        paintColor = color;
        if (equationMode)
            equationView.setPaintColor(color);
        else
            tutorView.setPaintColor(color);
    }

    public void setBrushSize(int size) {
        brushSize = size;
        if (equationMode)
            equationView.setBrushSize(size);
        else
            tutorView.setBrushSize(size);
    }

    @Override
    public void onError(String error) {
        showToast(error);
    }

    /**
     * Runs on the UI thread so callbacks from worker threads can use it, and it hides any progress
     * dialog that is showing.
     */
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHelper.hide();
                Toast.makeText(TutorLRActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Equation mode also emits a marker through the board's dispatcher so the recorded stream can
     * be split again by replayDraws. On start, the mode is set before the marker; on end, it is
     * cleared first, so both markers go out with the board as dispatcher.
     */
    @OnCheckedChanged(R.id.equationeDraw)
    void onEquationDraw() {

        if (equationeDraw.isChecked()) {
            equationMode = true;
            SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_EQ_START);
            tutorView.dispatchAction(action);
            tutorView.setEnableEdit(false);
            equationView.setEnableEdit(true);

        } else {
            tutorView.setEnableEdit(true);
            equationView.setEnableEdit(false);
            equationMode = false;
            SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_EQ_END);
            tutorView.dispatchAction(action);
        }
    }

    @OnClick(R.id.addautoimage)
    void onAutoAddImage(View view) {
        galleryAdapter.autoAddImage();
    }

    /**
     * Switches lessons by starting a fresh copy of this activity with the chosen lesson and the
     * same channel, then finishing the current one.
     */
    @Override
    public void onLessonSelected(Lesson lesson) {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
        Intent i = new Intent(this, TutorLRActivity.class);
        i.putExtra("arg_lesson", lesson);
        i.putExtra("channel", getIntent().getSerializableExtra("channel"));
        startActivity(i);
        finish();
    }


    void enableViews(View... views) {
        for (View view : views) {
            view.setAlpha(1f);
            view.setEnabled(true);
        }
    }

    /**
     * Resumes the playback thread from elapsedTime, so the timer continues from where it stopped
     * instead of restarting at zero.
     */
    public void startRecording() {
        recordThread.setStreamReady(true);
        recordThread.setStreamReady(false);
        recordThread.playFrom(elapsedTime);
    }

    /**
     * Touch reports from either view store the point and open the text dialog; drawText later
     * places text at this point.
     */
    @Override
    public void onPosition(float dx, float dy) {
        Log.i("touch", dx + " " + dy);
        touchX = dx;
        touchY = dy;
        TextDialog.newInstance().show(fragmentManager, "text");
    }

    /**
     * Pausing keeps the thread's position, so startRecording can resume from elapsedTime.
     */
    public void stopRecording() {
        recordThread.pause();
    }

    /**
     * Opening registers the equation overlay and closing unregisters it; the matching marker is
     * dispatched through the board either way.
     */
    @OnCheckedChanged(R.id.DrawOC)
    void onDrawerOpenClose(boolean checked) {
        SerializableAction action;
        if (checked) {
            equationView.register();
            action = new SerializableAction(SerializableAction.ActionType.TYPE_DRAWER_OPEN);
        } else {
            equationView.unregister();
            action = new SerializableAction(SerializableAction.ActionType.TYPE_DRAWER_CLOSE);
        }
        tutorView.dispatchAction(action);
    }

    @Override
    public void onTick() {

    }

    /**
     * May arrive from the playback thread, so every UI change is posted. For example, 3125000 ms
     * gives 52 minutes and 5 seconds, shown as "52:05"; since 52 ≥ 50 the title turns red with 08
     * minutes left, and at 3600000 ms recording is stopped and the record toggle is disabled.
     */
    @Override
    public void onPosition(long elapsed) {
        elapsedTime = elapsed;
        int time = (int) (elapsed / 60000);
        runOnUiThread(() -> tvTime.setText(String.format("%02d:%02d", elapsed / 60000, (elapsed % 60000) / 1000)));
        if (time >= warningMinutes) {
            runOnUiThread(() -> {
                Spannable spanText = new SpannableString(String.format("You have %02d minutes to conclude your lesson or risk losing your lesson", maxMinutes - time));
                spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvLesson.setText(spanText);
            });
            if (time >= maxMinutes) runOnUiThread(() -> {
                tbRecord.setChecked(false);
                tbRecord.setEnabled(false);
                setRecording(false);
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 240 comes from the pick-image button; request 21 with result 501 carries an updated
        // Lesson under "lesson", and the title is refreshed from it.
        if (requestCode == 240 && resultCode == RESULT_OK && null != data) {
            Log.i("result", requestCode + " " + resultCode + " " + data.toString() + " " + data.getData().toString());
            uploadImage(data.getData());
        }
        else if (requestCode == 21 && resultCode == 501) {
            lesson = (Lesson) data.getSerializableExtra("lesson");
            updateLessonTitle();
        }
        else {
            Log.i("image", "didnt choose");
        }
    }

    /**
     * Works only while recording; unchecking the header lock slides the header up before the
     * gallery panel appears.
     */
    @OnClick(R.id.addimage)
    void onAddImage() {

        if (tbRecord.isChecked()) {
            headerlock.setChecked(false);
            GalleryAnimator.create(this).show(gallerPanel);
        }
    }

    boolean backPressed = false;

    /**
     * Closes the open drawer first; otherwise the first press arms backPressed for 2000 ms, and a
     * second press within that time sends "leave" and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        if (backPressed) {
            notifyLeave();
            System.gc();
            exitActivity();
            return;
        }
        backPressed = true;
        Toast.makeText(this, "Click Back again to exit", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    @OnClick(R.id.close_gallery)
    void onCloseGallery() {
        GalleryAnimator.create(this).hide(gallerPanel);
    }

    /**
     * Order matters: views are bound before any listener uses them, both senders use instance id
     * 0, and the playback thread exists before the layout callback runs initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_lr);
        ButterKnife.bind(this);
        TutorView.cacheEnabled = false;

        audioController = AudioController.getInstance(0, this);
        drawSender = DrawSender.getInstance(0, this);
        recordThread = new LessonPlaybackThread(this, this);
        headerAnimator = new SlideAnimator(this);
        setupLayoutListener();
        setupListeners();
    }


    /**
     * Buffer cleanup errors are ignored so that shutdown, stopping the thread, resetting the
     * socket and cancelling animations still run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            audioController.destroyBuffer();
            drawSender.destroyBuffer();
        } catch (Exception e) {

        }
        audioController.shutdown();
        drawSender.shutdown();
        recordThread.stopPlayback();
        Global.getSocketAndReset();
        headerAnimator.cancelAnimations();
        headerAnimator = null;
    }

    /**
     * A check that arrives while the header is animating falls into the else branch, which slides
     * the header up and unchecks the toggle.
     */
    @OnCheckedChanged(R.id.headerlock)
    void onHeaderLock(boolean checked) {
        if (checked && !headerAnimator.isAnimating()) {
            headerAnimator.slideDown(anima_header);
            headerlock.setChecked(true);
        } else {
            headerAnimator.slideUp(anima_header);
            headerlock.setChecked(false);
        }
    }

    @OnCheckedChanged(R.id.live)
    void onLive(boolean checked) {
        liveEnabled = checked;
    }

    /**
     * Long-pressing the logo exports through drawSender; returning true consumes the long click.
     */
    @OnLongClick(R.id.main_logo)
    public boolean onLogoClick() {
        drawSender.onFileExport();
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return handleMenuAction(item.getItemId());
    }

    @OnClick(R.id.options)
    void onOptionButtonClick(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_tutor, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * Unchecking the toggle stops an active recording through onRecord before the application
     * drops this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        tbRecord.setChecked(false);
        ((Global) getApplicationContext()).resetActivity();
    }

    @OnClick(R.id.pen)
    void onPen() {
        PenDialog.newInstance(paintColor, brushSize).show(fragmentManager, "pen");
    }

    @OnCheckedChanged(R.id.record)
    void onRecord(boolean checked) {
        setRecording(checked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Global) getApplicationContext()).attachActivity(null);
    }

    /**
     * Leaving the screen sends "leave", stops the microphone and pauses the timer; errors are
     * ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        notifyLeave();
        try {
            audioController.stopCapture();
            recordThread.pause();
        } catch (Exception e) {

        }
    }


    /**
     * Replaces whatever occupies the lesson_drawer container with the given fragment.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.lesson_drawer, fragment, tag);
        beginTransaction.commit();
    }

    @OnCheckedChanged(R.id.ptt)
    void onSwitch(boolean checked) {
        if (checked) {
            audioController.startCapture();
            Log.d("Press", "Pressed");
        } else {
            audioController.stopCapture();
            Log.d("Off", "record");
        }
    }

    /**
     * Asks the active view for a touch position; both views were given this activity as
     * TouchPositionListener in initViews.
     */
    @OnClick(R.id.text)
    void onText() {
        if (equationMode)
            equationView.getTouchPosition();
        else
            tutorView.getTouchPosition();
    }

    /**
     * Undo is applied locally to the active view but always dispatched through the board, so the
     * recorded stream carries it for replay.
     */
    @OnClick(R.id.undo)
    public void undo() {
        SerializableAction action = new SerializableAction(SerializableAction.ActionType.TYPE_UNDO);
        if (equationMode)
            equationView.applyAction(action);
        else
            tutorView.applyAction(action);
        tutorView.dispatchAction(action);
    }

    /**
     * Returns true for the clear and select items and when the push dialog opens; returns false
     * when pushing is refused and for unknown ids. Clearing, once confirmed, pauses the thread,
     * zeroes the position and timer, then deletes the lesson's files and closes the screen.
     */
    public boolean handleMenuAction(int id) {
        if (id == R.id.menu_clear_saved) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
            confirmDialog.setListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    try {
                        recordThread.pause();
                        recordThread.setPosition(0);
                        onPosition(0l);
                        progressHelper.show();
                        deleteLessonFiles();

                    } catch (Exception e) {
                        showToast("Please Select Lesson Before Clear");
                        try {
                            progressHelper.hide();
                        } catch (Exception hideError) {

                        }
                    }

                }
            });
            confirmDialog.show(fragmentManager, "confirm");
        } else if (id == R.id.menu_select_lesson) {
            drawerLayout.openDrawer(GravityCompat.END);
        } else {
            // Pushing needs a selected lesson and recording off; the dialog's lesson choice runs
            // the file step of both the draw sender and the audio controller.
            if (id == R.id.menu_push_lesson) {
                if (lesson != null && !tbRecord.isChecked()) {
                    new LinkOrLesson(TutorLRActivity.this) {
                        @Override
                        public void saveLesson() {
                            drawSender.onFileExecute();
                            audioController.onFileExecute();
                        }

                        @Override
                        public void saveLink() {

                        }
                    }.show();
                    return true;
                }
                // This toast is shown whenever the push is refused, including when no lesson is
                // selected.
                showToast("Cannot save while recording");
            }
            return false;
        }
        return true;
    }

    /**
     * Clears both flags that requestLastPackTime and onLastPacketTimes set.
     */
    public void resetFlags() {
        lastPackSent = false;
        lastPackTimeSaved = false;
    }


}
