/*
 * Shows a live camera preview on a SurfaceView, takes a JPEG when the preview is tapped and
 * autofocus succeeds, and lets the user save or retake that picture. surfaceCreated opens the
 * camera, picks a picture size, sets the focus mode and starts the preview, and surfaceChanged
 * stops and restarts it with the same settings. A tap runs autoFocus, then takePicture, and the
 * JPEG callback hands the bytes to CameraResultView. Its save handler writes them to MediaStore
 * and passes them to the activity, while its refresh handler restarts the preview through reFresh.
 * surfaceDestroyed releases the camera. The isFirst flag is shared with the activity's options
 * menu through invalidateOptionsMenu, and the host activity must be a DicCamera because
 * getParentActivity casts to it.
 */
package com.calreren.hackerdic.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.calreren.hackerdic.CommonActivity;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.DicCamera;
import com.calreren.hackerdic.R;
import com.calreren.hackerdic.model.CameraResult;
import com.calreren.hackerdic.util.Log;
import com.calreren.hackerdic.view.CameraResultView;
import com.calreren.hackerdic.view.CameraSurfaceView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FragmentForVocabCopyCreateCamera extends Fragment implements
        SurfaceHolder.Callback {

    CameraSurfaceView cameraSurfaceView;
    Camera camera;
    SurfaceHolder surfaceHolder;
    /**
     * Starts as true because surfaceCreated starts the preview without setting this flag, so the
     * first surfaceChanged still stops the preview before reconfiguring it.
     */
    boolean previewing = true;
    View tipTextView;
    ImageButton tipInfoButton;
    CameraResultView mCameraResultView;

    /**
     * isFlashOn mirrors the torch state that toggleFlash sets; isFirst is true while no captured
     * picture is on screen.
     */
    boolean isFlashOn;
    boolean isFirst;

    ProgressDialog mProgressDlg;

    /**
     * Hides the tip view whatever the message content is; onCreateView sends it 5000 ms after the
     * view is built.
     */
    Handler handlerGoneTip = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tipTextView.setVisibility(View.GONE);
        }
    };

    /**
     * Creates the fragment with an empty arguments bundle; nothing here reads arguments back.
     */
    public static FragmentForVocabCopyCreateCamera newInstance() {
        FragmentForVocabCopyCreateCamera fragment = new FragmentForVocabCopyCreateCamera();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentForVocabCopyCreateCamera() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_vocabcopy_create_camera, container, false);

        // Lets the root view run its own onDraw instead of being skipped as a non-drawing
        // container.
        rootView.setWillNotDraw(false);
        cameraSurfaceView = (CameraSurfaceView) rootView
                .findViewById(R.id.camara_surface);
        cameraSurfaceView.setOnClickListener(onClickListenerCamera);
        surfaceHolder = cameraSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are what camera previews need on old Android releases; later
        // releases set this type automatically and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        tipTextView = rootView.findViewById(R.id.cameratip);
        tipInfoButton = (ImageButton) rootView.findViewById(R.id.camerainfo);
        tipInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipPopup();
            }

        });
        // Removes the usage tip 5 seconds after the view is created.
        handlerGoneTip.sendEmptyMessageDelayed(1, 5000);

        mCameraResultView = (CameraResultView) rootView
                .findViewById(R.id.cameraresultview);
        // Stays hidden until a picture is taken, and reFresh hides it again.
        mCameraResultView.setVisibility(View.GONE);
        setActionBar();

        isFlashOn = false;
        isFirst = true;

        return rootView;
    }

    /**
     * Sets focus and metering areas only when the device reports a maximum above zero for each.
     * Each setFocusMode call overwrites the previous one, so the parameters sent to the camera
     * carry "macro".
     */
    private void setArea(Camera camera, List<Camera.Area> focusAreas) {
        Camera.Parameters camParams = camera.getParameters();
        int focusSize = camParams.getMaxNumFocusAreas();
        int meteringSize = camParams.getMaxNumMeteringAreas();
        if (focusSize > 0)
            camParams.setFocusAreas(focusAreas);
        if (meteringSize > 0)
            camParams.setMeteringAreas(focusAreas);
        camParams.setFocusMode("auto");
        camParams.setFocusMode("continuous-picture");
        camParams.setFocusMode("macro");
        camera.setParameters(camParams);
    }

    /**
     * Builds the spinner dialog on first use and reuses it afterwards; because it is cancelable,
     * the back key can dismiss it.
     */
    public void showProgress() {
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(getParentActivity(),
                    ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDlg
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDlg.setMessage("이미지를 저장중입니다.");
            mProgressDlg.setCancelable(true);
        }
        mProgressDlg.show();
    }

    /**
     * Does nothing when showProgress has never run.
     */
    public void closeProgress() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    /**
     * Only logs the supported flash modes. It returns at once when the list is null, which is what
     * devices without a flash report, and it stops at the first mode other than auto, off, on or
     * torch.
     */
    private void checkFlash() {
        Log.d("checkFlash");
        Camera.Parameters cParameters = camera.getParameters();
        List<String> mSupportedFlashModes = cParameters.getSupportedFlashModes();

        if (mSupportedFlashModes == null)
            return;
        for (String str : mSupportedFlashModes) {
            if (str.equals(Camera.Parameters.FLASH_MODE_AUTO)
                    || str.equals(Camera.Parameters.FLASH_MODE_OFF)
                    || str.equals(Camera.Parameters.FLASH_MODE_ON)
                    || str.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                Log.d("Supported Flash Mode : " + str);
            } else {
                break;
            }
        }

    }

    /**
     * Uses torch mode rather than flash-on, so the light stays lit during the preview. The camera
     * must already be open from surfaceCreated.
     */
    public void toggleFlash() {
        if (isFlashOn) {
            Log.d("toggleFlash....Off");
            Camera.Parameters cParameters = camera.getParameters();
            cParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cParameters);
            isFlashOn = false;
        } else {
            Log.d("toggleFlash....On");
            Camera.Parameters cParameters = camera.getParameters();
            cParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cParameters);
            isFlashOn = true;
        }
    }

    /**
     * Hides the host's framework action bar and asks the activity to rebuild its options menu.
     */
    private void setActionBar() {

        ActionBar l_actionBar = getParentActivity().getActionBar();
        if (l_actionBar != null) {
            l_actionBar.hide();
        }
        // 메뉴의 활성화 설정을 바꾼다.
        getParentActivity().invalidateOptionsMenu();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

        // Returns when the camera failed to open in surfaceCreated.
        if (camera == null)
            return;
        // The preview is stopped before the display is reattached and the parameters are changed,
        // and it is restarted further down.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }
        List<String> focusmode = camera.getParameters()
                .getSupportedFocusModes();
        Log.d("<><>" + focusmode.toString());

        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);

                Camera.Parameters parameters;
                parameters = camera.getParameters();
                if (maxSize != null) {
                    parameters.setPictureSize(maxSize.width, maxSize.height);
                }
                // Starts with "auto" and replaces it with continuous-picture only when the device
                // lists that mode.
                parameters.setFocusMode("auto");
                if (focusmode.contains("continuous-picture"))
                    parameters.setFocusMode("continuous-picture");

                camera.setParameters(parameters);

                camera.startPreview();

                // Runs the mAutoFocus handler 500 ms after the preview restarts.
                mAutoFocus.sendEmptyMessageDelayed(0, 500);

                previewing = true;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getParentActivity(), "카메라 화면을 열 수 없습니다.", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Set in surfaceCreated and reapplied by surfaceChanged and reFresh. It stays null when no
     * size qualifies, and then the device's default picture size is kept.
     */
    Camera.Size maxSize = null;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open returns the first back-facing camera, or null when the device has none,
            // and throws when the camera is busy. Both failures end in a toast and the activity
            // being finished.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(getParentActivity(), "카메라를 열 수 없습니다.", Toast.LENGTH_LONG).show();
            getParentActivity().finish();
            return;
        }
        checkFlash();
        // Cancels any focus run still in progress before the new parameters are applied.
        camera.cancelAutoFocus();
        Camera.Parameters parameters;
        parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        maxSize = null;
        // 가로 4000 이하의 4:3 비율 중 처음 나오는 크기를 사용한다
        for (Camera.Size size : sizes) {
            Log.d("getSupportedPreviewSizes x:[" + size.width + "] y:["
                    + size.height + "]");
            // Takes the first size in the device's list, not the largest, that is at most 4000
            // wide and exactly 4:3. For example, 4032x3024 is skipped for width, while 4000x3000
            // passes because 4000*3 = 12000 = 3000*4.
            if (4000 < size.width) {
                continue;
            }
            if ((size.width * 3) == (size.height * 4)) {
                Log.d("selected output Size x:[" + size.width
                        + "] y:[" + size.height + "]");
                maxSize = size;
                break;
            }
        }

        if (maxSize != null) {
            Log.d("maxSize.width : " + maxSize.width + ", maxSize.height : "
                    + maxSize.height);
        }
        if (maxSize != null) {
            parameters.setPictureSize(maxSize.width, maxSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        parameters.setFocusMode("auto");
        if (focusModes.contains("continuous-picture"))
            parameters.setFocusMode("continuous-picture");

        camera.setParameters(parameters);

        // Rotates only the on-screen preview to portrait; the JPEG bytes delivered to the picture
        // callback keep the sensor orientation.
        camera.setDisplayOrientation(90);
        camera.startPreview();

        mAutoFocus.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Stops and releases the camera and clears the field, so a later surfaceChanged returns early
     * until surfaceCreated opens it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null)
            return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * When the tip popup is showing, a tap only closes it. Otherwise the spinner appears and
     * focusing starts, and the picture itself is taken in myAutoFocusCallback.
     */
    View.OnClickListener onClickListenerCamera = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                showProgress();
                camera.autoFocus(myAutoFocusCallback);
            }

        }
    };

    /**
     * Shutter and RAW callbacks do nothing; only the JPEG callback below uses the data.
     */
    Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] arg0, Camera arg1) {
        }
    };

    /**
     * Marks a picture as present and rebuilds the menu, then copies the JPEG bytes into a
     * CameraResult for the result view. It also clears the preview's tap listener, so no second
     * capture can start until reFresh restores it.
     */
    Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera arg1) {

            isFirst = false;
            getActivity().invalidateOptionsMenu();

            final CameraResult item = new CameraResult();

            item.cameragetData = data.clone();
            showProgress();
            mCameraResultView.setData(item,
                    new CameraResultView.OnCameraResult() {
                        @Override
                        public void save(CameraResult item) {
                            ((CommonActivity)getActivity()).analyticsData(Const.ANAL_SCREEN_VIEWFINDER, Const.ANAL_CATE_VIEWFINDER, Const.ANAL_ACTION_VIEWFINDER_USING);
                            try {
                                // Inserts an empty MediaStore image row to get a content URI, and
                                // try-with-resources closes the stream even when the write fails.
                                ContentValues image = new ContentValues();
                                item.uri = getParentActivity()
                                        .getContentResolver().insert(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                image);
                                String mPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES)
                                        + "/cameradata.jpg";
                                try (OutputStream imageFileOS = getParentActivity()
                                        .getContentResolver().openOutputStream(
                                                item.uri)) {
                                    imageFileOS.write(item.cameragetData);
                                    imageFileOS.flush();
                                }

                                // Hands the saved item to the activity and shows its help, and
                                // only then stops the preview.
                                getParentActivity().addCameraResult(item);
                                ((DicCamera) getActivity()).showHelp();

                            } catch (IOException e) {
                                // On a write failure this returns before stopPreview, so the
                                // preview keeps running behind the result view.
                                e.printStackTrace();
                                Toast.makeText(getParentActivity(), "이미지를 저장하지 못했습니다.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            camera.stopPreview();
                        }

                        @Override
                        public void refresh() {
                            ((CommonActivity)getActivity()).analyticsData(Const.ANAL_SCREEN_VIEWFINDER, Const.ANAL_CATE_VIEWFINDER, Const.ANAL_ACTION_VIEWFINDER_RETAKING);
                            // Logs the retake event, then restores the live preview through
                            // reFresh.
                            reFresh();
                        }
                    });
            mCameraResultView.setVisibility(View.VISIBLE);
            cameraSurfaceView.setOnClickListener(null);
            closeProgress();
        }
    };

    /**
     * A successful focus takes the picture with all three callbacks. A failed one closes the
     * spinner and shows a toast, and because the tap listener is still set, the user can simply
     * tap again.
     */
    Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera arg1) {
            Log.d("onAutoFocus : " + success);
            if (true == success) {
                camera.takePicture(myShutterCallback, myPictureCallback_RAW,
                        myPictureCallback_JPG);
            } else {
                closeProgress();
                Toast.makeText(getParentActivity(), "초점이 맞질 않습니다. 다시 찍어주세요",
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Builds a one-element focus area list holding the rectangle (0,0)-(100,100) with weight 1000.
     * In the camera's -1000 to 1000 area coordinates, that rectangle lies just right of and below
     * the centre.
     */
    Handler mAutoFocus = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d("<><> mAutoFocus handler");
            Rect touchRect = new Rect(0, 0, 100, 100);
            List<Camera.Area> targetFocusRect = new ArrayList<Camera.Area>();
            targetFocusRect.add(new Camera.Area(touchRect, 1000));
        }
    };

    /**
     * Throws ClassCastException if the host is not a DicCamera, and returns null before the
     * fragment is attached.
     */
    public DicCamera getParentActivity() {
        return (DicCamera) getActivity();
    }

    /**
     * Rounds to the nearest pixel; at density 1.5, 367 dp gives 550.5 + 0.5 = 551 px.
     */
    protected int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private PopupWindow mPopupWindow;

    /**
     * Creates a new popup on every call, centred on the screen and raised 40 px. The animation
     * style -1 selects the platform default.
     */
    public void showTipPopup() {
        View popupView = getParentActivity().getLayoutInflater() // 설계도를 가져온다.
                .inflate(R.layout.popupwindow_cameratip, null);

        mPopupWindow = new PopupWindow(popupView, dpToPx(356), dpToPx(367));
        mPopupWindow.setAnimationStyle(-1);
        mPopupWindow.showAtLocation(tipInfoButton, Gravity.CENTER,
                0, -40);
    }

    /**
     * The activity reads this after invalidateOptionsMenu to choose its menu items; it is false
     * only while a captured picture is shown.
     */
    public boolean isFirst() {
        return isFirst;
    }

    /**
     * Undoes the JPEG callback's changes: it sets isFirst back to true, hides the result view and
     * reattaches the tap listener. It then restarts the preview and reschedules the focus handler
     * after 500 ms.
     */
    public void reFresh() {
        Log.d("다시찍자");
        isFirst = true;
        getActivity().invalidateOptionsMenu();

        mCameraResultView.setVisibility(View.GONE);
        cameraSurfaceView.setOnClickListener(onClickListenerCamera);
        Camera.Parameters parameters;
        parameters = camera.getParameters();
        if (maxSize != null) {
            parameters.setPictureSize(maxSize.width, maxSize.height);
        }
        camera.startPreview();
        mAutoFocus.sendEmptyMessageDelayed(0, 500);

    }

}
