/*
 * Shows a captured photo for confirmation and passes the user's choice back through
 * OnCameraResult. setData decodes the CameraResult image bytes. It rotates landscape images 90
 * degrees into portrait and stores the re-encoded JPEG back in that same CameraResult. It then
 * shows the full image and a centered square crop. The refresh and resultok buttons call refresh
 * or save on the listener; clicks are ignored while no listener is set.
 */
package com.calreren.hackerdic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calreren.hackerdic.R;
import com.calreren.hackerdic.model.CameraResult;
import com.calreren.hackerdic.model.util.ConvertDpToPx;
import com.calreren.hackerdic.util.Log;

import java.io.ByteArrayOutputStream;

public class CameraResultView extends LinearLayout {
    Context mContext;
    Bitmap mImageBitmap;
    ImageView mFullImage;
    ImageView mLeftImage;
    ImageView mRightImage;

    View mRefresh;
    View mResultOk;

    OnCameraResult listener;
    CameraResult mCameraResult;
    /**
     * One handler for both buttons, dispatched by view id. save receives the CameraResult given to
     * setData, including any rotated bytes.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null) {
                int id = v.getId();

                if(R.id.refresh == id) {
                    listener.refresh();
                }
                else if(R.id.resultok == id) {
                    listener.save(mCameraResult);
                }
            }
        }
    };


    public CameraResultView(Context context) {
        super(context);
        init(context);
    }

    public CameraResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CameraResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * All three constructors end here. Listeners are attached directly, so the layout must contain
     * refresh and resultok.
     */
    private void init(Context context) {
        mContext = context;
        setWillNotDraw(false);

        inflate(context, R.layout.view_camera_result, this);
        mFullImage = (ImageView) findViewById(R.id.cameraimage);
        mLeftImage = (ImageView) findViewById(R.id.leftimage);
        mRightImage = (ImageView) findViewById(R.id.rightimage);

        mRefresh = findViewById(R.id.refresh);
        mRefresh.setOnClickListener(onClickListener);
        mResultOk = findViewById(R.id.resultok);
        mResultOk.setOnClickListener(onClickListener);
    }

    /**
     * Changes the data it is given: on rotation it sets isrotate and replaces cameragetData.
     * Buttons do nothing until this has stored the listener.
     */
    public void setData(CameraResult data, OnCameraResult l) {

        mCameraResult = data;
        Matrix mat = new Matrix();
        mat.postRotate(90);


        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution with no downscaling.
        options.inSampleSize = 1;
        Bitmap bmp = BitmapFactory.decodeByteArray(mCameraResult.cameragetData, 0, mCameraResult.cameragetData.length, options);
        Log.d("bmp size : " + bmp.getWidth()+", h : " + bmp.getHeight());


        // landscape captures are rotated to portrait and re-encoded
        if(bmp.getWidth() > bmp.getHeight()) {
            data.isrotate = true;
            // The 90-degree matrix swaps the sides, so 4000x3000 becomes 3000x4000; filter true
            // smooths the resampling.
            mImageBitmap = Bitmap.createBitmap(bmp,
                    0,
                    0,
                    bmp.getWidth(),
                    bmp.getHeight(),
                    mat, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting. The encoded bytes replace the caller's
            // data, so save later receives the portrait image.
            mImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            data.cameragetData = byteArray;
        }
        else {
            mImageBitmap = bmp;
        }
        mFullImage.setImageBitmap(mImageBitmap);
        Log.d("mFullImage size : " + mFullImage.getWidth() + ", h : " + mFullImage.getHeight());
        // Side of the square crop: 160 dp converted to pixels.
        int width = ConvertDpToPx.dpToPx(160, mContext);

        // Cuts a width-by-width square centered in the image. For 3000x4000 and width 480 the
        // origin is (1260, 1760). createBitmap throws if either side of the image is smaller than
        // width.
        Bitmap leftBitmap = Bitmap.createBitmap(mImageBitmap, (mImageBitmap.getWidth()-width)/2, (mImageBitmap.getHeight()-width)/2, width, width);


        Rect captureRect = new Rect((mImageBitmap.getWidth()-width)/2, (mImageBitmap.getHeight()-width)/2, width, width);
        Log.d("Rect : " + captureRect.toString());
        Log.d(mImageBitmap.getWidth() + "," + mImageBitmap.getHeight());
        mLeftImage.setImageBitmap(leftBitmap);

        listener = l;
        requestLayout();
    }

    /**
     * Callback for the two buttons: save gets the possibly rotated CameraResult, and refresh
     * carries no data.
     */
    public interface OnCameraResult {
        void save(CameraResult result);
        void refresh();
    }
}
