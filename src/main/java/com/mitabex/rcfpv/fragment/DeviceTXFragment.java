/*
 * Drives a flying camera device from one screen: it plays the device's RTSP stream in a video
 * view, keeps a UDP link alive with a one-second heartbeat, and forwards packets built by
 * FlyController. Input from two rockers, trim bars, the gravity sensor and a drawn track is turned
 * into control bytes on FlyController, and top-list and menu items switch modes such as photo,
 * recording, fixed height, rotation and camera switch. Playback starts in onResume and is torn
 * down in onStop, unless isNotStopPlay was set before a child activity opened. The prepared
 * listener starts the UDP task, and playback errors restart the stream after a delay. The first
 * UDP reply of a session sets fakeResolutionType, which later picks photo and video sizes. In
 * gesture mode the newest raw frame is checked once a second by a timer thread, and the handler
 * then runs a countdown and clicks a top-list position.
 */
package com.mitabex.rcfpv.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mitabex.rcfpv.R;
import com.mitabex.rcfpv.activity.BrowseFileActivity;
import com.mitabex.rcfpv.activity.GenericActivity;
import com.mitabex.rcfpv.activity.MainActivity;
import com.mitabex.rcfpv.activity.MusicActivity;
import com.mitabex.rcfpv.adapter.TopListViewAdapter;
import com.mitabex.rcfpv.base.BaseFragment;
import com.mitabex.rcfpv.dialog.DeclareDialog;
import com.mitabex.rcfpv.interfaces.FlyControllerDelegate;
import com.mitabex.rcfpv.interfaces.OnMusicComposeListener;
import com.mitabex.rcfpv.libs.HorizontalListView;
import com.mitabex.rcfpv.libs.MyScaleView;
import com.mitabex.rcfpv.libs.RockerView;
import com.mitabex.rcfpv.libs.TrackView;
import com.mitabex.rcfpv.libs.verticalseekbar.VerticalSeekBar;
import com.mitabex.rcfpv.models.GravityModel;
import com.mitabex.rcfpv.models.VideoModel;
import com.mitabex.rcfpv.socket.UdpComm;
import com.mitabex.rcfpv.thread.FreeSpaceMonitor;
import com.mitabex.rcfpv.thread.MyTimer;
import com.mitabex.rcfpv.tools.BufChangeHex;
import com.mitabex.rcfpv.tools.FlyController;
import com.mitabex.rcfpv.tools.PreferencesHelper;
import com.mitabex.rcfpv.tools.TimeFormater;
import com.mitabex.rcfpv.tools.TrackAnimationListener;
import com.mitabex.rcfpv.utils.AppUtils;
import com.mitabex.rcfpv.utils.BitmapUtil;
import com.mitabex.rcfpv.utils.Dbug;
import com.mitabex.rcfpv.utils.MusicUtils;
import com.mitabex.rcfpv.utils.RecognitionUtils;
import com.mitabex.rcfpv.utils.SoundUtils;
import com.mitabex.rcfpv.utils.StorageUtil;
import com.mitabex.rcfpv.utils.StreamClient;
import com.mitabex.rcfpv.utils.WifiIdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The fragment is its own listener for clicks, list items, both rockers, gravity tilt, track
 * drawing and animation, music composing, the zoom seek bar and FlyController's outgoing packets,
 * so every input path meets here.
 */
