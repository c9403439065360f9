/*
 * Plays back a recorded lesson for a student: board and equation drawing actions from DrawThread,
 * voice packets from PttAudioPlayer, and a LessonPlaybackThread clock that reports position and
 * ticks. onCreate reads the intent extras and builds the streams and player, then waits for the
 * first layout to scale the screen and call initPlayer, which presses play (or options when no
 * lesson is set). The first play press asks for the last packet times; onLastPacketTimes sizes the
 * seek bar and calls setPlaying(true), which wires the socket listeners and sends "join".
 * currentTime, drawIndex, voiceIndex and the buffered-mark fields are shared between the socket
 * callbacks, the clock callbacks, seeking and the heartbeat. Buying, previewing or switching a
 * lesson relaunches this same activity with new extras and finishes the current one.
 */
package net.zenlevo.tuition24.lesson;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.inschool.inschool.R;

import java.util.HashMap;
import java.util.Iterator;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.LessonPriceDialog;
import net.zenlevo.tuition24.Utills.AppUtils;
import net.zenlevo.tuition24.Utills.OptionDialog;
import net.zenlevo.tuition24.Utills.SlideAnimator;
import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.classes.Channel;
import net.zenlevo.tuition24.classes.Join;
import net.zenlevo.tuition24.classes.Lesson;
import net.zenlevo.tuition24.classes.User;
import net.zenlevo.tuition24.helpers.ApiClient;
import net.zenlevo.tuition24.helpers.ImagePanel;
import net.zenlevo.tuition24.helpers.LoadingDialog;
import net.zenlevo.tuition24.helpers.ScreenScaler;
import net.zenlevo.tuition24.helpers.libraries.ErrorParser;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.DrawThread;
import net.zenlevo.tuition24.helpers.libraries.lr.draw.TutorView;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableImage;
import net.zenlevo.tuition24.views.EquationView;
import net.zenlevo.tuition24.views.MyListView;
import net.zenlevo.tuition24.views.RewindAndForwardButton;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AuthSession;
import unnamed.PttAudioPlayer;

/**
 * The activity is its own listener for the popup menu, the playback clock, the lesson drawer and
 * the board's scroll and touch events, so all of their callbacks land in the methods below.
 */
