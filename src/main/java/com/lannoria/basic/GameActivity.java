/*
 * Hosts the game. onCreate makes the window full screen, inflates the layout and builds a
 * GameSDKJava on the content frame with a Unity3dEngine; each lifecycle callback is then passed to
 * that SDK after the superclass runs. Over the same frame the activity plays a loading video that
 * is copied from the assets into internal storage. The video view is removed on a player error, or
 * once mLoadingHandler has received both the playback-complete message and a removeVideo call, in
 * either order. showPermissionDialog and dealWithPermissionDenied both end in playLoadingVideo, so
 * the video plays whether or not the storage permissions are granted.
 */
package com.lannoria.basic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.common.utils.ZGJsonBuilder;
import com.lannoria.common.utils.ZipUtils;
import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.PlatEX;
import com.lannoria.platform.define.ReportConstant;
import com.lannoria.unity.p365you.R;
import com.zengamelib.log.ZGLog;
import com.zengamelib.utils.AndroidUtils;
import com.zengamelib.utils.FileUtils;
import com.zengamelib.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class GameActivity extends ZGUnityPlayerActivity {
  protected static final String TAG = "GameActivity";

  /**
   * Set in onCreate; every lifecycle override below dereferences it.
   */
  private GameSDKJava mGameSdk;
  private FrameLayout mRootView;
  private VideoView mVideoView;
  /**
   * Message codes for mLoadingHandler; each one sets one of its two flags.
   */
  private static final int LOADING_COMPLETION = 0;
  private static final int LOADING_REMOVE = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // 第一时间统计
    ReportConstant.reportData(5, 5003, "");

    super.onCreate(savedInstanceState);

    // 底部不显示底部栏
    getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    // From API 28 on, this lets the window lay out into the display cutout on the short edges.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }

    setContentView(R.layout.zhijian_activity_main);
    mRootView = findViewById(R.id.content_frame);

    // init Game SDK
    mGameSdk = new GameSDKJava(this, mRootView);
    mGameSdk.setGameEngine(new Unity3dEngine(this));
    // The SDK receives the saved state and the launch intent here; later intents reach it through
    // onNewIntent.
    mGameSdk.onCreate(savedInstanceState, getIntent());

    // The video starts straight from onCreate, without going through showPermissionDialog.
    playLoadingVideo();
  }

  public void startInlineGame(View view) {

    // Passes the JSON text {"game":1} to switchInlineGame.
    PlatEX.switchInlineGame(this, new ZGJsonBuilder().add("game", 1).build().toString());
  }

  /**
   * Creates TGame/35129 under the app's external files directory when it is absent, empties it and
   * unzips OGame/jsb-link.zip into it. A failure is only printed, which can leave the folder
   * empty.
   */
  public void clearResources(View view) {
    File outFile = super.getExternalFilesDir("");

    File output_path = new File(outFile, "TGame/35129");
    try {
      if (!output_path.exists()) output_path.mkdirs();
      FileUtils.cleanDirectory(output_path);
      ZipUtils.unZip(new File(outFile, "OGame/jsb-link.zip"), output_path.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void showPermissionDialog() {

    ZGLog.i(TAG, "showPermissionDialog 开始申请权限");
    String[] permissions = buildPermissionList();
    // When every listed permission is already held, no request is made and the video plays at
    // once.
    if (PermissionUtils.hasPermissions(this, permissions)) {
      playLoadingVideo();
    } else {
      PermissionUtils.PermissionCallbacks permissionCallbacks = new PermissionUtils.PermissionCallbacks() {
        @Override
        public void onPermissionsGranted(String[] permissions) {

          ZGLog.i(TAG, "onPermissionsGranted" + Arrays.toString(permissions));

          playLoadingVideo();
        }

        @Override
        public void onPermissionsDenied(String[] permissions) {
          ZGLog.e(TAG, "onPermissionsDenied" + Arrays.toString(permissions));
          // The default handler ignores its arguments and plays the video anyway.
          dealWithPermissionDenied(permissions, this);
        }
      };
      PermissionUtils.requestPermissions(this, permissionCallbacks, permissions);
    }
  }

  /**
   * Subclasses can override this list and dealWithPermissionDenied to change the request and the
   * outcome of a denial.
   */
  protected String[] buildPermissionList() {
    return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE};
  }

  protected void dealWithPermissionDenied(String[] permissions, PermissionUtils.PermissionCallbacks callback) {
    playLoadingVideo();
  }

  /**
   * Runs on the main looper, so the two flags are only touched on the main thread. The flags are
   * never reset: once both are true, each later message calls removeVideoImpl again.
   */
  private Handler mLoadingHandler = new Handler(Looper.getMainLooper()) {
    private boolean isLoadingVideoCompletion = false;
    private boolean hasRemoveVideo = false;

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case LOADING_COMPLETION:
          isLoadingVideoCompletion = true;
          break;
        case LOADING_REMOVE:
          hasRemoveVideo = true;
          break;
      }

      if (isLoadingVideoCompletion && hasRemoveVideo) {
        Log.e(CustomVideoView.class.getSimpleName(), "loading video满足条件 关闭view");
        removeVideoImpl();
      }
    }
  };

  /**
   * If playback has not finished yet, this only records the request, and the view is removed when
   * the completion message arrives.
   */
  public void removeVideo() {
    mLoadingHandler.sendEmptyMessage(LOADING_REMOVE);
  }

  /**
   * Removes the view from its parent on the main thread but keeps the mVideoView field, so a later
   * showLoadingVideo call does not create a new view.
   */
  public void removeVideoImpl() {
    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (mVideoView != null) {
          ViewGroup parentView = (ViewGroup) mVideoView.getParent();
          parentView.removeView(mVideoView);
        }
      }
    });
  }

  /**
   * Does nothing when showLoadingVideo produced no view. Otherwise it attaches the listeners,
   * replacing any from an earlier call, and starts playback.
   */
  protected void playLoadingVideo() {
    showLoadingVideo();
    if (mVideoView != null) {
      mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // 播放完成标志位与移除标志位都为true时移除view
          Log.e(TAG, "video onCompletion");
          mLoadingHandler.sendEmptyMessage(LOADING_COMPLETION);
        }
      });
      // Returning true marks the error as handled, so the completion listener is not called and
      // LOADING_COMPLETION is never sent; the view is removed here instead.
      mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          // 错误直接移除播放视图
          ViewGroup parentView = (ViewGroup) mVideoView.getParent();
          parentView.removeView(mVideoView);
          return true;
        }
      });
      mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          // Scales the video to fill the view and crops whatever overflows.
          mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }
      });
      Log.e(TAG, "video start");
      mVideoView.start();
    }
  }

  /**
   * A VideoView whose measured size is enlarged on one side so that the video covers the view
   * without distortion.
   */
  public class CustomVideoView extends VideoView {
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    public CustomVideoView(Context context) {
      super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int videoWidth = mVideoWidth;
      int videoHeight = mVideoHeight;

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // getDefaultSize with 0 gives the spec size for EXACTLY and AT_MOST specs, and 0 for
      // UNSPECIFIED.
      int width = getDefaultSize(0, widthMeasureSpec);
      int height = getDefaultSize(0, heightMeasureSpec);
      // While the video size is still 0, the view keeps its default size.
      if (videoWidth > 0 && videoHeight > 0) {

        int widthSpecSize = width;
        int heightSpecSize = height;

        // grow one side so the video covers the view, keeping its aspect ratio
        if (videoWidth * heightSpecSize > widthSpecSize * videoHeight) {
          // For a 1080x2340 view and a 1280x720 video, 1280*2340 > 1080*720, so width becomes
          // 1280*2340/720 = 4160 and height stays 2340.
          width = videoWidth * heightSpecSize / videoHeight;
        } else if (videoWidth * heightSpecSize < widthSpecSize * videoHeight) {
          // For a 2340x1080 view, 1280*1080 < 2340*720, so height becomes 2340*720/1280 = 1316
          // after integer division. Equal ratios change neither side.
          height = widthSpecSize * videoHeight / videoWidth;
        }
      }
      Log.d(CustomVideoView.class.getSimpleName(),
        "onMeasure width = " + width + ", height = " + height);
      setMeasuredDimension(width, height);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
      mVideoWidth = videoWidth;
      mVideoHeight = videoHeight;
    }
  }

  /**
   * Adds a view only when a video file is available and no view exists yet, and gives it the
   * 1280x720 size that CustomVideoView.onMeasure scales by.
   */
  public void showLoadingVideo() {

    String filePath = checkLoadingVideoFile();
    if (!filePath.isEmpty()) {
      if (mVideoView == null) {
        FrameLayout.LayoutParams lpFather = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Log.e(TAG, "create video View");
        mVideoView = new CustomVideoView(this);
        ((CustomVideoView) mVideoView).setVideoSize(1280, 720);
        // The view is added to fill the root frame; its layout params are then replaced with
        // full-size params that also centre it.
        mRootView.addView(mVideoView, lpFather);
        FrameLayout.LayoutParams lpSon = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lpSon.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(lpSon);
        mVideoView.setVideoPath(filePath);
      }
    }
  }

  /**
   * Returns <files>/<versionCode>/music/movie/logo_movie.mp4; for example, version code 5 gives
   * <files>/5/music/movie/logo_movie.mp4. Because the folder is keyed by version code, a new
   * version copies the video afresh. Any failure returns "", which showLoadingVideo treats as no
   * video.
   */
  public String checkLoadingVideoFile() {
    String path = "";
    try {
      path = getFilesDir().getAbsolutePath() + "/" + AndroidUtils.getVersionCode(getApplication()) + "/music/movie/logo_movie.mp4";

      // 检查是否存在 如果不存在拷贝一份
      File output_path = new File(path);
      File parent = output_path.getParentFile();
      if (output_path.exists()) {
        return path;
      } else if (!parent.isDirectory()) {
        boolean res = parent.mkdirs();
        if (!res) {
          return "";
        }
      }

      InputStream inputStream = getResources().getAssets().open("music/movie/logo_movie.mp4");
      // The copy is written beside the target and renamed when whole, so a broken copy is never
      // taken for the video.
      File temp = new File(path + ".tmp");
      // FileOutputStream truncates any .tmp left by an earlier failed copy.
      FileOutputStream outputStream = new FileOutputStream(temp);

      // Copies in 5120-byte chunks until read returns -1.
      byte[] buffer = new byte[1024 * 5];
      int count;
      while ((count = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, count);
      }
      outputStream.flush();
      outputStream.close();
      inputStream.close();
      if (!temp.renameTo(output_path)) {
        return "";
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }

    return path;
  }

  @Override
  protected void onResume() {
    super.onResume();
    mGameSdk.onResume();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    mGameSdk.onRestart();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mGameSdk.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    mGameSdk.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mGameSdk.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mGameSdk.onNewIntent(intent);
    // Logs the intent's data URI after the SDK has already received the intent.
    if (intent != null) Log.e("deeplink", "GameActivity onNewIntent" + intent.getData());
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplies the same immersive flags set in onCreate on every focus change, before the SDK is
    // told.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      //底部不显示底部栏目
      View decorView = getWindow().getDecorView();
      int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
    }
    mGameSdk.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    mGameSdk.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // PermissionUtils gets the result first, so the callbacks registered by showPermissionDialog
    // run before the SDK sees it.
    PermissionUtils.dealRequestPermissionsResult(requestCode, permissions, grantResults);
    mGameSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mGameSdk.onConfigurationChanged(newConfig);
  }
}