public class DeviceTXFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RockerView.OnShakeListener, GravityModel.OnOperationListener,
        TrackView.OnTrackListener, TrackAnimationListener.AnimatorTrackListener, OnMusicComposeListener,
        SeekBar.OnSeekBarChangeListener, FlyControllerDelegate {

    /**
     * Passed to the video view at setup and again before every restart, so that each new player
     * gets the same render and aspect settings.
     */
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int VIDEO_VIEW_ASPECT = 3;
    /**
     * Operation codes for updateAdjustBar: OPERATION_DEL steps a trim bar down by one and
     * OPERATION_ADD steps it up by one.
     */
    private static final int OPERATION_DEL = 0;
    private static final int OPERATION_ADD = 1;
    /**
     * Start value handed to MyTimer when recording begins; hideRecordingUI and cleanStatus set it
     * back to 0.
     */
    private int deviceVideoTime = 0;
    /**
     * Result of WifiIdUtils.isSupport for the id in the latest applied UDP reply; when false,
     * setResolution stops playback.
     */
    private boolean isSupport = false;
    private HorizontalListView topListView;
    private TopListViewAdapter adapter;
    /**
     * Trim offsets taken from the three scale bars relative to their middle value 12; onMove and
     * trackFly multiply them and add them to the control bytes.
     */
    private int horizontalCurrentValue = 0;
    private int horizontalCenterCurrentValue = 0;
    /**
     * Unlike the two horizontal offsets, this one has its sign inverted: a bar value above 12
     * gives a negative offset.
     */
    private int verticalCurrentValue = 0;
    /**
     * Stays 0 until the first UDP reply of a session is applied; while it is non-zero
     * setResolution ignores further ids, and cancelUdpTask sets it back to 0 so that the next
     * session reads it again.
     */
    private int fakeResolutionType = 0;
    private static final int MSG_UPDATE_RECORDING_UI = 43971;
    private static final int MSG_GESTURE_TOAST = 43972;
    private RelativeLayout layoutControlMode;
    private MyTimer myTimer;
    /**
     * Set only from the record callback status, not when a start is requested, so a failed start
     * never leaves it true.
     */
    private boolean recording = false;
    private IjkVideoView mVideoView;
    private String mVideoPath;
    /**
     * Delay in milliseconds between tearing the player down and starting it again after a playback
     * error.
     */
    private static final int RECONNECT_INTERVAL = 500;
    /**
     * Guards udpComm for the heartbeat Timer thread, the FlyController sends and cancelUdpTask, so
     * the client cannot be closed and nulled while a send is in progress.
     */
    private final ReentrantLock sendLock = new ReentrantLock();
    private Timer netSendTimer; // 心跳定时器
    private UdpComm udpComm;
    /**
     * When true, each received UDP payload is also shown in tvData on the main thread.
     */
    private boolean isDebug = false;
    private TextView tvData;
    /**
     * isSwitchCameraReset comes from the second reply byte and tells whether a camera switch needs
     * a stream restart. isSwitchCamera is the toggled camera choice. isSwitchingCamera is true
     * while that restart runs.
     */
    private boolean isSwitchCameraReset = false;
    private boolean isSwitchCamera = false;
    /**
     * While true, the prepared listener only clears it instead of starting a second UDP task, and
     * cancelUdpTask returns without doing anything.
     */
    private boolean isSwitchingCamera = false;

    private RelativeLayout layoutVideoView;
    private LinearLayout layoutViewMode;
    private LinearLayout layoutDownMenu;
    private ImageView btnTakeoff;
    private ImageView btnLand;
    private ImageView btTrack;
    private ImageView btnEmergencyStop;
    private ImageView btnGravitySensor;
    private ImageView btnGesture;
    private ImageView btnHeadlessMode;
    private ImageView btnTurn360;
    private ImageView btnVRMode;
    private ImageView btnMusic;
    private ImageView ivMVMode;
    private ImageView ivGestureType;
    private ImageView ivRecordNumber;
    private MyScaleView horizontalBar;
    private MyScaleView horizontalCenterBar;
    private MyScaleView verticalBar;
    private FlyController mFlyController;
    private RockerView rvVertical;
    private RockerView rvHorizontal;
    private LinearLayout layoutScaleSeek;
    private TextView tvScale;
    private VerticalSeekBar mVerticalSeekBar;
    private GravityModel model;
    private ViewPropertyAnimator animator;
    private TrackView trackView;
    /**
     * Newest raw frame from the player callback; it is written on that callback's thread and read
     * by the gesture Timer thread, and openGesture clears it when gesture mode ends.
     */
    private byte[] mVideoData;
    /**
     * True from the moment a gesture message is accepted until its countdown or delay ends; while
     * true, new gesture messages are dropped in the handler and the timer skips recognition.
     */
    private boolean isRecognition = false;
    /**
     * Countdown images shown for 3, 2 and 1. recordNumberIndex walks from 0 to 4 during a
     * countdown and goes back to 0 two seconds after the last step.
     */
    private final int[] recordNumber = new int[]{R.mipmap.gesture_countdown_3, R.mipmap.gesture_countdown_2, R.mipmap.gesture_countdown_1};
    private int recordNumberIndex = 0;

    private RelativeLayout layoutControlRightRocker;
    private RelativeLayout layoutControlRightDraw;
    private ImageView air;
    /**
     * Intrinsic size of the aircraft marker image, halved to center the marker on each track
     * point.
     */
    private int airWidth;
    private int airHeight;
    private ProgressBar progressBarMusic;
    /**
     * True between onComposeStart and onComposeFinish; while true, the record item does nothing so
     * a new recording cannot start during composing.
     */
    private boolean isMusicComposing;

    private LinearLayout layoutMenu;
    private TextView tvVersion;
    private ImageView ivBg2;
    private MenuBroadcastReceiver mReceiver;
    /**
     * Time of the last first tap in the double-tap exit check; a second tap within 2000 ms of it
     * quits.
     */
    private long mBackPressedTimes;
    /**
     * Set just before opening the music or media activity so that onStop keeps the stream and UDP
     * link running; the next onResume clears it instead of restarting playback.
     */
    private boolean isNotStopPlay;

    private String musicName;
    private AssetManager assetManager;
    private String musicPath;
    private MusicUtils musicUtils;
    /**
     * Music choice from MusicActivity: 0 means none, 1 and 2 use a bundled asset by musicName, and
     * 3 uses the file at musicPath, as the branches in recordVideo and onActivityResult show.
     */
    private int musicType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The right_hand_mode preference picks one of two layouts; both must contain every id
        // looked up below, because listeners are set on those views without null checks.
        boolean isRightHandMode = PreferencesHelper.getSharedPreferences(getContext()).getBoolean("right_hand_mode", false);
        if (isRightHandMode) {
            view = inflater.inflate(R.layout.fragment_tx_device_right_hand, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_tx_device, container, false);
        }

        layoutControlMode = view.findViewById(R.id.device_control_mode);
        layoutControlRightRocker = view.findViewById(R.id.view_control_right_rocker);
        layoutControlRightDraw = view.findViewById(R.id.view_control_right_draw);
        layoutViewMode = view.findViewById(R.id.device_view_mode);
        layoutDownMenu = view.findViewById(R.id.device_view_down_menu);
        topListView = view.findViewById(R.id.bar_device_top_list_view);

        layoutVideoView = view.findViewById(R.id.device_video_view_layout);
        ivBg2 = view.findViewById(R.id.iv_bg2);
        mVideoView = view.findViewById(R.id.device_video_view);
        btnTakeoff = view.findViewById(R.id.view_control_device_take_off);
        btnTakeoff.setOnClickListener(this);
        btnLand = view.findViewById(R.id.view_control_device_land);
        btnLand.setOnClickListener(this);
        btnHeadlessMode = view.findViewById(R.id.view_device_mode_headmode);
        btnHeadlessMode.setOnClickListener(this);
        btnTurn360 = view.findViewById(R.id.view_device_mode_turn360);
        btnTurn360.setOnClickListener(this);
        btTrack = view.findViewById(R.id.view_device_mode_track);
        btTrack.setOnClickListener(this);
        btnEmergencyStop = view.findViewById(R.id.view_control_device_emergency_stop);
        btnEmergencyStop.setOnClickListener(this);
        btnGravitySensor = view.findViewById(R.id.view_device_mode_gravity_sensor);
        btnGravitySensor.setOnClickListener(this);
        ImageView btGyroscope = view.findViewById(R.id.view_device_mode_gyroscope);
        btGyroscope.setOnClickListener(this);
        btnGesture = view.findViewById(R.id.view_device_mode_gesture);
        btnGesture.setOnClickListener(this);
        ivRecordNumber = view.findViewById(R.id.device_video_gesture_iv);
        ivGestureType = view.findViewById(R.id.down_menu_im_gesture_type);
        btnVRMode = view.findViewById(R.id.view_device_mode_vr);
        btnVRMode.setOnClickListener(this);
        btnMusic = view.findViewById(R.id.down_menu_btn_music);
        btnMusic.setOnClickListener(this);
        ivMVMode = view.findViewById(R.id.device_video_mv_mode);
        ImageView btnScale = view.findViewById(R.id.down_menu_btn_scale);
        btnScale.setOnClickListener(this);
        progressBarMusic = view.findViewById(R.id.device_music_compose_pb);
        horizontalBar = view.findViewById(R.id.view_control_device_horizontal_bar);
        View horizontalDel = view.findViewById(R.id.view_control_device_horizontal_del);
        View horizontalAdd = view.findViewById(R.id.view_control_device_horizontal_add);
        horizontalCenterBar = view.findViewById(R.id.view_control_device_horizontal_center_bar);
        View horizontalLeft = view.findViewById(R.id.view_control_device_horizontal_left);
        View horizontalRight = view.findViewById(R.id.view_control_device_horizontal_right);
        verticalBar = view.findViewById(R.id.view_control_device_vertical_bar);
        View verticalDel = view.findViewById(R.id.view_control_device_vertical_del);
        View verticalAdd = view.findViewById(R.id.view_control_device_vertical_add);
        rvVertical = view.findViewById(R.id.view_control_device_left_rocker);
        rvHorizontal = view.findViewById(R.id.view_control_device_right_rocker);
        trackView = view.findViewById(R.id.view_control_device_track_view);
        layoutScaleSeek = view.findViewById(R.id.device_scale_seek_layout);
        tvScale = view.findViewById(R.id.device_view_scale_tv);
        mVerticalSeekBar = view.findViewById(R.id.device_view_scale_seek_progress);
        tvData = view.findViewById(R.id.device_data_tv);

        // The seek bar range 0..50 maps to a video zoom of 1.0..1.5 in onProgressChanged.
        mVerticalSeekBar.setMax(50);
        mVerticalSeekBar.setOnSeekBarChangeListener(this);

        layoutMenu = view.findViewById(R.id.device_menu_layout);
        ImageView btnPlay = view.findViewById(R.id.main_play_btn);
        ImageView btnHelp = view.findViewById(R.id.main_help_btn);
        ImageView btnSettings = view.findViewById(R.id.main_setting_btn);
        ImageView btnMedia = view.findViewById(R.id.main_media_btn);
        tvVersion = view.findViewById(R.id.main_version_tv);
        btnPlay.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnMedia.setOnClickListener(this);

        horizontalDel.setOnClickListener(this);
        horizontalAdd.setOnClickListener(this);
        horizontalLeft.setOnClickListener(this);
        horizontalRight.setOnClickListener(this);
        verticalDel.setOnClickListener(this);
        verticalAdd.setOnClickListener(this);
        topListView.setOnItemClickListener(this);
        // The left rocker moves freely on both axes, while the right rocker starts with fixed
        // height and in the custom mode. Both report distance changes through onMove.
        rvVertical.setFixHeight(false);
        rvVertical.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, this);
        rvVertical.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_DISTANCE_CHANGE);
        rvHorizontal.setFixHeight(true);
        rvHorizontal.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, this);
        rvHorizontal.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_DISTANCE_CHANGE);
        rvHorizontal.setIsJohnCustomMode(true);
        trackView.setOnTrackListener(this);
        // GravityModel reports device tilt back through onChange, which moves the right rocker
        // while control mode is on.
        model = new GravityModel(this);
        model.setOnOperationListener(this);
        // Created here because recordVideo, onRecordVideo, cleanStatus and onActivityResult use it
        // without null checks.
        videoModel = new VideoModel(this);
        musicUtils = new MusicUtils(getActivity());
        assetManager = getActivity().getAssets();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }

        // initListView runs before FlyController exists, so the control-mode and fixed-height
        // icons start in their off state; initFixHeight later updates fixed height from the saved
        // preference.
        initMenu();
        initListView();

        // The controller posts to mHandler, and with the delegate set, every packet it builds
        // arrives in sendFlyControllerData.
        mFlyController = new FlyController(mHandler, 2);
        mFlyController.setDelegate(this);

        mVideoPath = "rtsp://192.168.1.1:7070/webcam";
        // Only configures the view and sets its path; playback itself is started by onResume.
        if (!initVideoView(mVideoView, mVideoPath)) {
            Dbug.e(TAG, "initVideoView fail");
        }
    }

    private void initMenu() {
        // The declaration dialog is shown once, and the flag is stored as soon as it is shown, so
        // it does not appear again on later launches.
        boolean isDeclared = PreferencesHelper.getSharedPreferences(getActivity().getApplicationContext()).
                getBoolean("declare_agree_share_key", false);
        if (!isDeclared) {
            DeclareDialog dialog = new DeclareDialog();
            dialog.show(getActivity().getFragmentManager(), "dialog_declare");
            PreferencesHelper.putBooleanValue(getActivity().getApplicationContext(), "declare_agree_share_key", true);
        }

        // The version label shows the fake resolution number only while the stream client is
        // active; otherwise it is cleared until a UDP reply or broadcast fills it in.
        if (StreamClient.getInstance().isActive()) {
            tvVersion.setText(mApplication.getFakeResolutionNumber() + "");
        } else {
            tvVersion.setText("");
        }
        // The receiver is registered on the application context and unregistered in onDetach,
        // which also sets the field back to null.
        if (mReceiver == null) {
            mReceiver = new MenuBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter("com.mitabex.rcfpv_fake_resolution");
        filter.addAction("");
        getActivity().getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * Returns false for a null view or a null path. All listeners and options are applied before
     * setVideoPath so that the first callbacks are not missed.
     */
    private boolean initVideoView(IjkVideoView videoView, String videoPath) {
        if (videoView == null) {
            return false;
        }

        // 设置视频显示尺寸
        videoView.setRender(VIDEO_VIEW_RENDER);
        videoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        // 视频播放准备监听
        videoView.setOnPreparedListener(mPlayerPreparedListener);

        // 视频播放失败监听
        videoView.setOnErrorListener(mPlayerErrorListener);

        // 收到rtcp sr数据监听
        videoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);

        // 接收数据监听
        videoView.setOnReceivedDataListener(mReceivedDataListener);

        // 接收原始数据监听
        videoView.setOnReceivedOriginalDataListener(mReceivedOriginalDataListener);

        // 拍照监听
        videoView.setOnTookPictureListener(mTookPictureListener);

        // 录像监听
        videoView.setOnRecordVideoListener(mRecordVideoListener);

        // 设备已被连接监听
        videoView.setOnDeviceConnectedListener(mDeviceConnectedListener);

        // 视频播放完成监听
        videoView.setOnCompletionListener(mPlayerCompletionListener);

        // 设置视频播放配置项
        applyOptionsToVideoView(videoView);

        // 传入视频播放地址
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            return true;
        } else {
            Log.e(TAG, "Null Data Source\n");
            return false;
        }
    }

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        // 设置播放器配置项
        // 如需向服务器获取指定格式的视频画面帧数据，请修改“preferred-image-type”的值为指定格式
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0L);
        options.setPlayerOption("readtimeout", 5000000L);
        options.setPlayerOption("preferred-image-type", 0L);
        options.setPlayerOption("image-quality-min", 2L);
        options.setPlayerOption("image-quality-max", 20L);
        options.setPlayerOption("preferred-video-type", 2L);
        options.setPlayerOption("video-need-transcoding", 1L);
        options.setPlayerOption("", 1L);
        options.setPlayerOption("video-quality-min", 2L);
        options.setPlayerOption("video-quality-max", 20L);
        options.setPlayerOption("x264-option-preset", 0L);
        options.setPlayerOption("x264-option-tune", 5L);
        options.setPlayerOption("x264-option-profile", 1L);
        options.setPlayerOption("x264-params", "");
        options.setPlayerOption("auto-drop-record-frame", 3L);
        options.setCodecOption("err_detect", "explode");
        videoView.setOptions(options);
    }

    // 视频播放准备完成监听
    private final IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = view -> {
        // rtsp数据流开始播放
        boolean isTurnShow = PreferencesHelper.getSharedPreferences(getActivity()).getBoolean("has_turn_screen", false);
        if (isTurnShow) {
            mVideoView.setRotation180(true);
            adapter.setTurn180(true);
            adapter.notifyDataSetChanged();
        }

        // A camera-switch restart keeps the running UDP link, so only the flag is cleared; any
        // other prepare follows a teardown that cancelled UDP, so a fresh task is started.
        if (isSwitchingCamera) {
            isSwitchingCamera = false;
        } else {
            // Start udp send/recv task
            startUdpTask();
        }
        // A new player does not output raw frames, so gesture mode has to turn that output back on
        // after every prepare.
        if (mFlyController.isGestureMode()) {
            mVideoView.setOutputOriginalVideo(true);
        }
    };

    /**
     * Handles the record callback on the handler: a negative status is a write error, 0 means
     * recording started and a positive status means it finished with filePath. The adapter is
     * refreshed in every case.
     */
    private void onRecordVideo(int status, String filePath) {
        mHandler.post(() -> {
            if (status < 0) {
                if (mFreeSpaceMonitor != null) {
                    mFreeSpaceMonitor.stop();
                }
                recording = false;
                showShortToast(getString(R.string.control_panel_alert_write_video_file_error));
                adapter.setRecordVideo(false);
                hideRecordingUI();
            } else if (status == 0) {
                // 视频录制开始
                recording = true;
                adapter.setRecordVideo(true);
                showRecordingUI();
                // 存储空间不足时停止录像
                mFreeSpaceMonitor.setListener(() -> {
                    if (recording) {
                        mVideoView.stopRecordVideo();
                    }
                });
                mFreeSpaceMonitor.start();
            } else {
                // 视频录制结束
                if (mFreeSpaceMonitor != null) {
                    mFreeSpaceMonitor.stop();
                }
                // 更新视频录像信息
                hideRecordingUI();
                recording = false;
                // The finished file goes to VideoModel for music composing and is then scanned so
                // that it appears in the media store.
                videoModel.setCurrentVideoPath(filePath);
                videoModel.startCompose();
                File videoFile = new File(filePath);
                AppUtils.mediaScanVideo(getActivity(), videoFile);
                adapter.setRecordVideo(false);
            }
            adapter.notifyDataSetChanged();
        });
    }

    // 开启Udp任务
    private void startUdpTask() {
        // 创建UDP实例
        udpComm = UdpComm.getInstance("", 7099);

        // 设置udp接收数据事件回调
        udpComm.setCallback(data -> {
            // Received data processing

            if (isDebug) {
                mHandler.post(() -> {
                    if (tvData.getVisibility() != View.VISIBLE) {
                        tvData.setVisibility(View.VISIBLE);
                    }
                    tvData.setText(Arrays.toString(data));
                });
            }

            // The first reply byte is a resolution id; setResolution uses it only while
            // fakeResolutionType is 0, that is, once per session.
            if (data.length >= 1) {
                setResolution(data[0]);
            }

            // 解析是否支持切换摄像头操作
            if (data.length >= 2) {
                isSwitchCameraReset = data[1] == 1;
            }

            // Two specific values of the third byte click top-list position 1 or 2 on the main
            // thread, the same positions the gesture countdown clicks.
            if (data.length >= 3) {
                if (data[2] == 0x4D) {
                    mHandler.post(() -> {
                        View view = topListView.getChildAt(1);
                        topListView.performItemClick(view, 1, topListView.getItemIdAtPosition(1));
                    });
                } else if (data[2] == 0x58) {
                    mHandler.post(() -> {
                        View view = topListView.getChildAt(2);
                        topListView.performItemClick(view, 2, topListView.getItemIdAtPosition(2));
                    });
                }
            }

            Dbug.d("Udp Recv", "STR(" + new String(data) + "), HEX(" + Arrays.toString(data) + ")");
        });

        // 开启发送线程和监听线程
        udpComm.initSendRecvThread();

        // 启动心跳消息
        netSendTimer = new Timer();
        // The first heartbeat goes out at once and then every 1000 ms on the Timer's own thread,
        // through debugSend and its lock.
        netSendTimer.schedule(new HeartBeatTask(), 0, 1000L);
    }

    @Override
    public void sendFlyControllerData(byte[] data) {
        // Builds a new array one byte longer with the type byte in front; for example, a 5-byte
        // controller packet goes out as 6 bytes.
        byte[] wrappedData = new byte[data.length + 1];
        wrappedData[0] = 0x03; // Means fly controller data
        System.arraycopy(data, 0, wrappedData, 1, data.length);
        debugSend(wrappedData);
    }

    // 发送心跳消息
    private class HeartBeatTask extends TimerTask {
        /**
         * Runs on the Timer thread; after cancelUdpTask has nulled udpComm, any heartbeat still
         * running is dropped inside debugSend.
         */
        @Override
        public void run() {
            // 心跳包数据 (0x01, 0x01)
            byte[] data = new byte[2];
            data[0] = 0x01;
            data[1] = 0x01;

            // send data
            debugSend(data);
        }
    }

    /**
     * The null check and the send happen under the same lock that cancelUdpTask holds while
     * closing, so a send never reaches a closed client; when there is no client the data is
     * dropped.
     */
    private void debugSend(byte[] data) {
        // Send udp data
        sendLock.lock();
        if (udpComm != null) {
            udpComm.send(data);
        }
        sendLock.unlock();
    }

    private void cancelUdpTask() {
        if (isSwitchingCamera) { // 正在切换摄像头途中时,不更新画质等级
            return;
        }
        // Resetting the type lets the next session's first reply set the resolution again; the
        // timer and client are then shut down under the send lock.
        fakeResolutionType = 0;
        sendLock.lock();
        // 关闭心跳消息定时器 netSendTimer
        if (netSendTimer != null) {
            netSendTimer.cancel();
            netSendTimer = null;
        }

        // 关闭UDP线程
        if (udpComm != null) {
            // The callback is cleared before closing so that a late reply cannot reach
            // setResolution after teardown.
            udpComm.setCallback(null);
            udpComm.closeClient();
            udpComm = null;
        }
        sendLock.unlock();
    }

    // 视频播放错误监听
    private final IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = (videoView, what, extra) -> {
        // rtsp数据流播放失败，进行rtsp重连
        stopAndRestartPlayback();

        // Close udp send/recv task
        cancelUdpTask();

        return true;
    };

    /**
     * Teardown is posted to the view's queue and the restart runs RECONNECT_INTERVAL ms later, so
     * the old player is released before the path is set again.
     */
    private void stopAndRestartPlayback() {
        mVideoView.post(() -> {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        });
        mVideoView.postDelayed(() -> {
            mVideoView.setRender(VIDEO_VIEW_RENDER);
            mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
        }, RECONNECT_INTERVAL);
    }

    // 收到的rtcp sr数据
    private final IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = (videoView, data) -> {
        Dbug.d(TAG, "mReceivedRtcpSrDataListener : " + new String(data) + Arrays.toString(data));

        // Only frames that pass the header and length check become button actions, with byte 4 as
        // the button type and byte 6 as the action.
        if (checkIfIsValidHwActionCommand(data)) {
            doHwAction(data[4], data[6]);
        }
    };

    /**
     * Accepts a frame only if it has at least 7 bytes, starts with the fixed four-byte header and
     * has byte 5 equal to the total length, so a 7-byte frame needs byte 5 equal to 7. Because
     * that byte is signed, frames longer than 127 bytes can never match.
     */
    private boolean checkIfIsValidHwActionCommand(byte[] data) {
        if (data.length < 7) {
            return false;
        }

        if (data[0] != 0x0F) {
            return false;
        }

        if (data[1] != 0x5A) {
            return false;
        }

        if (data[2] != 0x1E) {
            return false;
        }

        if (data[3] != 0x69) {
            return false;
        }

        if (data[5] != data.length) {
            return false;
        }

        return true;
    }

    /**
     * Only the press action (0x01) does anything; other actions and unknown button types are
     * ignored.
     */
    private void doHwAction(byte type, byte action) {
        switch (type) {
            case 0x00:
                // 按钮类型为拍照
                if (action == 0x01) { // 抓拍按钮按下
                    takePhoto(1);
                }
                break;

            case 0x01:
                // 按钮类型为录像
                if (action == 0x01) { // 录像按钮按下
                    // recordVideo toggles, so the same hardware button both starts and stops
                    // recording.
                    recordVideo();
                }
                break;

            default:
                break;
        }
    }

    // 收到rtcp应用数据
    private final IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = (videoView, data) -> {
        Dbug.d(TAG, "mReceivedDataListener : " + new String(data) + Arrays.toString(data) + ",data[0] = " + data[0]);
    };

    // 设置画质分辨率ID
    private void setResolution(int id) {
        if (fakeResolutionType != 0) return;
        Dbug.i(TAG, id + "");
        isSupport = WifiIdUtils.isSupport(id);
        mHandler.post(() -> {
            tvVersion.setText(id + "");
            if (!isSupport) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });
        mApplication.setDeviceUUID(String.valueOf(id));
        // The id is mapped to a resolution type, and types 5 and 6 fall back to 4 on phones that
        // AppUtils reports as lacking 4K support.
        fakeResolutionType = WifiIdUtils.getFakeResolution(id);
        if ((fakeResolutionType == 5
                || fakeResolutionType == 6) && AppUtils.isNotSupport4K()) {
            fakeResolutionType = 4;
        }
    }

    // 拍照事件监听
    private final IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = (videoView, tookResult, filePath) -> {
        // Result 1 only plays the shutter sound; result 0 with an existing file scans it into the
        // media store.
        if (tookResult == 1) {
            SoundUtils.shootSound(getActivity());
        } else if (tookResult == 0 && filePath != null) {
            // 更新图片
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                AppUtils.mediaScanImage(getActivity(), imageFile);
            }
        }
    };

    // 抓拍
    private void takePhoto(int takePhotoTime) {
        // 创建存放抓拍图片的文件夹路径
        String path = AppUtils.getAppStoragePath(mApplication, "record", false);
        // 创建图片文件路径
        String picName = AppUtils.getPhotoFileName();
        // 执行拍照
        int imageWidth = -1;
        int imageHeight = -1;
        // The photo size follows fakeResolutionType, for example type 4 gives 1920x1080; types 0
        // and 2 keep -1 for both sides.
        switch (fakeResolutionType) {
            case 1:
                imageWidth = 640;
                imageHeight = 480;
                break;
            case 3:
                imageWidth = 1280;
                imageHeight = 720;
                break;
            case 4:
                imageWidth = 1920;
                imageHeight = 1080;
                break;
            case 5:
                imageWidth = 4096;
                imageHeight = 2160;
                break;
            case 6:
                imageWidth = 7680;
                imageHeight = 4320;
                break;
        }
        try {
            // Any exception from the capture is only printed, so a failed photo gives no message
            // on screen.
            mVideoView.takePicture(path, picName, imageWidth, imageHeight, takePhotoTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 录像事件监听
    private final IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = (videoView, recordResult, filePath) -> onRecordVideo(recordResult, filePath);
    /**
     * Created again on each start attempt in recordVideo; onRecordVideo starts it when recording
     * begins and stops it on finish or error.
     */
    private FreeSpaceMonitor mFreeSpaceMonitor;
    private VideoModel videoModel;

    // 录像
    private void recordVideo() {
        // A stop request does not clear recording here; the finish callback in onRecordVideo does
        // that.
        if (recording) {
            mVideoView.stopRecordVideo();
        } else {
            mFreeSpaceMonitor = new FreeSpaceMonitor();
            // When there is too little free space, recording does not start and a toast is shown.
            if (mFreeSpaceMonitor.checkFreeSpace()) {
                // 创建存放录像文件的文件夹路径
                String path = AppUtils.getAppStoragePath(mApplication, "record", false);
                // 创建录像文件路径
                String videoName = AppUtils.getVideoFileName();
                // 开始录像
                int width = -1;
                int height = -1;
                // Recording uses the same sizes as photos up to type 4, but types 5 and 6 are both
                // recorded at 2048x1080.
                switch (fakeResolutionType) {
                    case 1:
                        width = 640;
                        height = 480;
                        break;
                    case 3:
                        width = 1280;
                        height = 720;
                        break;
                    case 4:
                        width = 1920;
                        height = 1080;
                        break;
                    case 5:
                    case 6:
                        width = 2048;
                        height = 1080;
                        break;
                }
                try {
                    mVideoView.startRecordVideo(path, videoName, width, height);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // In music mode the compose source is set just after recording starts: by asset
                // name for types 1 and 2, or by file path for type 3.
                if (mFlyController.isMusicMode()) {
                    switch (musicType) {
                        case 1:
                        case 2:
                            musicUtils.setComposeMusic(assetManager, musicType, musicName);
                            break;
                        case 3:
                            musicUtils.setComposeMusic(musicPath);
                            break;
                    }
                }
            } else {
                showShortToast(getString(R.string.phone_space_inefficient));
            }
        }
    }

    // 视频播放完成监听
    private final IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = videoView -> {
        // rtsp数据流播放结束
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();

        // Close udp send/recv task
        cancelUdpTask();
    };

    // 设备已在使用监听
    private final IjkVideoView.IVideoView.OnDeviceConnectedListener mDeviceConnectedListener = videoView -> {
        // The toast is skipped once the activity is finishing, because getString and the toast
        // would act on a dying activity.
        if (getActivity().isFinishing()) return;
        showShortToast(getString(R.string.control_panel_device_in_use));
    };

    private final IjkVideoView.IVideoView.OnReceivedOriginalDataListener mReceivedOriginalDataListener =
            (videoView, data, type, width, height, format) -> {
                // 请勿在此方法内做过多处理，此方法会不断回调
                if (mFlyController.isGestureMode()) {
                    mVideoData = data;
                    gestureRecognitionTimer();
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // After returning from the music or media activity the stream is still running, so only
        // the flag is cleared; otherwise the player is set up again and started.
        if (!isNotStopPlay) {
            mVideoView.setRender(VIDEO_VIEW_RENDER);
            mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
        } else {
            isNotStopPlay = false;
        }
        // Runs on every resume, so the fixed-height state always matches the saved preference.
        initFixHeight();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown is skipped while a child activity opened by this fragment is in front, so the
        // stream and UDP link survive it.
        if (!isNotStopPlay) {
            // Close udp send/recv task
            cancelUdpTask();
            if (!mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } else {
                mVideoView.enterBackground();
            }
        }
        // Runs even when playback was kept, so the flight modes are reset on every stop.
        cleanStatus();
    }

    /**
     * Switches every active mode off through the same paths the UI uses. updateModeUI and
     * openGesture flip their modes, so each is called only while its mode is on. It then stops
     * recording and timers.
     */
    public void cleanStatus() {
        if (mFlyController != null) {
            mFlyController.setGravitySensor(false);
            model.unRegisterListener();
            // Gravity control is always turned off here and the right rocker goes back to
            // fixed-height, non-gravity behaviour.
            rvHorizontal.setFixHeight(true);
            rvHorizontal.setIsGravityMode(false);
            btnGravitySensor.setImageResource(R.drawable.drawable_gravity_icon);

            if (mFlyController.isControlMode()) {
                // 更新UI以及控制模式标志位
                updateModeUI();
            }

            if (mFlyController.isMusicMode()) {
                mFlyController.setMusicMode(false);
                btnMusic.setImageResource(R.drawable.drawable_music);
                videoModel.setOnMusicComposeListener(null);
                ivMVMode.setVisibility(View.GONE);
            }

            if (mFlyController.isTrackMode()) {
                btTrack.setImageResource(R.drawable.drawable_track_icon);
                layoutControlRightRocker.setVisibility(View.VISIBLE);
                layoutControlRightDraw.setVisibility(View.GONE);
                if (animator != null) {
                    animator.cancel();
                }
            }

            if (mFlyController.isGestureMode()) {
                openGesture();
            }

            if (mFlyController.isCircleTurn()) {
                mFlyController.setCircleTurn(btnTurn360);
            }

            if (mFlyController.isNoHeadMode()) {
                mFlyController.setNoHeadMode(btnHeadlessMode);
            }
        }

        if (recording) {
            mVideoView.stopRecordVideo();
        }

        if (isMusicComposing) {
            isMusicComposing = false;
            progressBarMusic.setVisibility(View.GONE);
        }

        // Calling the VR button's own click runs the full VR-exit branch of onClick, including
        // restoring the control layout.
        if (mVideoView.isVrMode()) {
            btnVRMode.callOnClick();
        }

        if (adapter.isMenuOpen()) {
            layoutDownMenu.setVisibility(View.GONE);
            adapter.setMenuOpen(false);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        // Cancelling the gesture timer here means the next raw frame in gesture mode creates a new
        // one.
        if (gestureTimer != null) {
            gestureTimer.cancel();
            gestureTimer = null;
        }
        deviceVideoTime = 0;
        if (myTimer != null) {
            myTimer.stopTimer();
            myTimer = null;
        }

        if (videoModel != null && videoModel.isRecording()) {
            videoModel.stopRecorder();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing every callback and message also drops pending gesture countdown steps, so they
        // cannot touch views after detach.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The receiver was registered on the application context, so it has to be unregistered
        // there.
        if (getActivity() == null || mReceiver == null) return;
        getActivity().getApplicationContext().unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    @Override
    public void onClick(View view) {
        if (view == null || getActivity() == null) return;
        switch (view.getId()) {
            case R.id.main_play_btn:
                // With an active stream client the screen switches to the DeviceBLFragment,
                // reusing the tagged instance if there is one; otherwise it only hides the menu to
                // show this fragment's controls.
                if (StreamClient.getInstance().isActive()) {
                    BaseFragment deviceFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag("device_bl_fragment");
                    if (deviceFragment == null) {
                        deviceFragment = new DeviceBLFragment();
                    }
                    ((MainActivity) getActivity()).changeFragment(R.id.main_frame_layout, deviceFragment, "device_bl_fragment", true);
                } else {
                    layoutMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.main_help_btn:
                handlerFuncs("instructions_fragment");
                break;
            case R.id.main_setting_btn:
                handlerFuncs("settings_fragment");
                break;
            case R.id.main_media_btn:
                Intent intent = new Intent(getActivity(), BrowseFileActivity.class);
                intent.putExtra("key_dir_type", "front_view");
                startActivityForResult(intent, 2001,
                        ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_in_bottom,
                                R.anim.slide_out_bottom).toBundle());
                break;
            case R.id.view_control_device_take_off: {
                // The button is passed in so that FlyController can update its icon along with the
                // command state.
                mFlyController.setFastFly((ImageView) view);
            } break;
            case R.id.view_control_device_emergency_stop: {
                mFlyController.setEmergencyStop((ImageView) view);
            } break;
            case R.id.view_control_device_land: {
                mFlyController.setFastDrop((ImageView) view);
            } break;
            case R.id.view_device_mode_headmode: {
                mFlyController.setNoHeadMode((ImageView) view);
            } break;
            case R.id.view_device_mode_turn360: {
                mFlyController.setCircleTurn((ImageView) view);
            } break;
            case R.id.view_device_mode_gyroscope: {
                mFlyController.setGyroCorrection((ImageView) view);
            } break;
            // Add and del move the horizontal trim bar, left and right move the center bar, and
            // the vertical buttons move the vertical bar.
            case R.id.view_control_device_horizontal_add: {
                updateAdjustBar(horizontalBar, OPERATION_ADD);
            } break;
            case R.id.view_control_device_horizontal_del: {
                updateAdjustBar(horizontalBar, OPERATION_DEL);
            } break;
            case R.id.view_control_device_horizontal_left: {
                updateAdjustBar(horizontalCenterBar, OPERATION_DEL);
            } break;
            case R.id.view_control_device_horizontal_right: {
                updateAdjustBar(horizontalCenterBar, OPERATION_ADD);
            } break;
            case R.id.view_control_device_vertical_add: {
                updateAdjustBar(verticalBar, OPERATION_ADD);
            } break;
            case R.id.view_control_device_vertical_del: {
                updateAdjustBar(verticalBar, OPERATION_DEL);
            } break;

            case R.id.view_device_mode_vr: {
                // The mode is toggled first, so the check below reads the new state: the first
                // branch runs when VR has just been left.
                mVideoView.setStretchVrMode(!mVideoView.isVrMode(), false);
                if (!mVideoView.isVrMode()) {
                    ((ImageView) view).setImageResource(R.drawable.drawable_vr_yellow);
                    ivBg2.setVisibility(View.GONE);
                    if (mFlyController.isControlMode()) {
                        layoutControlMode.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On entering VR, any zoom above 1 is reset and gravity control is switched
                    // off, because the control layout is hidden in VR.
                    if (mVerticalSeekBar.getProgress() > 1) {
                        mVerticalSeekBar.setProgress(0);
                    }
                    ivBg2.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(R.drawable.drawable_vr);
                    if (mFlyController != null) {
                        // VR模式下取消体感遥控和遥感控制模式
                        if (mFlyController.isControlMode()) {
                            layoutControlMode.setVisibility(View.GONE);
                        }

                        if (mFlyController.isGravitySensor()) {
                            mFlyController.setGravitySensor(false);
                            model.unRegisterListener();
                            rvHorizontal.setIsGravityMode(false);
                            rvHorizontal.setFixHeight(true);
                        }
                    }
                }
            } break;

            case R.id.view_device_mode_gravity_sensor: {
                if (mFlyController != null) {
                    // When gravity control is on, sensor tilt drives the right rocker through
                    // onChange. When it is switched off, both stick bytes go back to 128, the
                    // centered value used in onMove.
                    mFlyController.setGravitySensor(!mFlyController.isGravitySensor());
                    if (mFlyController.isGravitySensor()) {
                        ((ImageView) view).setImageResource(R.drawable.drawable_gravity_yellow);
                        model.registerSensorListener();
                        rvHorizontal.setIsGravityMode(true);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.drawable_gravity_icon);
                        model.unRegisterListener();
                        rvHorizontal.setIsGravityMode(false);
                        rvHorizontal.setFixHeight(true);
                        mFlyController.setControlByte1(128);
                        mFlyController.setControlByte2(128);
                    }
                }
            } break;

            case R.id.view_device_mode_gesture: {
                // Gesture mode is opened only after storage permission is granted, through
                // permissionSuccess with request code 2.
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } break;

            case R.id.view_device_mode_track: {
                if (mFlyController != null) {
                    // Track mode swaps the right rocker for the drawing area; switching it off
                    // also cancels any running track animation.
                    mFlyController.setTrackMode(!mFlyController.isTrackMode());
                    if (mFlyController.isTrackMode()) {
                        ((ImageView) view).setImageResource(R.drawable.drawable_track_yellow);
                        layoutControlRightRocker.setVisibility(View.GONE);
                        layoutControlRightDraw.setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.drawable_track_icon);
                        layoutControlRightRocker.setVisibility(View.VISIBLE);
                        layoutControlRightDraw.setVisibility(View.GONE);
                        if (animator != null) {
                            animator.cancel();
                        }
                    }
                }
            } break;

            case R.id.down_menu_btn_music: {
                // Setting the flag before launching keeps the stream running while MusicActivity
                // is in front; the choice comes back to onActivityResult with code 2002.
                isNotStopPlay = true;
                startActivityForResult(new Intent(getActivity(), MusicActivity.class), 2002);
            } break;

            case R.id.down_menu_btn_scale: {
                if (layoutScaleSeek.getVisibility() == View.VISIBLE) {
                    layoutScaleSeek.setVisibility(View.GONE);
                    ((ImageView) view).setImageResource(R.drawable.drawable_scale);
                } else {
                    layoutScaleSeek.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(R.drawable.drawable_scale_yellow);
                }
            } break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || getActivity() == null) return;
        // Items are matched by their label against string resources, so dispatch does not depend
        // on their order, but UDP replies and gestures click by position.
        String name = (String) adapter.getItem(position);
        if (TextUtils.isEmpty(name)) return;

        if (name.equals(getString(R.string.tab_control_mode))) {
            // 控制模式事件回调
            updateModeUI();
        } else if (name.equals(getString(R.string.tab_take_photo))) {
            // Photo and record taps within 500 ms of the previous tap are ignored, and each action
            // then goes through a storage permission request (codes 0 and 1).
            if (!BufChangeHex.isFastDoubleClick(500)) {
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        } else if (name.equals(getString(R.string.tab_record_video))) {
            if (!BufChangeHex.isFastDoubleClick(500)) {
                if (isMusicComposing) return;
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else if (name.equals(getString(R.string.tab_media_library))) {
            isNotStopPlay = true;
            Intent intent = new Intent(getActivity(), BrowseFileActivity.class);
            intent.putExtra("key_dir_type", "front_view");
            startActivityForResult(intent, 2001,
                    ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_in_bottom,
                            R.anim.slide_out_bottom).toBundle());
        } else if (name.equals(getString(R.string.tab_power))) {
            // The power level cycles 4 to 9 to 14 and back to 4; it sets the stick range in
            // getHalfLen and the trim multiplier in onMove and trackFly.
            switch (currPower) {
                case 4:
                    currPower = 9;
                    break;
                case 9:
                    currPower = 14;
                    break;
                case 14:
                    currPower = 4;
                    break;
                default:
                    break;
            }
            adapter.setCurrPower(currPower);
            adapter.notifyDataSetChanged();
        } else if (name.equals(getString(R.string.tab_down_menu))) {
            adapter.setMenuOpen(!adapter.isMenuOpen());
            adapter.notifyDataSetChanged();
            if (adapter.isMenuOpen()) {
                layoutDownMenu.setVisibility(View.VISIBLE);
            } else {
                layoutDownMenu.setVisibility(View.GONE);
            }
        } else if (name.equals(getString(R.string.tab_fixed_height))) {
            // 定高事件回调
            if (mFlyController != null) {
                // Fixed-height mode is persisted under fix_height and read back by initFixHeight;
                // it sets the accelerator byte to 128 when on and 0 when off, and shows the
                // takeoff, land and stop buttons only while on.
                mFlyController.setFixedHeightMode(!mFlyController.isFixedHeightMode());
                if (mFlyController.isFixedHeightMode()) {
                    rvVertical.setFixHeight(true);
                    adapter.setFixedHeightMode(true);
                    ((ImageView)view).setImageResource(R.drawable.drawable_fixed_height_yellow);
                    updateFixHeightUI(true);
                    PreferencesHelper.putBooleanValue(getActivity(), "fix_height", true);
                    mFlyController.setControlAccelerator(128);
                } else {
                    rvVertical.setFixHeight(false);
                    adapter.setFixedHeightMode(false);
                    ((ImageView)view).setImageResource(R.drawable.drawable_fixed_height);
                    updateFixHeightUI(false);
                    PreferencesHelper.putBooleanValue(getActivity(), "fix_height", false);
                    mFlyController.setControlAccelerator(0);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (name.equals(getString(R.string.tab_turn_180))) {
            if (mVideoView != null) {
                // The rotation is persisted so that the prepared listener can restore it on the
                // next stream.
                mVideoView.setRotation180(!mVideoView.isRotation180());
                PreferencesHelper.putBooleanValue(getActivity(), "has_turn_screen", mVideoView.isRotation180());
                adapter.setTurn180(mVideoView.isRotation180());
                adapter.notifyDataSetChanged();
            }
        } else if (name.equals(getString(R.string.tab_camera_switch))) {
            // 切换摄像头事件回调
            if (isSwitchingCamera) return;
            // 取反标志位
            isSwitchCamera = !isSwitchCamera;

            // 发送给控制板
            debugSend(isSwitchCamera
                    ? new byte[]{}
                    : new byte[]{});

            // 判断是否支持切换摄像头操作
            if (isSwitchCameraReset) {
                isSwitchingCamera = true;
                // 重置VideoView
                mVideoView.post(() -> {
                    mVideoView.setRender(VIDEO_VIEW_RENDER);
                    mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                });
            }
        } else if (name.equals(getString(R.string.tab_turn_back))) {
            // Returns to the main menu after switching every active mode off.
            cleanStatus();
            layoutMenu.setVisibility(View.VISIBLE);
        } else {
            showShortToast(R.string.no_function_tip);
        }
    }

    /**
     * Opens GenericActivity, which is told which fragment to show through key_fragment_tag; null
     * or empty keys are ignored.
     */
    private void handlerFuncs(String key) {
        if (getActivity() == null || TextUtils.isEmpty(key)) return;
        Intent intent = new Intent(getActivity(), GenericActivity.class);
        intent.putExtra("key_fragment_tag", key);
        startActivity(intent);
    }

    private void updateFixHeightUI(boolean isFixedHeightMode) {
        if (isFixedHeightMode) {
            btnTakeoff.setVisibility(View.VISIBLE);
            btnEmergencyStop.setVisibility(View.VISIBLE);
            btnLand.setVisibility(View.VISIBLE);
        } else {
            btnTakeoff.setVisibility(View.GONE);
            btnEmergencyStop.setVisibility(View.GONE);
            btnLand.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMove(RockerView rockerView, float x, float y, int radius) {
        // x即左右方向偏移量,表示旋转
        // y即前后方向偏移量

        // Prevent 360
        if (mFlyController.isCircleTurnEnd()) {
            return;
        }

        if (rockerView == rvVertical) {
            // For the left rocker, x sets turn and y sets the accelerator, both scaled to ±127
            // around 128 with horizontal trim ×4 added to turn. For example, x at half the radius
            // with trim 3 gives 63 + 12 = 75, so the turn value is 203.
            int controlTurn = (int) (x / radius * 127) + horizontalCurrentValue * 4;
            int controlAccelerator = (int) (y / radius * 127);
            mFlyController.setControlAccelerator(128 + controlAccelerator);
            mFlyController.setControlTurn(128 + controlTurn);
        }

        if (rockerView == rvHorizontal) {
            // For the right rocker, deflection is scaled to the power level's half range and then
            // shifted to 128 plus trim. At power 9 (half range 60), full x with center trim -2
            // gives 128 + 60 - 6 = 182.
            int halfLen = getHalfLen();

            // y轴：rudder
            // x轴：leftrightrudder
            int power1 = (int) (x / radius * halfLen);
            int power2 = (int) (y / radius * halfLen);

            // currPower only ever holds 4, 9 or 14, so one case always applies and the trim
            // multiplier is 2, 3 or 4.
            switch (currPower) {
                case 4:
                    power1 = 128 + power1 + horizontalCenterCurrentValue * 2;
                    power2 = 128 + power2 + verticalCurrentValue * 2;
                    break;
                case 9:
                    power1 = 128 + power1 + horizontalCenterCurrentValue * 3;
                    power2 = 128 + power2 + verticalCurrentValue * 3;
                    break;
                case 14:
                    power1 = 128 + power1 + horizontalCenterCurrentValue * 4;
                    power2 = 128 + power2 + verticalCurrentValue * 4;
                    break;
            }
            mFlyController.setControlByte1(power1);
            mFlyController.setControlByte2(power2);

            if (mFlyController.isCircleTurn()) {
                // With 360 mode armed, a push past 70% of the rocker radius along one axis, with
                // the other axis within ±30, triggers the turn on that axis.
                if (Math.abs(x) / rockerView.getRegionRadius() > 0.7 && (y > -30 && y < 30)) {
                    turn360(1, x);
                } else if (Math.abs(y) / rockerView.getRegionRadius() > 0.7 && (x > -30 && x < 30)) {
                    turn360(2, y);
                }
            }
        }
    }

    /**
     * Sends the extreme byte for the push direction, 255 for positive and 1 for negative, then
     * marks the turn as ended so that onMove ignores further input.
     */
    private void turn360(int axis, float distance) {
        mFlyController.setCircleTurn(btnTurn360);
        if (axis == 1) {
            mFlyController.setControlByte1(distance > 0 ? 255 : 1);
        } else {
            mFlyController.setControlByte2(distance > 0 ? 255 : 1);
        }
        mFlyController.setCircleTurnEnd();
    }

    @Override
    public void direction(RockerView rockerView, RockerView.Direction direction, double angle, int distance_x, int distance_y) {
    }

    @Override
    public void onFinish(RockerView rockerView) {

    }

    /**
     * Half the stick range in control units for each power level: 40, 60 or 127 around the center
     * 128, with 40 for any other value.
     */
    private int getHalfLen() {
        int pow;
        switch (currPower) {
            case 4:
                pow = 40;
                break;
            case 9:
                pow = 60;
                break;
            case 14:
                pow = 127;
                break;
            default:
                pow = 40;
                break;
        }
        return pow;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only MusicActivity results with RESULT_OK are handled. Type 0 switches music mode off,
        // and any other type switches it on and stores the asset name or file path for later
        // composing.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            musicType = data.getIntExtra("choose", 0);
            musicPath = data.getStringExtra("path");
            musicName = data.getStringExtra("name");
            videoModel.setType(musicType);
            if (musicType == 0) {
                if (mFlyController.isMusicMode()) {
                    mFlyController.setMusicMode(false);
                    btnMusic.setImageResource(R.drawable.drawable_music);
                    videoModel.setOnMusicComposeListener(null);
                    ivMVMode.setVisibility(View.GONE);
                }
            } else {
                if (!mFlyController.isMusicMode()) {
                    mFlyController.setMusicMode(true);
                    btnMusic.setImageResource(R.drawable.drawable_music_yellow);
                    // Registering this fragment lets VideoModel report compose start and finish,
                    // which show and hide the progress bar and block new recordings.
                    videoModel.setOnMusicComposeListener(this);
                    ivMVMode.setVisibility(View.VISIBLE);
                }
                if (musicType == 3 && !TextUtils.isEmpty(musicPath)) {
                    videoModel.setMusicPath(musicPath);
                } else if ((musicType == 1 || musicType == 2) && !TextUtils.isEmpty(musicName)) {
                    videoModel.setName(musicName);
                }
            }
        }
    }

    @Override
    public void onChange(int x, int y) {
        if (rvHorizontal != null && mFlyController.isControlMode()) {
            rvHorizontal.setPosition(x, y);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress <= 0) {
            tvScale.setVisibility(View.INVISIBLE);
        } else {
            tvScale.setVisibility(View.VISIBLE);
            tvScale.setText(progress + "");
        }
        // Progress 0..50 maps to zoom 1.0..1.5, so a progress of 25 gives 1.25; the label is
        // hidden at 0.
        mVideoView.setScale(1 + (progress / 100f));
    }

    private class MenuBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the two registered actions: one refreshes the resolution label, and the
            // other gives a double-tap exit from the menu.
            if (getActivity() == null || context == null || intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "com.mitabex.rcfpv_fake_resolution":
                    tvVersion.setText(mApplication.getFakeResolutionNumber() + "");
                    break;

                case "":
                    // With the menu visible, a second event within 2000 ms of the first broadcasts
                    // a quit; otherwise a hint is shown and the time is stored. With the menu
                    // hidden, the modes are reset and the menu is shown.
                    if (layoutMenu.getVisibility() == View.VISIBLE) {
                        if (mBackPressedTimes + 2000 > System.currentTimeMillis()) {
                            getActivity().sendBroadcast(new Intent("com.mitabex.rcfpv_quit_application"));
                        } else {
                            showShortToast(R.string.double_tap_to_exit);
                            mBackPressedTimes = System.currentTimeMillis();
                        }
                    } else {
                        cleanStatus();
                        layoutMenu.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the top list from the resource array and maps each known label to its icon; labels
     * without a match are left out of the map, and empty labels are skipped.
     */
    private void initListView() {
        if (getActivity() == null) return;
        String[] topListLevelOne = getResources().getStringArray(R.array.device_top_list);
        topList.clear();
        Collections.addAll(topList, topListLevelOne);

        // TabView Map
        Map<String, Integer> tabViewMap = new HashMap<>();

        // TopListView
        for (String name : topList) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            int resourceId = -1;
            if (name.equals(getString(R.string.tab_take_photo))) {
                resourceId = R.drawable.drawable_take_photo;
            } else if (name.equals(getString(R.string.tab_record_video))) {
                resourceId = R.drawable.drawable_video;
            } else if (name.equals(getString(R.string.tab_power))) {
                resourceId = R.mipmap.icon_power_30;
            } else if (name.equals(getString(R.string.tab_gravity_sensor))) {
                resourceId = R.drawable.drawable_gravity_icon;
            } else if (name.equals(getString(R.string.tab_control_mode))) {
                // On the first call the controller does not exist yet, so the control-mode and
                // fixed-height icons start off.
                if (mFlyController != null) {
                    resourceId = mFlyController.isControlMode()
                            ? R.mipmap.icon_control_model_on : R.mipmap.icon_control_model_off;
                } else {
                    resourceId = R.mipmap.icon_control_model_off;
                }
            } else if (name.equals(getString(R.string.tab_gyroscope_correction))) {
                resourceId = R.drawable.drawable_gyr_icon;
            } else if (name.equals(getString(R.string.tab_camera_switch))) {
                resourceId = R.drawable.drawable_camera_switch;
            } else if (name.equals(getString(R.string.tab_turn_180))) {
                resourceId = R.drawable.drawable_turn_screen_icon;
            } else if (name.equals(getString(R.string.tab_media_library))) {
                resourceId = R.drawable.drawable_icon_media;
            } else if (name.equals(getString(R.string.tab_down_menu))) {
                resourceId = R.drawable.drawable_down_menu;
            } else if (name.equals(getString(R.string.tab_fixed_height))) {
                if (mFlyController != null && mFlyController.isFixedHeightMode()) {
                    resourceId = R.drawable.drawable_fixed_height_yellow;
                } else {
                    resourceId = R.drawable.drawable_fixed_height;
                }
            } else if (name.equals(getString(R.string.tab_turn_back))) {
                resourceId = R.mipmap.play_back_icon;
            }

            if (resourceId != -1) {
                tabViewMap.put(name, resourceId);
            }
        }

        // TopListView
        adapter = new TopListViewAdapter(getContext(), topList, tabViewMap);
        topListView.setAdapter(adapter);
    }

    /**
     * Does nothing when the fine-tune preference is on. Otherwise it moves the bar one step within
     * 0..max and turns its value into a signed offset from 12; for example, 15 gives +3 on the
     * horizontal bars and -3 on the vertical bar.
     */
    private void updateAdjustBar(MyScaleView view, final int operation) {
        boolean isFineTune = PreferencesHelper.getSharedPreferences(getContext())
                .getBoolean("fine_tunE_params", false);
        if (view == null || isFineTune) return;

        int currentValue = view.getCurrentValue(); // Current value
        int maxValue = view.getMaxValue(); // Max value

        switch (operation) {
            case OPERATION_DEL:
                if (currentValue > 0) { // Not is Min
                    currentValue--;
                }
                break;

            case OPERATION_ADD:
                if (currentValue < maxValue) { // Not is Max
                    currentValue++;
                }
                break;
        }
        // A different sound plays when the bar reaches 0, the middle 12 or 24.
        SoundUtils.didiSound(currentValue == 12 || currentValue == 0 || currentValue == 24, getActivity());
        view.setCurrentValue(currentValue);
        if (view == horizontalBar) {
            if (currentValue < 12) {
                horizontalCurrentValue = -(12 - currentValue);
            } else if (currentValue > 12) {
                horizontalCurrentValue = currentValue - 12;
            } else {
                horizontalCurrentValue = 0;
            }
        } else if (view == horizontalCenterBar) {
            if (currentValue < 12) {
                horizontalCenterCurrentValue = -(12 - currentValue);
            } else if (currentValue > 12) {
                horizontalCenterCurrentValue = currentValue - 12;
            } else {
                horizontalCenterCurrentValue = 0;
            }
        } else if (view == verticalBar) {
            if (currentValue < 12) {
                verticalCurrentValue = 12 - currentValue;
            } else if (currentValue > 12) {
                verticalCurrentValue = -(currentValue - 12);
            } else {
                verticalCurrentValue = 0;
            }
        }
    }

    private void updateModeUI() {
        // The mode is read before it is flipped, so a false value here means control mode is being
        // switched on; the adapter keeps its own flag, which is toggled separately.
        boolean isControlMode = mFlyController.isControlMode();
        adapter.setControlMode(!adapter.isControlMode());
        adapter.notifyDataSetChanged();
        Dbug.e(TAG, "isControlMode=" + isControlMode);

        if (!isControlMode) {
            if (layoutControlMode.getVisibility() != View.VISIBLE) {
                layoutControlMode.setVisibility(View.VISIBLE);
            }
            // When control mode starts, the accelerator is set to 128 in fixed-height mode and to
            // 0 otherwise, matching the fixed-height toggle.
            if (!mFlyController.isFixedHeightMode()) {
                rvVertical.setFixHeight(false);
                mFlyController.setControlAccelerator(0);
            } else {
                mFlyController.setControlAccelerator(128);
            }
            layoutViewMode.setVisibility(View.VISIBLE);
            mFlyController.setController(true);
        } else {
            if (layoutControlMode.getVisibility() != View.GONE) {
                layoutControlMode.setVisibility(View.GONE);
            }
            layoutViewMode.setVisibility(View.GONE);
            // When control mode ends, any track animation is stopped, the controller is told
            // control is off, and a packet is sent to the device.
            if (animator != null) {
                animator.cancel();
            }
            mFlyController.setController(false);

            debugSend(new byte[] {});
        }
    }

    private void showRecordingUI() {
        if (getActivity() == null) {
            return;
        }

        // Starts only one MyTimer, counting from deviceVideoTime; the handler's
        // MSG_UPDATE_RECORDING_UI case reads an Integer count of seconds from its messages.
        if (myTimer == null) {
            myTimer = new MyTimer(mHandler);
            myTimer.setTimer(deviceVideoTime);
            myTimer.start();
        }
    }

    private void hideRecordingUI() {
        if (getActivity() == null) {
            return;
        }

        if (myTimer != null) {
            myTimer.stopTimer();
            deviceVideoTime = 0;
            myTimer = null;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 0: // 抓拍
                takePhoto(1);
                break;

            case 1: // 录像
                recordVideo();
                break;

            case 2: // 手势识别
                openGesture();
                break;
        }
    }

    private void openGesture() {
        if (mFlyController != null) {
            mFlyController.setGestureMode(!mFlyController.isGestureMode());
            // When gesture mode starts, the cascade files are copied, the overlay is shown and the
            // video size is stored for scaling the rectangles. Raw output is enabled now if
            // playing, or by the prepared listener otherwise.
            if (mFlyController.isGestureMode()) {
                saveGestureXml();
                btnGesture.setImageResource(R.drawable.drawable_gesture_recognition_open);
                layoutVideoView.setVisibility(View.VISIBLE);
                imageWidth = mVideoView.getVideoWidth();
                imageHeight = mVideoView.getVideoHeight();
                if(mVideoView.isPlaying()){
                    mVideoView.setOutputOriginalVideo(true);
                }
            } else {
                btnGesture.setImageResource(R.drawable.drawable_gesture_recognition_close);
                // When gesture mode ends, the overlay is hidden, the stored frame is dropped, the
                // timer is cancelled and raw output is turned off.
                layoutVideoView.setVisibility(View.GONE);
                mVideoData = null;
                imageWidth = -1;
                imageHeight = 1;
                if (gestureTimer != null) {
                    gestureTimer.cancel();
                    gestureTimer = null;
                }
                mVideoView.setOutputOriginalVideo(false);
            }
        }
    }

    private Timer gestureTimer;

    private void gestureRecognitionTimer() {
        // Only one timer exists at a time; it first runs after 1000 ms and then every 1000 ms on
        // its own thread until openGesture or cleanStatus cancels it.
        if (gestureTimer == null) {
            gestureTimer = new Timer();
            gestureTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mFlyController.isGestureMode()) {
                        String folderPath = AppUtils.splicingFilePath(mApplication.getAppName()
                                , "gesture", null, null);
                        // Recognition is skipped while a countdown holds isRecognition, or when no
                        // frame has arrived yet.
                        if (!isRecognition) {
                            if (mVideoData == null || mVideoData.length <= 0) {
                                return;
                            }
                            if (BufChangeHex.byte2File(mVideoData, folderPath, "gesture.jpg")) {
                                // When the view is shown rotated, the saved JPEG is rotated as
                                // well, so recognition works on the same orientation the user
                                // sees.
                                if (mVideoView.isRotation180()) {
                                    String filePath = folderPath + File.separator + "gesture.jpg";
                                    BitmapUtil.saveBitmap(filePath,
                                            BitmapUtil.rotateBitmap(BitmapUtil.getImage(filePath, false), -180f));
                                }
                                int[] gestureValue = RecognitionUtils.gestureRecognition();
                                int value = 0;
                                if (gestureValue != null && gestureValue.length > 0) {
                                    value = gestureValue[0];
                                }
                                // A palm needs to be seen twice before it counts. The first palm
                                // sets palmCount to 1, and a later palm with a count above 1
                                // fires. Any three frames after a palm with no firing reset the
                                // count. A fist fires at once.
                                if (value == 2 || palmCount > 0) {
                                   palmCount++;
                                }
                                if (value == 1 || (value == 2 && palmCount > 1)){
                                    Message message = mHandler.obtainMessage();
                                    message.what = MSG_GESTURE_TOAST;
                                    // The whole result array is sent: index 0 is the gesture type
                                    // and indexes 1 to 4 are the rectangle x, y, width and height
                                    // read by gestureRecogFrame.
                                    message.obj = gestureValue;
                                    mHandler.sendMessage(message);
                                    palmCount = 0;
                                }
                                if(palmCount > 2){
                                    palmCount = 0;
                                }
                                Dbug.e(TAG, "gesture values = " + value);
                            }
                        }
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * imageWidth and imageHeight hold the video size taken when gesture mode starts, used to scale
     * recognizer rectangles to the layout.
     */
    private int palmCount = 0;
    private int imageWidth = -1;
    private int imageHeight = -1;

    /**
     * Scales the rectangle from video pixels to layout pixels and adds a marker there; for
     * example, a 1280-wide layout over 640-wide video doubles x and width.
     */
    private void gestureRecogFrame(int[] rectValue) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.mipmap.gesture_recognition_confirm);
        int width = layoutVideoView.getWidth();
        int height = layoutVideoView.getHeight();
        float xPercentage = width * 1.0f / imageWidth;
        float yPercentage = height * 1.0f / imageHeight;
        int x = rectValue[1];
        int y = rectValue[2];
        int w = rectValue[3];
        int h = rectValue[4];
        imageView.setX((int) (x * xPercentage));
        imageView.setY((int) (y * yPercentage));
        layoutVideoView.addView(imageView, (int) (w * xPercentage), (int) (h * yPercentage));
    }

    /**
     * Created with the fragment, so it runs on the main thread; recording ticks and gesture
     * results arrive here from other threads.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages are dropped once the fragment is no longer attached.
            if (getActivity() == null || !isAdded()) return false;
            if (msg == null) return false;
            switch (msg.what) {
                case MSG_UPDATE_RECORDING_UI:
                    if (myTimer == null || !myTimer.isTimerRunning()) {
                        break;
                    }
                    int recordingTime = (Integer) msg.obj;
                    String timeStr = TimeFormater.showRecordingTimeFormat(recordingTime);
                    if (!TextUtils.isEmpty(timeStr)) {
                        adapter.setTimer(timeStr);
                        adapter.notifyDataSetChanged();
                    }
                    if (mFlyController.isMusicMode()) {
                        // In music mode, recording stops once the elapsed seconds in milliseconds
                        // plus 2000 exceed the music duration; for example, 28 s gives 30000,
                        // which exceeds a duration of 29500.
                        if ((recordingTime*1000 + 2000) > musicUtils.getDuration()) {
                            mVideoView.stopRecordVideo();
                        }
                    }
                    break;

                case MSG_GESTURE_TOAST:
                    // While a countdown is running, new gesture results are ignored.
                    if(isRecognition){
                        return false;
                    }
                    int[] rectValue = (int[]) msg.obj;
                    int type = rectValue[0];
                    isRecognition = true;
                    // A palm is ignored while recording. Otherwise it shows 3, 2 and 1 one second
                    // apart, clicks top-list position 1 on the next step, and re-enables
                    // recognition two seconds later.
                    if (type == 2) {
                        if (recording) {
                            isRecognition = false;
                            return false;
                        }
                        gestureRecogFrame(rectValue);
                        ivGestureType.setVisibility(View.VISIBLE);
                        ivGestureType.setImageResource(R.mipmap.gesture_rpalm_red);
                        ivRecordNumber.setVisibility(View.VISIBLE);
                        ivRecordNumber.setImageResource(recordNumber[recordNumberIndex]);
                        recordNumberIndex++;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The step counter goes 1, 2, 3: index 3 hides the countdown and
                                // clicks, and index 4 schedules the unlock instead of another
                                // step.
                                if (recordNumberIndex == 3) {
                                    ivGestureType.setVisibility(View.GONE);
                                    ivRecordNumber.setVisibility(View.GONE);
                                    layoutVideoView.removeAllViews();
                                    topListView.performItemClick(topListView.getChildAt(1), 1,
                                            topListView.getItemIdAtPosition(0));
                                } else {
                                    ivRecordNumber.setImageResource(recordNumber[recordNumberIndex]);
                                }
                                recordNumberIndex++;
                                if (recordNumberIndex > 3) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isRecognition = false;
                                            recordNumberIndex = 0;
                                        }
                                    }, 2000);
                                } else {
                                    mHandler.postDelayed(this, 1000);
                                }
                            }
                        }, 1000);
                    } else if (type == 1) {
                        // A fist while recording clicks position 2 at once, which stops recording,
                        // and unlocks after two seconds; when not recording it runs the same
                        // countdown before clicking position 2.
                        if (recording) {
                            gestureRecogFrame(rectValue);
                            topListView.performItemClick(topListView.getChildAt(2), 2,
                                    topListView.getItemIdAtPosition(1));
                            mHandler.postDelayed(() -> {
                                isRecognition = false;
                                layoutVideoView.removeAllViews();
                            }, 2000);
                        } else {
                            gestureRecogFrame(rectValue);
                            ivGestureType.setVisibility(View.VISIBLE);
                            ivGestureType.setImageResource(R.mipmap.gesture_fist_red);
                            ivRecordNumber.setVisibility(View.VISIBLE);
                            ivRecordNumber.setImageResource(recordNumber[recordNumberIndex]);
                            recordNumberIndex++;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (recordNumberIndex == 3) {
                                        ivGestureType.setVisibility(View.GONE);
                                        ivRecordNumber.setVisibility(View.GONE);
                                        layoutVideoView.removeAllViews();
                                        topListView.performItemClick(topListView.getChildAt(2), 2,
                                                topListView.getItemIdAtPosition(1));
                                    } else {
                                        ivRecordNumber.setImageResource(recordNumber[recordNumberIndex]);
                                    }
                                    recordNumberIndex++;
                                    if (recordNumberIndex > 3) {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                isRecognition = false;
                                                recordNumberIndex = 0;
                                            }
                                        }, 2000);
                                    } else {
                                        mHandler.postDelayed(this, 1000);
                                    }
                                }
                            }, 1000);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    // 保存gesture的xml文件
    private void saveGestureXml() {
        // Copies the fist and palm cascade files on a background thread into the same gesture
        // folder where the timer writes gesture.jpg.
        new Thread(() -> {
            StorageUtil.copyFilesFromRaw(getActivity(), R.raw.fist,
                    "fist.xml", AppUtils.splicingFilePath(mApplication.getAppName(), "gesture", null, null));
            StorageUtil.copyFilesFromRaw(getActivity(), R.raw.rpalm,
                    "rpalm.xml", AppUtils.splicingFilePath(mApplication.getAppName(), "gesture", null, null));
        }).start();
    }

    @Override
    public void onTrackStart(List<Point> points, List<Point> pointsNormal) {

        // The previous aircraft marker is hidden and dropped before a new track is drawn.
        if (air != null) {
            air.setVisibility(View.GONE);
            air = null;
        }
        // A track needs more than two points. The marker is centered on the first point, and
        // TrackAnimationListener moves it through the remaining points and reports normalized
        // offsets to trackFly.
        if (points.size() > 2) {
            air = new ImageView(getActivity());
            air.setImageResource(R.mipmap.aircraft);
            airWidth = air.getDrawable().getIntrinsicWidth();
            airHeight = air.getDrawable().getIntrinsicHeight();
            air.setX(points.get(0).x - airWidth / 2);
            air.setY(points.get(0).y - airHeight / 2);
            layoutControlRightDraw.addView(air);
            animator = air.animate();
            startTrackAnimation(points, pointsNormal);
        }
    }

    @Override
    public void onTrackStop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The first leg is a 500 ms linear move to the first point; the listener handles each
     * following point.
     */
    private void startTrackAnimation(final List<Point> pointList, final List<Point> pointNormalList) {
        // 实现移动函数
        animator.translationX(pointList.get(0).x - airWidth / 2)
                .translationY(pointList.get(0).y - airHeight / 2)
                .setInterpolator(new LinearInterpolator())
                .setDuration(500)
                .setListener(new TrackAnimationListener(pointList, pointNormalList, air, trackView, airWidth, airHeight, this));
    }

    /**
     * Speed level, cycled through 4, 9 and 14 by the power item; it starts at 4.
     */
    private int currPower = 4;
    /**
     * Labels from the device_top_list array, shared with the adapter; initListView clears it and
     * fills it again.
     */
    ArrayList<String> topList = new ArrayList<>();

    @Override
    public void trackFly(float xNormal, float yNormal) {
        // Scales a normalized track offset to the current half range; at power 14, half of
        // TrackView.NORMAL gives 63, and then the same 128-plus-trim mapping as the right rocker
        // is applied.
        xNormal = (int) (xNormal / TrackView.NORMAL * getHalfLen());
        yNormal = (int) (yNormal / TrackView.NORMAL * getHalfLen());

        // y轴：rudder
        // x轴：leftrightrudder
        int power1 = (int) xNormal;
        int power2 = (int) yNormal;

        switch (currPower) {
            case 4:
                power1 = 128 + power1 + horizontalCenterCurrentValue * 2;
                power2 = 128 + power2 + verticalCurrentValue * 2;
                break;
            case 9:
                power1 = 128 + power1 + horizontalCenterCurrentValue * 3;
                power2 = 128 + power2 + verticalCurrentValue * 3;
                break;
            case 14:
                power1 = 128 + power1 + horizontalCenterCurrentValue * 4;
                power2 = 128 + power2 + verticalCurrentValue * 4;
                break;
        }
        mFlyController.setControlByte1(power1);
        mFlyController.setControlByte2(power2);
    }

    @Override
    public void onComposeStart() {
        // The flag is set on the calling thread so that the record item is blocked at once; only
        // the progress bar change is posted to the main thread.
        isMusicComposing = true;
        mHandler.post(() -> progressBarMusic.setVisibility(View.VISIBLE));
    }

    @Override
    public void onComposeFinish() {
        isMusicComposing = false;
        mHandler.post(() -> progressBarMusic.setVisibility(View.GONE));
    }

    /**
     * Applies the saved fixed-height state to the controller, the left rocker, the flight buttons,
     * the accelerator and the adapter, the same way the fixed-height item does; it does nothing
     * before FlyController exists.
     */
    public void initFixHeight() {
        boolean fixHeight = PreferencesHelper.getSharedPreferences(getActivity()).getBoolean("fix_height", false);
        if (mFlyController != null) {
            mFlyController.setFixedHeightMode(fixHeight);
            if (fixHeight) {
                rvVertical.setFixHeight(true);
                updateFixHeightUI(true);
                mFlyController.setControlAccelerator(128);
                adapter.setFixedHeightMode(true);
                adapter.notifyDataSetChanged();
            } else {
                rvVertical.setFixHeight(false);
                updateFixHeightUI(false);
                mFlyController.setControlAccelerator(0);
                adapter.setFixedHeightMode(false);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