public class StudentLRActivity extends AppCompatActivity
    implements PopupMenu.OnMenuItemClickListener,
    LessonPlaybackThread.PlaybackListener,
    SelectLessonFragmentDrawer.LessonSelectionListener,
    TutorView.ScrollListener,
    TutorView.TouchListener {
    /**
     * Built in onCreate over heartbeatJson; onTick calls collect only while the heartbeat has no
     * "uuid" yet.
     */
    private AuthSession authSession;
    public ImagePanel imagePresenter;
    /**
     * Read from the "channel" extra and may be null; the price dialog and the share option on exit
     * both read its fields.
     */
    Channel channel;
    /**
     * Main board; applyAction routes every action here except those that arrive while equationMode
     * is on.
     */
    @BindView(R.id.student_view)
    public TutorView tutorView;
    /**
     * Its packets map is keyed by packet index starting at 0, which seekToSecond and the heartbeat
     * rely on.
     */
    public PttAudioPlayer voiceStream;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.equation_view_2)
    EquationView equationView;
    SlideAnimator headerAnimator;
    @BindView(R.id.parent_lesson_loader)
    View parent_lesson_loader;
    /**
     * pendingDraws is keyed by draw packet index from 0; seekToSecond scans it and replays its
     * entries up to the seek point.
     */
    DrawThread drawStream;
    /**
     * Lesson picker; it is only placed in R.id.lesson_drawer when a channel extra is present.
     */
    SelectLessonFragmentDrawer drawer;
    @BindView(R.id.lesson)
    TextView tvLesson;
    @BindView(R.id.play)
    public ToggleButton tbPlay;
    @BindView(R.id.options)
    ImageView imgOptions;
    @BindView(R.id.headerlock)
    ToggleButton headerlock;
    /**
     * Overlay shown while seekToSecond repositions the streams; while it is visible checkBuffered
     * refuses to play and onPreventView swallows clicks on it.
     */
    @BindView(R.id.id_frm_loading)
    FrameLayout idFrmLoading;
    @BindView(R.id.cd_dc)
    ToggleButton cd_dc;
    @BindView(R.id.txtLastTimeStamp)
    TextView txtLastTimeStamp;
    /**
     * Counts whole seconds: max is maxTime/1000 and the secondary progress is the buffered second.
     */
    @BindView(R.id.progreeBar)
    SeekBar progreeBar;
    @BindView(R.id.anima_header)
    RelativeLayout anima_header;
    @BindView(R.id.global_layout)
    RelativeLayout global_layout;
    @BindView(R.id.resize_layout)
    RelativeLayout resize_layout;
    @BindView(R.id.rf_rewind)
    RewindAndForwardButton rfRewind;
    @BindView(R.id.rf_forward)
    RewindAndForwardButton rfForward;
    Lesson lesson;
    LoadingDialog loadingDialog;
    /**
     * Set on the first play press only, so the last-packet request and stream setup run once per
     * activity.
     */
    boolean started = false;
    boolean isTutor = false;
    @BindView(R.id.time)
    TextView tvTime;
    /**
     * From the "isfree" extra; when true openPriceDialog skips the dialog and opens the lesson
     * directly.
     */
    private boolean isFree = false;
    public LessonPlaybackThread player;
    /**
     * While true, onPlay ignores every change of the play button.
     */
    boolean busy = false;
    @BindView(R.id.imagePanel)
    MyListView imagePanel;
    @BindView(R.id.main_logo)
    public ImageView main_logo;
    /**
     * Holds the header-lock timer; onDestroy clears all its pending callbacks.
     */
    private Handler handler = new Handler();
    /**
     * Set by TYPE_EQ_START and cleared by TYPE_EQ_END; while set, applyAction sends actions to
     * equationView instead of tutorView.
     */
    private boolean equationMode = false;
    /**
     * The lesson that restartWithLesson opens once a deduction succeeds.
     */
    private Lesson pendingLesson;
    /**
     * The last pause toast, cancelled before the next toast so they don't queue up.
     */
    private Toast toast;
    private LessonPriceDialog priceDialog;
    /**
     * Shared by publish and unpublish; on success it returns the updated lesson to the caller with
     * result code 501 and refreshes the title.
     */
    Callback<Lesson> lessonCallback = new Callback<Lesson>() {
        @Override
        public void onResponse(Call<Lesson> call, Response<Lesson> response) {
            loadingDialog.hide();
            if (response.isSuccessful()) {
                lesson = response.body();
                updateLessonTitle();
                setResult(501, new Intent().putExtra("lesson", lesson));
            } else
                showToast("Internal Server Error");
        }

        @Override
        public void onFailure(Call<Lesson> call, Throwable t) {
            loadingDialog.hide();
            showToast("Unable to Connect");
            t.printStackTrace();
        }
    };

    /**
     * Playback position in milliseconds; onPosition writes it from the clock and seekToSecond
     * writes it after a seek.
     */
    public long currentTime = 0;
    /**
     * Reused for every heartbeat, so the "uuid" from the first acknowledgement stays in it and is
     * sent with every later one.
     */
    JSONObject heartbeatJson = new JSONObject();
    private int heartbeatIntervalSec = 5;
    /**
     * Keeps at most one heartbeat outstanding; the socket acknowledgement clears it.
     */
    private boolean heartbeatInFlight = false;
    /**
     * The later of the voice and draw end times, in milliseconds, from onLastPacketTimes.
     */
    long maxTime = 0;
    /**
     * True when voice ends after drawing; updateSecondaryProgress then lets voice times extend the
     * buffered mark.
     */
    private boolean hasSecondaryProgress = false;
    /**
     * Number of draw packets, so the last draw packet has index lastPacketIndex - 1.
     */
    private int lastPacketIndex = 0;
    /**
     * Together with voiceBuffered, records which stream is ready; resumePlayer and
     * startPlayerWhenReady pass both to the player.
     */
    private boolean drawArrived = false;
    /**
     * Result of deducting a lesson: success relaunches with pendingLesson, and anything else
     * clears the lesson and shows "No Lesson Selected".
     */
    Callback<User> userCallback = new Callback<User>() {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            loadingDialog.hide();
            if (response.isSuccessful()) {
                restartWithLesson();
            } else {
                ApiError apiError = ErrorParser.parseError(response);
                // Code -3 carries a message meant for the user; other errors get a generic text.
                if (apiError.getCode() == -3)
                    showToast(apiError.getMessage());
                else
                    showToast("Unable to fetch data");
                lesson = null;
                updateLessonTitle();
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            loadingDialog.hide();
            showToast("Unable to connect");
            lesson = null;
            updateLessonTitle();
        }
    };
    /**
     * Buffered time in milliseconds, which only moves forward; checkBuffered compares the position
     * with it.
     */
    private long secondaryTime = 0;
    private int secondaryIndex = 0;
    /**
     * Latest voice end time held back until the last draw packet is buffered.
     */
    private long pendingSecondary = 0;
    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    /**
     * Written by seekToSecond's background step and read in its onPostExecute as the first draw
     * packet at or after the seek point.
     */
    int drawIndex = 0;
    int voiceIndex = 0;
    /**
     * Seek target in whole seconds, taken from the bar when a seek starts.
     */
    private volatile int playProgress = 0;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Only an exact match fires: with a secondary progress of 120 it fires at 105, and a jump
        // from 100 straight to 110 passes without firing.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // a preview ends shortly before the buffered part
            if (seekBar.getProgress() == seekBar.getSecondaryProgress() - 15)
                onPreviewLimitReached();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Seeking waits until the drag ends, so a drag repositions the streams only once.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekTo(seekBar);
        }
    };
    private boolean isPreview = false;
    /**
     * Registered for both "connect" and "reconnect". The join carries the last buffered draw and
     * voice indexes, e.g. 40 draws buffered sends 39, so the server can continue from there; it
     * then resumes drawing, voice and the clock at currentTime.
     */
    Emitter.Listener reconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Global.getSocket().emit("join", lesson.id, isPreview,
                drawStream.pendingDraws.size() - 1, voiceStream.packets.size() - 1);
            if (drawStream != null)
                drawStream.resumeDrawing();
            if (voiceStream != null)
                voiceStream.unmute();
            if (player != null)
                player.resumeAt(currentTime);
            setConnectionStatus("reconnect");
        }
    };
    /**
     * Only marks the logo red; playback state is left as is.
     */
    Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            setConnectionStatus("disconnect");
        }
    };
    private boolean voiceBuffered = false;

    /**
     * Reached from the seek bar's preview limit; for a full lesson it does nothing, and for a
     * preview it offers subscribing.
     */
    private void onPreviewLimitReached() {
        if (isPreview)
            openPriceDialog(lesson, true);
    }

    /**
     * Steps five seconds. Forward must stay strictly below the buffered mark and backward strictly
     * above 0: with progress 118 and secondary 120 forward stays at 118, and with progress 3
     * backward stays at 3. Only the bar and time label change here; the streams move when onSeekTo
     * runs.
     */
    private void seekByStep(boolean forward) {
        if (forward) {
            if (progreeBar.getProgress() + 5 < progreeBar.getSecondaryProgress())
                progreeBar.setProgress(progreeBar.getProgress() + 5);
        } else {
            if (progreeBar.getProgress() - 5 > 0)
                progreeBar.setProgress(progreeBar.getProgress() - 5);
        }
        updateTimeText(progreeBar.getProgress() * 1000);
    }

    /**
     * Sizes are zero before the first layout, so scaling waits for it; the listener removes itself
     * so the scaling and initPlayer run only once.
     */
    private void setupLayoutListener() {
        global_layout.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    global_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ScreenScaler.init(global_layout.getWidth(), global_layout.getHeight());
                    try {
                        // A scaling failure is ignored so that initPlayer still runs.
                        ScreenScaler.getInstance().applyToLayout(resize_layout);
                    } catch (Exception ignored) {
                    }
                    initPlayer();
                }
            });
    }

    /**
     * Must run after onCreate has created player, because ImagePanel gets it. Editing is switched
     * off on both boards since this screen only replays actions.
     */
    private void initPlayer() {
        // load views for image
        imagePresenter = new ImagePanel(this, imagePanel, player);
        tutorView.setListeners(this, imagePresenter);
        tutorView.setOnTouchListen(this);
        tutorView.setEnableEdit(false);
        equationView.setEnableEdit(false);
        loadingDialog = new LoadingDialog(this);

        setupRewindForwardButtons();

        // The delayed click drives the normal handlers: options opens the menu or drawer, and
        // clicking the play toggle checks it, which reaches onPlay(true).
        if (lesson == null)
            new Handler().postDelayed(() -> imgOptions.performClick(), 500);
        else
            new Handler().postDelayed(() -> tbPlay.performClick(), 1000);

    }

    /**
     * Both buttons act alike: holding pauses everything, releasing seeks to where the bar ended
     * up, and a tap steps five seconds in its direction.
     */
    private void setupRewindForwardButtons() {
        rfRewind.setIntervalListen(new RewindAndForwardButton.IntervalListener() {
            @Override
            public void onIntervalStart(View v) {
                pausePlayback();
            }

            @Override
            public void onIntervalEnd(View v) {
                onSeekTo(progreeBar);
            }

            @Override
            public void onClick(View v) {
                seekByStep(false);
            }
        });
        rfForward.setIntervalListen(new RewindAndForwardButton.IntervalListener() {
            @Override
            public void onIntervalStart(View v) {
                pausePlayback();
            }

            @Override
            public void onIntervalEnd(View v) {
                onSeekTo(progreeBar);
            }

            @Override
            public void onClick(View v) {
                seekByStep(true);
            }
        });
    }

    /**
     * Opens the chosen lesson, either directly for free lessons or through a price dialog with
     * lesson, preview and subscribe choices. Each relaunch copies the current extras, so "channel"
     * and "isTutor" carry over and only lesson, isPreview and isfree are replaced.
     */
    private void openPriceDialog(Lesson lesson,boolean isSubscribe) {
        if (isFree) {
            Intent intent = new Intent(StudentLRActivity.this, StudentLRActivity.class);
            Bundle bundle = getIntent().getExtras();
            bundle.putSerializable("lesson", lesson);
            bundle.putBoolean("isPreview", false);
            bundle.putBoolean("isfree", isFree);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return;
        }

        // Only one price dialog at a time; repeated preview-limit hits while it is open do
        // nothing.
        if (priceDialog != null && priceDialog.isShowing())
            return;

        priceDialog = LessonPriceDialog.newInstance(
            channel.price_subscribe,
            channel.price_lesson,
            isSubscribe
            ,lesson);
        priceDialog.setListener(new LessonPriceDialog.PriceDialogListener() {
            @Override
            public void onLessonClick() {
                loadingDialog.show();
                isPreview = false;
                pendingLesson = lesson;
                // A subscription opens the lesson without charging.
                if (lesson.subscription) {
                    // show lesson
                    Intent intent = new Intent(StudentLRActivity.this, StudentLRActivity.class);
                    Bundle bundle = getIntent().getExtras();
                    bundle.putSerializable("lesson", pendingLesson);
                    bundle.putBoolean("isPreview", false);
                    bundle.putBoolean("isfree", isFree);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {

                    loadingDialog.show();
                    // On success userCallback relaunches with pendingLesson; on failure the
                    // current lesson is cleared.
                    ApiClient.apiService.deductLesson(lesson.id, channel.id).enqueue(userCallback);
                    priceDialog.dismiss();
                }
            }

            @Override
            public void onPreviewClick() {
                isPreview = true;
                pendingLesson = lesson;
                priceDialog.dismiss();
                // show lesson with preview
                Intent intent = new Intent(StudentLRActivity.this, StudentLRActivity.class);
                Bundle bundle = getIntent().getExtras();
                bundle.putSerializable("lesson", lesson);
                bundle.putBoolean("isPreview", true);
                bundle.putBoolean("isfree", isFree);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSubscribeClick() {
                priceDialog.dismiss();
                loadingDialog.show();
                // Joins the classroom as the classroom list's Join does, and shows its answer.
                ApiClient.apiService.joinChannel(channel.id).enqueue(new Callback<Join>() {
                    @Override
                    public void onResponse(Call<Join> call, Response<Join> response) {
                        loadingDialog.hide();
                        if (response.isSuccessful()) {
                            // A "requested" status gets a fixed message; any other status text is
                            // shown as it came back.
                            showToast(response.body().status.equalsIgnoreCase("requested") ? "A Subscribe request has been sent." : response.body().status);
                        } else {
                            ApiError error = ErrorParser.parseError(response);
                            showToast(error.getCode() == -3 ? error.getMessage() : "Unexpected Error. Please try again");
                        }
                    }

                    @Override
                    public void onFailure(Call<Join> call, Throwable t) {
                        loadingDialog.hide();
                    }
                });
            }
        });

        priceDialog.show(getSupportFragmentManager(), "lessondialog");
    }

    /**
     * Stops the clock, drawing and voice together so none runs ahead while a button is held.
     * skipDrawWhenCached stays set until seekToSecond clears it after replaying.
     */
    private void pausePlayback() {
        player.pause();
        TutorView.skipDrawWhenCached = true;
        drawStream.setRunning(false);
        voiceStream.setPlaying(false);
    }

    /**
     * Seeks only within the buffered range. Beyond it, onPosition(currentTime) puts the bar back:
     * with 90 seconds buffered, dragging to 100 snaps back to the playing second. Any exception is
     * swallowed and leaves playback where it is.
     */
    private void onSeekTo(SeekBar seekBar) {
        try {
            playProgress = seekBar.getProgress();
            if (seekBar.getProgress() <= seekBar.getSecondaryProgress()) {
                player.pause();
                progreeBar.setProgress(playProgress);
                updateTimeText(playProgress * 1000);
                TutorView.skipDrawWhenCached = true;
                drawStream.setRunning(false);
                voiceStream.setPlaying(false);
                seekToSecond(playProgress);
            } else {
                // not buffered yet: jump back to the current position
                onPosition(currentTime);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starting requires both a play request and the play button checked, and only happens when the
     * clock is not already running; the streams are started before playFrom so they are live when
     * the clock begins. Any other call stops a running clock along with both streams.
     */
    private void updatePlayState(boolean play, boolean stalled) {
        if (play && tbPlay.isChecked()) {
            if (!player.isPlaying()) {
                drawStream.subscribe();
                voiceStream.startPlayback();
                player.playFrom(currentTime);
            }
        } else if (player.isPlaying()) {
            voiceStream.stopPlayback();
            drawStream.halt();
            player.pause();
        }
    }

    /**
     * Opens pendingLesson as a full lesson in a fresh activity and finishes this one.
     */
    private void restartWithLesson() {
        Intent intent = new Intent(this, StudentLRActivity.class);
        Bundle bundle = getIntent().getExtras();
        bundle.putSerializable("lesson", pendingLesson);
        bundle.putBoolean("isPreview", false);
        bundle.putBoolean("isfree", isFree);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Finds the first draw and voice packets at or after the target second on a background thread,
     * then rebuilds the board on the UI thread. For second 75 the target is 75000 ms.
     */
    private void seekToSecond(int second) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {
                long time = second * 1000;
                HashMap<Integer, DrawThread.DrawEntry> draws = drawStream.pendingDraws;
                HashMap<Integer, PttAudioPlayer.AudioPacket> packets = voiceStream.packets;
                int voiceIdx;
                // find the first draw packet at or after the target time
                synchronized (draws) {
                    // The iterator only bounds the loop to the map's size; packets are looked up
                    // by index 0, 1, 2 and so on. If no draw packet reaches the target, drawIndex
                    // keeps its previous value.
                    Iterator<DrawThread.DrawEntry> iterator = draws.values().iterator();
                    voiceIdx = 0;
                    int drawIdx = 0;
                    while (iterator.hasNext()) {
                        DrawThread.DrawEntry packet = draws.get(drawIdx);
                        if (packet != null && packet.timestamp >= time) {
                            drawIndex = drawIdx;
                            break;
                        }
                        drawIdx++;
                        iterator.next();
                    }
                }
                // find the first voice packet at or after the target time
                synchronized (packets) {
                    Iterator<PttAudioPlayer.AudioPacket> iterator = packets.values().iterator();
                    while (iterator.hasNext()) {
                        try {
                            // Missing packets and those before the target are skipped; voiceIndex
                            // is set from the first packet that reaches the target, and otherwise
                            // keeps its previous value.
                            PttAudioPlayer.AudioPacket packet = packets.get(voiceIdx);
                            if (packet == null || packet.timestamp < time) {
                                voiceIdx++;
                                iterator.next();
                                continue;
                            }
                            voiceIndex = voiceIdx;
                        } catch (Exception e) {
                            continue;
                        }
                        break;
                    }
                }
                return time;
            }

            @Override
            protected void onPostExecute(Long time) {
                super.onPostExecute(time);
                // Both boards are cleared with drawIndex before replay; the player is moved to the
                // target at once, and playback restarts from it after the delay.
                tutorView.clear(drawIndex);
                equationView.resetCanvas(drawIndex);
                tutorView.invalidate();
                equationView.invalidate();
                currentTime = time;
                player.setPosition(time);
                new Handler().postDelayed(() -> {
                    equationView.unregister();
                    // replay all actions before the seek point, from the board's start
                    equationMode = false;
                    for (int i = 0; i < drawIndex; i++)
                        applyAction(drawStream.pendingDraws.get(i).action, -1L);
                    drawStream.setPosition(drawIndex);
                    voiceStream.setReadIndex(voiceIndex);
                    TutorView.skipDrawWhenCached = false;
                    tutorView.invalidate();
                    equationView.invalidate();
                    // the clock is back at the seek point before the streams read it
                    currentTime = time;
                    player.playFrom(time);
                    drawStream.setRunning(true);
                    voiceStream.setPlaying(true);
                    // Hiding the overlay last keeps checkBuffered from starting playback during
                    // the replay.
                    idFrmLoading.setVisibility(View.GONE);
                }, 1500);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                idFrmLoading.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Socket listeners call this off the UI thread, hence runOnUiThread; any status other than
     * "reconnect" shows the red circle.
     */
    private void setConnectionStatus(String status) {
        runOnUiThread(() -> {
            if (status.equalsIgnoreCase("reconnect"))
                main_logo.setBackgroundResource(R.drawable.circle_default);
            else
                main_logo.setBackgroundResource(R.drawable.circle_red);
        });
    }

    /**
     * Opens a lesson as free and not a preview; no channel extra is set, so no lesson drawer is
     * added.
     */
    public static void start(Context context, Lesson lesson) {
        Intent intent = new Intent(context, StudentLRActivity.class);
        intent.putExtra("isPreview", false);
        intent.putExtra("isfree", true);
        intent.putExtra("lesson", lesson);
        context.startActivity(intent);
    }

    private void showLoader() {
        if (parent_lesson_loader.getVisibility() != View.VISIBLE)
            parent_lesson_loader.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        if (parent_lesson_loader.getVisibility() == View.VISIBLE)
            parent_lesson_loader.setVisibility(View.GONE);
    }

    /**
     * Converts milliseconds to mm:ss; 125000 shows "02:05". Minutes are not wrapped at an hour, so
     * 3725000 shows "62:05".
     */
    private void updateTimeText(long time) {
        tvTime.setText(String.format("%02d:%02d", time / 60000L, time % 60000L / 1000L));
    }

    @Override
    public void onLastPacketTimes(int drawPacketCount, int voicePacketCount, long drawEndTime, long voiceEndTime) {
        runOnUiThread(() -> {
            maxTime = Math.max(voiceEndTime, drawEndTime);
            hasSecondaryProgress = voiceEndTime > drawEndTime;
            lastPacketIndex = drawPacketCount;
            txtLastTimeStamp.setText(String.format("%02d:%02d",
                maxTime / 60000L,
                maxTime % 60000L / 1000L));
            progreeBar.setMax((int) maxTime / 1000);
            progreeBar.setOnSeekBarChangeListener(seekBarChangeListener);
            setPlaying(true);
        });
    }

    /**
     * Board scrolling is mirrored in the image list.
     */
    @Override
    public void onScroll(int x, int y) {
        imagePresenter.scrollListView(x, y);
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    /**
     * The action must carry a SerializableImage. The image is fetched from Global.cdnUrl plus its
     * path into the disk cache at high priority, so it is available when the action is drawn.
     */
    public void prefetchImage(DrawThread.DrawEntry packet) {
        SerializableImage image = (SerializableImage) packet.action.getSerializable();
        Log.println(Log.ASSERT, "Image", "" + image.imageUrl);
        ImageRequest request = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(Global.cdnUrl + image.imageUrl))
            .build();
        imagePipeline.prefetchToDiskCache(request, null, Priority.HIGH);
    }

    /**
     * Allows play when the position plus a margin fits within the buffered seconds and no seek is
     * in progress. The margin is 10 seconds until everything is buffered, then 0: with 120 seconds
     * buffered out of 300, progress 110 plays and 111 stalls. The result also starts or stops
     * playback through updatePlayState.
     */
    public boolean checkBuffered() {
        long max = maxTime;
        long buffered = secondaryTime;
        boolean canPlay = false;
        int margin = max == buffered ? 0 : 10;
        if (progreeBar.getProgress() + margin <= (int) (secondaryTime / 1000f)
            && idFrmLoading.getVisibility() != View.VISIBLE)
            canPlay = true;
        updatePlayState(canPlay, !canPlay);
        return canPlay;
    }

    /**
     * The player keeps playing until the bar reaches its max, where it pauses.
     */
    public void refreshPlayState(boolean state) {
        if (progreeBar.getMax() > progreeBar.getProgress())
            player.play();
        else
            player.pause();
    }

    /**
     * Moves the bar on the UI thread and applies the same end-of-lesson rule as refreshPlayState.
     */
    public void setProgressUi(int progress) {
        runOnUiThread(() -> {
            progreeBar.setProgress(progress);
            if (progreeBar.getMax() > progreeBar.getProgress())
                player.play();
            else
                player.pause();
        });
    }

    @Override
    public void onError(String message) {
        showToast(message);
    }

    /**
     * Calls the lifecycle hook directly, so streams are paused and the activity is detached just
     * as on a real pause.
     */
    public void pauseLesson() {
        onPause();
    }

    /**
     * Tutors switch lessons directly; students go through the price dialog in lesson mode.
     */
    @Override
    public void onLessonSelected(Lesson lesson) {
        if (isTutor) {
            Intent intent = new Intent(this, StudentLRActivity.class);
            Bundle bundle = getIntent().getExtras();
            bundle.putSerializable("lesson", lesson);
            bundle.putBoolean("isPreview", false);
            bundle.putBoolean("isfree", isFree);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            openPriceDialog(lesson, false);
        }
    }

    /**
     * Runs the onResume steps directly, resuming the streams and the clock at currentTime.
     */
    public void resumeLesson() {
        onResume();
    }

    /**
     * Synchronized on the activity, so calls from different threads are applied one at a time. The
     * mode is set before routing, so TYPE_EQ_START itself goes to equationView and TYPE_EQ_END
     * goes to tutorView.
     */
    public synchronized void applyAction(SerializableAction action, long time) {
        if (action.getActionType() == SerializableAction.ActionType.TYPE_EQ_START
            || action.getActionType() == SerializableAction.ActionType.TYPE_EQ_END) {
            if (action.getActionType() == SerializableAction.ActionType.TYPE_EQ_START)
                equationMode = true;
            else if (action.getActionType() == SerializableAction.ActionType.TYPE_EQ_END)
                equationMode = false;
        }

        // Opening and closing the equation drawer registers and unregisters equationView on the UI
        // thread, whichever thread applies the action.
        if (action.getActionType() == SerializableAction.ActionType.TYPE_DRAWER_OPEN)
            runOnUiThread(() -> equationView.register());
        else if (action.getActionType() == SerializableAction.ActionType.TYPE_DRAWER_CLOSE)
            runOnUiThread(() -> equationView.unregister());

        if (equationMode) {
            equationView.applyAction(action);
        } else {
            Log.println(Log.ASSERT, "Image", action.getActionType() + " " + action.getSerializablePath());
            tutorView.applyAction(action);
        }
    }

    /**
     * Tutors also see whether the lesson is published; students see the name only.
     */
    void updateLessonTitle() {
        if (lesson == null) {
            tvLesson.setText("No Lesson Selected");
            return;
        }
        String status = isTutor ? (lesson.published ? "(Published)" : "(Not Published)") : "";
        tvLesson.setText(String.format("%s %s", lesson.name, status));
    }

    /**
     * The buffered mark only moves forward. When voice ends after drawing (hasSecondaryProgress),
     * draw updates move the mark and voice times wait in pendingSecondary. Once the last draw
     * packet (index lastPacketIndex-1) is buffered, a later voice time takes over. Otherwise voice
     * updates are ignored. Seconds are truncated: 12345 ms shows as 12.
     */
    public void updateSecondaryProgress(long time, int index, boolean isVoiceUpdate) {
        // All buffered-mark fields are read and written on the UI thread here, whichever thread
        // reports the time.
        runOnUiThread(() -> {
            if (hasSecondaryProgress) {
                if (time <= secondaryTime && !isVoiceUpdate)
                    return;

                if (!isVoiceUpdate) {
                    progreeBar.setSecondaryProgress((int) (time / 1000f));
                    secondaryTime = time;
                    secondaryIndex = index;
                } else if (time > pendingSecondary) {
                    pendingSecondary = time;
                }
                // once the last draw packet is buffered, the voice time decides when it is later
                if (lastPacketIndex - 1 != secondaryIndex || pendingSecondary <= secondaryTime)
                    return;

                // With lastPacketIndex 50, a voice time of 312500 waits in pendingSecondary until
                // draw packet 49 is buffered at, say, 290000; then the mark moves from 290 to 312.
                progreeBar.setSecondaryProgress((int) (pendingSecondary / 1000f));
                secondaryTime = pendingSecondary;
            } else {
                // Without hasSecondaryProgress only draw times move the mark, and only forward.
                if (time <= secondaryTime || isVoiceUpdate)
                    return;

                progreeBar.setSecondaryProgress((int) (time / 1000f));
                secondaryTime = time;
            }
        });
    }

    /**
     * Posts to the UI thread so network and socket callbacks can show messages too.
     */
    void showToast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StudentLRActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTick() {
        // The first heartbeat goes out as soon as none is in flight; later ones only on
        // second-of-minute values divisible by heartbeatIntervalSec: 125000 ms gives second 5 and
        // sends, 127000 gives 7 and skips.
        if (heartbeatInFlight ||
            (heartbeatJson.has("uuid")
                && !((currentTime % 60000) / 1000 % heartbeatIntervalSec == 0))) {
            return;
        }

        heartbeatInFlight = true;
        // Signed-out users are reported as uid 0.
        int uid = Global.getCurrentUser() == null ? 0 : Global.getCurrentUser().id;

        // With an empty map, get(size - 1) returns null and the resulting exception skips the keys
        // after it, so the packet counts are still sent.
        try {
            heartbeatJson.put("currentTime", currentTime);
            heartbeatJson.put("drawPacketsDownloaded", drawStream.pendingDraws.size());
            heartbeatJson.put("voicePacketsDownloaded", voiceStream.packets.size());

            heartbeatJson.put("drawLastPacketTime", drawStream
                .pendingDraws.get(drawStream.pendingDraws.size() - 1).timestamp);

            heartbeatJson.put("voiceLastPacketTime", voiceStream
                .packets.get(voiceStream.packets.size() - 1).timestamp);

        } catch (Exception ignored) {
        }

        try {
            // Before the first acknowledgement authSession collects its data into the JSON; after
            // that the deviceId, latitude and longitude keys are removed, so they go out only
            // until a uuid arrives.
            if (!heartbeatJson.has("uuid")) // first request only
            {
                authSession.collect();
            }
            else
            {
                if (heartbeatJson.has("deviceId"))
                    heartbeatJson.remove("deviceId");

                if (heartbeatJson.has("latitude"))
                    heartbeatJson.remove("latitude");

                if (heartbeatJson.has("longitude"))
                    heartbeatJson.remove("longitude");
            }
        } catch (Exception ignored) {
        }

        // The acknowledgement's first argument becomes the uuid sent with later heartbeats and
        // releases the in-flight guard.
        Global.getSocket().emit("heartbeat", lesson.id, uid, heartbeatJson + "", new Ack() {
            @Override
            public void call(Object... objects) {
                heartbeatInFlight = false;
                try {
                    heartbeatJson.put("uuid", objects[0]);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Marks drawing as ready and passes whether voice is ready too; startPlayerWhenReady does the
     * same from the voice side.
     */
    public void resumePlayer() {
        drawArrived = true;
        player.startWhenReady(true, voiceBuffered);
    }

    @Override
    public void onPosition(long timestamp) {
        currentTime = timestamp;
        runOnUiThread(() -> {

            hideLoader();

            setProgressUi((int) (currentTime / 1000f));

            tvTime.setText(String.format("%02d:%02d",
                timestamp / (60 * 1000),
                (timestamp % (60 * 1000)) / 1000));
        });
    }

    /**
     * Each socket event gets a listener only if it has none yet; for "connect", where the socket's
     * manager keeps one of its own, only if this screen's is not there. When already connected, a
     * join with -1/-1 is sent only if nothing is buffered. Otherwise connecting triggers
     * reconnectListener, which sends the join.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            showLoader();

            // register socket listeners
            if (!Global.getSocket().listeners("connect").contains(reconnectListener))
                Global.getSocket().on("connect", reconnectListener);

            if (!Global.getSocket().hasListeners("reconnect"))
                Global.getSocket().on("reconnect", reconnectListener);

            if (!Global.getSocket().hasListeners("disconnect"))
                Global.getSocket().on("disconnect", disconnectListener);

            if (Global.getSocket().connected()) {
                if (drawStream.pendingDraws.size() <= 0 && voiceStream.packets.size() <= 0)
                    Global.getSocket().emit("join", lesson.id, isPreview, -1, -1);
            } else {
                Global.getSocket().connect();
            }
        }

        // Only pausing shows a toast; starting playback only cancels any earlier one.
        if (toast != null) toast.cancel();

        if (!playing) {
            toast = Toast.makeText(this, playing ? "Playing" : "Paused", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // updatePlayState also requires the play button to be checked, so a call while it is
        // unchecked only stops playback.
        updatePlayState(playing, false);
    }

    /**
     * Closes the open drawer first. Otherwise it offers sharing the channel, if any, with an id shaped as
     * institution-department-channel, such as 3-7-42.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else {
            OptionDialog
                .create(this,
                    R.string.title_exit,
                    R.string.msg_for_share,
                    R.string.share,
                    (dialogInterface, i) -> { if (channel != null) AppUtils.shareLesson(this,
                        channel.name,
                        channel.institution_id + "-" +
                            channel.department_id + "-" + channel.id); },
                    R.string.title_exit, (dialogInterface, i) -> {
                        System.gc();
                        super.onBackPressed();
                    })
                .show();
        }
    }

    /**
     * Connecting from this toggle triggers reconnectListener, which sends the join again with the
     * buffered indexes.
     */
    @OnCheckedChanged(R.id.cd_dc)
    void onConnectToggle(boolean connect) {
        if (!connect)
            Global.getSocket().disconnect();
        else
            Global.getSocket().connect();
    }

    /**
     * Screen capture is blocked for every signed-in user, and stays
     * allowed with no user signed in. The streams and player are created before
     * setupLayoutListener because initPlayer uses the player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Global.getCurrentUser() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_student_lr);
        ButterKnife.bind(this);

        // Set on the shared TutorView class, so it affects every board, not only this screen's.
        TutorView.cacheEnabled = true;
        channel = (Channel) getIntent().getSerializableExtra("channel");
        isTutor = getIntent().getBooleanExtra("isTutor", false);
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        isFree = getIntent().getBooleanExtra("isfree", false);

        if (getIntent().hasExtra("lesson")) {
            lesson = (Lesson) getIntent().getSerializableExtra("lesson");
            updateLessonTitle();
        }

        voiceStream = PttAudioPlayer.create(StudentLRActivity.this);
        drawStream = DrawThread.create(StudentLRActivity.this);
        player = new LessonPlaybackThread(this, this);
        authSession = new AuthSession(this, heartbeatJson);
        headerAnimator = new SlideAnimator(this);

        drawer = new SelectLessonFragmentDrawer();
        drawer.setListener(this);

        // Without a channel there is no lesson list, so the drawer fragment is not added.
        if (channel != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("channel", channel);
            bundle.putBoolean("isTutor", isTutor);
            bundle.putBoolean("isfree", isFree);
            drawer.setArguments(bundle);
            showFragment(drawer, SelectLessonFragmentDrawer.TAG);
        }

        // Scaling and initPlayer wait for the first layout pass, after all the objects above
        // exist.
        setupLayoutListener();
    }

    @Override
    protected void onDestroy() {
        // Pending header timers are dropped first so none fires on this destroyed screen; the
        // streams, the player and the shared socket are then released.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        voiceStream.release();
        drawStream.reset();
        player.stopPlayback();
        Global.getSocketAndReset();
        headerAnimator.cancelAnimations();
        headerAnimator = null;
    }

    /**
     * Locking slides the header down and unchecks the toggle after 5 seconds, which runs this
     * handler again with false and slides it back up. A lock press while the animator is busy
     * takes the else branch and slides it up at once.
     */
    @OnCheckedChanged(R.id.headerlock)
    void onHeaderLock(boolean lock) {
        if (lock && !headerAnimator.isAnimating()) {
            if (anima_header != null)
                headerAnimator.slideDown(anima_header);
            headerlock.setChecked(true);
            handler.postDelayed(() -> {
                if (headerlock != null)
                    headerlock.setChecked(false);
            }, 5000);

        } else {
            if (anima_header != null && headerAnimator != null)
                headerAnimator.slideUp(anima_header);
            if (headerlock != null)
                headerlock.setChecked(false);
        }
    }

    /**
     * Publish and unpublish share lessonCallback, which updates the title from the returned
     * lesson.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_select_lesson) {
            openDrawer();
        } else if (menuItem.getItemId() == R.id.menu_publish_lesson) {
            loadingDialog.show();
            ApiClient.apiService.publishLesson(lesson.id).enqueue(lessonCallback);
        } else if (menuItem.getItemId() == R.id.menu_unpublish_lesson) {
            loadingDialog.show();
            ApiClient.apiService.unpublishLesson(lesson.id).enqueue(lessonCallback);
        }
        return true;
    }

    /**
     * Only a tutor viewing an unpublished lesson gets the menu, with a publish item added;
     * everyone else gets the lesson drawer.
     */
    @OnClick(R.id.options)
    void onOptionButtonClick(View view) {
        if (isTutor && lesson != null && !lesson.published) {
            PopupMenu menu = new PopupMenu(this, view);
            menu.getMenuInflater().inflate(R.menu.menu_student, menu.getMenu());
            menu.setOnMenuItemClickListener(this);
            menu.getMenu().add(1, R.id.menu_publish_lesson, 2, "Publish Lesson");
            menu.show();
        } else {
            openDrawer();
        }
    }

    /**
     * Pauses drawing, mutes voice and stops the clock ticks without dropping any buffered data,
     * and detaches the activity from the application.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (drawStream != null)
            drawStream.pause();
        if (voiceStream != null)
            voiceStream.mute();
        if (player != null)
            player.stopTicking();
        ((Global) getApplicationContext()).resetActivity();
    }

    /**
     * The first press starts the session, prepares both streams and asks for the last packet time.
     * The answer arrives in onLastPacketTimes. Later presses toggle playback through setPlaying.
     */
    @OnCheckedChanged(R.id.play)
    void onPlay(boolean state) {
        // A change while busy is ignored, so the button's checked state and playback can drift
        // apart.
        if (busy)
            return;

        // Without a lesson the press is undone and the drawer opened so one can be picked.
        if (lesson == null) {
            showToast("Select Lesson");
            openDrawer();
            tbPlay.setChecked(false);
        } else {

            if (!started) {
                started = true;
                Global.getConnectedSocket();

                voiceStream.createTrack();
                drawStream.init();

                // The header hides a second after the first press.
                new Handler().postDelayed(() -> headerlock.setChecked(false), 1000);

                showLoader();

                player.requestLastPacketTime(lesson.id, true);
            } else {
                setPlaying(state);
            }

        }
    }

    /**
     * Clicks on the loading overlay do nothing, so the board beneath can't be touched while a seek
     * is replaying.
     */
    @OnClick(R.id.id_frm_loading)
    void onPreventView(View view) {
        // for disable touch
    }

    /**
     * Mirrors onPause, resuming drawing, voice and the clock at the last known currentTime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (drawStream != null)
            drawStream.resumeDrawing();
        if (voiceStream != null)
            voiceStream.unmute();
        if (player != null)
            player.resumeAt(currentTime);
        ((Global) getApplicationContext()).attachActivity(null);
    }

    /**
     * Marks voice as buffered and passes whether drawing has arrived; whichever of the two
     * callbacks comes second passes true for both.
     */
    public void startPlayerWhenReady() {
        voiceBuffered = true;
        player.startWhenReady(drawArrived, true);
    }

    /**
     * Replaces whatever sits in R.id.lesson_drawer, so at most one fragment is shown there under
     * the given tag.
     */
    public void showFragment(Fragment fragment, String TAG) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.lesson_drawer, fragment, TAG);
        transaction.commit();
    }

}
