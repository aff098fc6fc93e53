/*
 * Shows the back camera's live preview on this surface and draws a frame image over it, plus one
 * randomly chosen ghost image when that is turned on. The constructor decodes the frame and four
 * ghost images once, scaled to the screen size, into static fields that every instance shares.
 * surfaceCreated opens the camera, sets its orientation and focus, and builds a second parameter
 * set with a color effect. playTheGame then runs the modes: mode 1 flips between the two parameter
 * sets, mode 2 shows ghosts and mode 3 hides them. surfaceDestroyed stops and releases the camera
 * through finishAll.
 */
package us.evrovio.barguys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.plattysoft.leonids.ParticleSystem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * This class represents camera preview and drawing the ghosts possess
 * 
 */
public class GhostCameraView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	/**
	 * Static, so every instance shares one camera. finishAll sets it to null so that playTheGame
	 * or surfaceChanged opens it again.
	 */
	private static Camera mCamera;
	private Camera.Parameters parameters;
	/**
	 * Filled only in surfaceCreated. Mode 1 alternates between this and parameters.
	 */
	private Camera.Parameters parametersWithNegative;
	private Context appContext;

	//The waiting frame and ghosts faces, this could be changed to any others
	private Bitmap frame;
	private static int[] ghostResIds = new int[] {R.drawable.vanlespqxrjgoijployhgs, R.drawable.kvtftesjja, R.drawable.evdpffxqaozzordure, R.drawable.xqyfmfgfejcgbfkeezfjhumm};
	/**
	 * Each index matches ghostResIds. An entry stays null if decoding or scaling ran out of
	 * memory.
	 */
	private static Bitmap[] ghostsBitmaps = new Bitmap[ghostResIds.length];
	private static int screenWidth, screenHeight, randomHeight;
	private boolean showGhosts = false;
	private Random random = new Random();

	
	public GhostCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
		// Registering this view as callback is what makes surfaceCreated, surfaceChanged and
		// surfaceDestroyed run.
		mHolder = getHolder();		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		//getting screen size
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		try{
			// If memory runs out, frame stays null and onDraw just skips it.
			frame=getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.txrpkcviidnglxabixcxutvjije), screenWidth, screenHeight);
		}catch(OutOfMemoryError oom){}
		
		try{
			// The width is two thirds of the screen and the height keeps the image's ratio, using
			// integer math from left to right. For example, screenWidth 1080 gives 720 wide and
			// 720*400/222 = 1297 high.
			ghostsBitmaps[0]=getResizedBitmap(BitmapFactory.decodeResource(getResources(), ghostResIds[0]), screenWidth*2/3, screenWidth*2/3*400/222);
		}catch(OutOfMemoryError oom){}
		try{
			ghostsBitmaps[1]=getResizedBitmap(BitmapFactory.decodeResource(getResources(), ghostResIds[1]), screenWidth*2/3, screenWidth*2/3*350/285);
		}catch(OutOfMemoryError oom){}
		try{
			ghostsBitmaps[2]=getResizedBitmap(BitmapFactory.decodeResource(getResources(), ghostResIds[2]), screenWidth*2/3, screenWidth*2/3*400/183);
		}catch(OutOfMemoryError oom){}
		try{
			ghostsBitmaps[3]=getResizedBitmap(BitmapFactory.decodeResource(getResources(), ghostResIds[3]), screenWidth*2/3, screenWidth*2/3*400/193);
		}catch(OutOfMemoryError oom){}
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		    // Needs an Activity context because of the cast. It emits 500 particles from this view
		    // once, with at most 1000 alive and each living up to 100000 ms.
		    new ParticleSystem((Activity) getContext(), 1000, R.drawable.qfxgskcptovmjjuymbkus, 100000)
		    	.setSpeedRange(0.02f, 0.05f)
		    	.oneShot(this, 500);
		    }

	}

	/**
	 * This is the main function responsible in playing the game.
	 * @param gameMod indicate game mod.
	 */
	public void playTheGame(int gameMod){

		// Any gameMod other than 1, 2 or 3 does nothing.
		if (gameMod == 1){
			try{
				// Opens the camera here if no surface callback has opened it yet, or if finishAll
				// released it.
				if (mCamera==null)
				{
					mCamera = Camera.open();
					parameters = mCamera.getParameters();
					mCamera.setParameters(parameters);
				}
			}catch(Exception e){}
			
			//mCamera can be NULL when no camera exist on the device
			if(mCamera!=null)
			try {
				//we have camera
				mCamera.getParameters();
				// spawing new thread to change the camera special effects which make blinking effect.
				new Thread(new Runnable(){

					public void run() {
						// Ten steps 300 ms apart, about three seconds in all. Odd steps apply the
						// effect and even steps restore normal parameters, so it ends on normal.
						// The preview is restarted after each change.
						for (int i=1; i<=10; i++){
							try{
								try {
									Thread.sleep(300);
								} catch (Exception e) {}
								if (i%2==0){
									mCamera.setParameters(parameters);
									mCamera.startPreview();
								}
								else{
									mCamera.setParameters(parametersWithNegative);
									mCamera.startPreview();


								}
							}catch(Exception e){}
						}
					}}).start();

				invalidate();//drawing waiting frame

			} catch (Exception e) {
			}
		} else if (gameMod == 2){
			showGhosts=true;
			invalidate();//drawing the ghosts

		} else if (gameMod == 3){
			showGhosts = false;
			invalidate();//drawing the waiting frame

		}
	}

	protected void onDraw(Canvas canvas) {
		if (canvas != null){
			if (frame != null) canvas.drawBitmap(frame, 0, 0, null);
			int randomGhost = random.nextInt(ghostResIds.length);
			// This loop ends once it picks a non-null entry, or at once when no ghost bitmap loaded.
			while(ghostsBitmaps[randomGhost]==null && Collections.frequency(Arrays.asList(ghostsBitmaps), null) < ghostsBitmaps.length){
				randomGhost = random.nextInt(ghostResIds.length);
			}
			try{
				randomHeight = random.nextInt(screenWidth/2);
				if (showGhosts && ghostsBitmaps[randomGhost]!=null) {
					// The ghost is centred across the screen. Its top is picked from 0 up to
					// screenHeight minus half its height. For example, a 1920 screen and a
					// 1297-high ghost give a bound of 1272, so up to half the image can go below
					// the screen. If the bound is not positive, nextInt throws and the catch skips
					// the drawing.
					canvas.drawBitmap(ghostsBitmaps[randomGhost], screenWidth/2-ghostsBitmaps[randomGhost].getWidth()/2, random.nextInt(screenHeight-ghostsBitmaps[randomGhost].getHeight()/2), null);
				}
			}catch(Exception e){}
		}
	}


	/**
	 * After a size or format change, it opens the camera if needed, applies its current parameters
	 * again and restarts the preview.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		try{
			if (mCamera==null)
			{
				mCamera = Camera.open();
				parameters = mCamera.getParameters();
				mCamera.setParameters(parameters);
			}
		}catch(Exception e){}
		if (mCamera != null) {
			parameters = mCamera.getParameters();
			try {
				mCamera.setParameters(parameters);
				mCamera.startPreview();
			} catch (Exception e) {
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try{
			// SurfaceView skips onDraw unless this flag is cleared.
			setWillNotDraw(false);
			// Any failure from here on skips the remaining steps without notice.
			mCamera = Camera.open();
			setCameraDisplayOrientation(appContext, Camera.CameraInfo.CAMERA_FACING_BACK,
					mCamera);
			mCamera.setPreviewDisplay(holder);
			parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				// set the focus mode
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				// set Camera parameters
				mCamera.setParameters(parameters);

			}
			
			//some cameras are not supporting the color effects		
			parametersWithNegative = mCamera.getParameters();
			// This list is null when the camera has no color effects. The exception that follows
			// leaves parametersWithNegative the same as the camera's current values.
			List<String> supportedEffects = parametersWithNegative.getSupportedColorEffects();
			if (supportedEffects.contains("negative")){
				parametersWithNegative.setColorEffect("negative");
			} else if (supportedEffects.size() > 1){ //choose any other one
				// The random index can also pick the "none" effect.
				int randIndex = random.nextInt(supportedEffects.size());
				parametersWithNegative.setColorEffect(supportedEffects.get(randIndex));
			}
		}catch(Exception e){}
	}

	/**
	 * Scales each side on its own, so the aspect ratio is not kept. A null bitmap, for example
	 * from a failed decode, gives null.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		if (bm!=null){
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth)/width;
			float scaleHeight = ((float) newHeight)/height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
			// "RECREATE" THE NEW BITMAP
			return Bitmap.createBitmap(
					bm, 0, 0, width, height, matrix, false);
		}
		return null;
	}

	public static void setCameraDisplayOrientation(Context ctx,
			int cameraId, android.hardware.Camera camera){
		android.hardware.Camera.CameraInfo info =
				new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int rotation = ((Activity)ctx).getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			// Example: a back camera mounted at 90 on a display rotated 90 gives (90-90+360)%360 =
			// 0. A front camera at 270 with rotation 0 gives 270, then (360-270)%360 = 90.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		finishAll();
	}

	public void finishAll(){
		// Each step has its own try, so release still runs if stopPreview fails. If the camera is
		// already null, both steps throw and are ignored.
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		try {
			mCamera.release();
			mCamera = null;
		} catch (Exception e) {
		}
	}

}
