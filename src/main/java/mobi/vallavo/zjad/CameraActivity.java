/*
 * Runs a full-screen camera screen that shoots a series of JPEG photos into app-private files
 * numbered by a running count. The surface callbacks open the camera, set the preview and picture
 * sizes, and apply the stored effect and white-balance strings. The options menu offers only the
 * values the camera reports, and a choice updates both the camera and the fields. The on-screen
 * shutter and the hardware keys autofocus only before the first photo, then reach
 * takePhotoWithoutFocus, whose callback raises imageCount and writes the file. After the first
 * photo the preview restarts under a strip of that photo, after later ones the activity finishes,
 * and the count, added flag, effect and white balance survive pauses in shared preferences.
 */
package mobi.vallavo.zjad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import mobi.vallavo.zjad.view.CameraButtonView;
import mobi.vallavo.zjad.view.OrientationView;

import n9X2IY.aK4A.d7NPT5;

public class CameraActivity extends Activity{
	/**
	 * Each effect id from 50 to 55 and white-balance id from 100 to 106 is used as both item id
	 * and order, and none clashes with MENU_FULL_INFO, so onOptionsItemSelected can tell a choice
	 * from its id alone.
	 */
	private static final int EFFECT_NONE       = 50;
	private static final int EFFECT_MONO       = 51;
	private static final int EFFECT_SEPIA      = 52;
	private static final int EFFECT_AQUA       = 53;
	private static final int EFFECT_NEGATIVE   = 54;
	private static final int EFFECT_SOLARIZE   = 55;
	private static final int MENU_EFFECTS      = 0;
	private static final int WHITE_AUTO        = 100;
	private static final int WHITE_DAYLIGHT    = 101;
	private static final int WHITE_CLOUDY      = 102;
	private static final int WHITE_SHADE       = 103;
	private static final int WHITE_TWILIGHT    = 104;
	private static final int WHITE_INCANDESCENT= 105;
	private static final int WHITE_FLUORESCENT = 106;
	private static final int MENU_WHITE        = 1;
	private static final int MENU_FULL_INFO    = 2;
	/**
	 * Photos stored so far, and also the suffix of the newest file, so photo n is
	 * "photostitch-image-temp-n.jpg"; zero means none yet, which is the only state in which
	 * focusing runs and in which the view button is hidden.
	 */
	private int imageCount;
	private int imageWidth = Constants.IMAGE_WIDTH;
	private int imageHeight = Constants.IMAGE_HEIGHT;
	private boolean imageAdded = false;
	/**
	 * Camera parameter strings for the chosen effect and white balance; null is applied as "none"
	 * and "auto".
	 */
	private String imageEffect;
	private String imageWhite;
	/**
	 * Volatile because autofocus callbacks write it while the waiting thread in OnTakePhoto polls
	 * it.
	 */
	private volatile boolean focussed = false;
	/**
	 * Set after a key-started shot when a camera exists and cleared by the picture callback, so
	 * while a shot is pending onKeyDown ignores shutter, focus and back keys.
	 */
	private boolean hardwareCameraButton = false;
	/**
	 * Time in milliseconds of the last focus start or success, used by autoFocus to allow one
	 * request per 500 ms; zero lets the next request through at once.
	 */
	private long    timeFocussed = 0;
	private SurfaceHolder previewHolder;
	private SurfaceView preview;
	private Camera camera;
	private OrientationView orientationViewHorizontal;
	private OrientationView orientationViewVertical;
	private Bitmap bitmapOverlay;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera);
		d7NPT5.p45R0(CameraActivity.this);
		
		Constants.init(this);
		
		orientationViewHorizontal = (OrientationView) findViewById(R.id.OrientationViewHorizontal);
		orientationViewVertical   = (OrientationView) findViewById(R.id.OrientationViewVertical);
		orientationViewVertical.setHorizontal(false);
		
		CameraButtonView cameraButton = (CameraButtonView) findViewById(R.id.CameraButton);
		// The custom shutter reports focus and shoot as separate events through
		// cameraButtonListener instead of a click.
		cameraButton.setOnCameraButtonListener(cameraButtonListener);
		
		ImageButton viewButton = (ImageButton) findViewById(R.id.ViewButton);
		viewButton.setOnClickListener(buttonClickListener);
		
		preview = (SurfaceView) findViewById(R.id.SurfaceView01);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// Push-buffer surfaces are what the old camera API needs to draw its preview on older
		// Android releases.
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
		
		SharedPreferences prefs = getSharedPreferences("PhotoStitch", Context.MODE_PRIVATE);
		imageCount = prefs.getInt("image-count", 0);
	}
	protected void onPause() {
		super.onPause();
		// All four values are written on every pause so onResume can restore them; a null string
		// passed to putString removes the key, so the getString defaults apply on resume.
		SharedPreferences.Editor prefs = getSharedPreferences("PhotoStitch", Context.MODE_PRIVATE).edit();
		prefs.putInt("image-count", imageCount);
		prefs.putBoolean("image-added", imageAdded);
		prefs.putString("image-effect", imageEffect);
		prefs.putString("image-white", imageWhite);
		prefs.commit();
		
		orientationViewHorizontal.stop();
		orientationViewVertical.stop();
	}
	protected void onResume() {
		super.onResume();
		
		// Started here and stopped in onPause, so the orientation views only run while the screen
		// is in front.
		orientationViewHorizontal.start();
		orientationViewVertical.start();
		SharedPreferences prefs = getSharedPreferences("PhotoStitch", Context.MODE_PRIVATE);
		imageCount = prefs.getInt("image-count", 0);
		imageAdded = prefs.getBoolean("image-added", false);
		// The effect defaults to "none" but white balance to null; surfaceChanged turns a null
		// white balance into "auto", so both end as the camera default.
		imageEffect = prefs.getString("image-effect", "none");
		imageWhite = prefs.getString("image-white", null);

		// When resuming in the middle of a series this reloads the guide strip from the newest
		// stored photo.
		UpdateOverlay();
	}
	protected void onDestroy() {
		super.onDestroy();
	
	}
	
	/**
	 * Ties the camera's lifetime to the preview surface: opened when it is created, configured and
	 * started when it changes, released when it is destroyed.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		public void surfaceCreated(SurfaceHolder holder) {
			camera = null;
			try{
				// Opening fails when another app holds the camera; the exception is dropped and
				// camera stays null, which the other methods test before use.
				camera = Camera.open();
			}catch(Exception exp){}
			if(camera == null){
				Toast.makeText(CameraActivity.this, 
						getResources().getString(R.string.msg_camera_in_use), 
						Toast.LENGTH_LONG).show();
			}else{
				try{
					camera.setPreviewDisplay(previewHolder);
				}catch(Throwable t){
					Log.e("PhotoStitch", "Exception in SurfaceCallback.setPreviewDisplay()", t);
					Toast.makeText(CameraActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if(camera != null){
				// Size, size and format are each sent in their own try so a rejection is logged
				// and the following steps still run.
				Camera.Parameters params = camera.getParameters();
				try{
					params.setPreviewSize(Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
					camera.setParameters(params);
				}catch(Exception exp){
					Log.e("PhotoStitch", "setPreviewSize failed");
					exp.printStackTrace();
				}
				try{
					params.setPictureSize(imageWidth, imageHeight);
					camera.setParameters(params);
				}catch(Exception exp){
					Log.e("PhotoStitch", "setPictureSize failed");
					exp.printStackTrace();
				}
				try{
					params.setPictureFormat(ImageFormat.JPEG);
					camera.setParameters(params);
				}catch(Exception exp){
					Log.e("PhotoStitch", "setPictureFormat failed");
					exp.printStackTrace();
				}
				camera.startPreview();

				// Effect and white balance are applied after the preview starts, with null mapped
				// to the defaults.
				params.set("effect", imageEffect == null ? "none" : imageEffect);
				camera.setParameters(params);

				params.set("whitebalance", imageWhite == null ? "auto" : imageWhite);
				camera.setParameters(params);
			}
		}
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(camera != null){
				// The preview is stopped before release, and the field is nulled so later shutter
				// or menu actions see no camera.
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}		
	};
	/**
	 * Only the view button is registered with this listener in onCreate, and it leads to
	 * showPhotoPreview, which finishes the activity.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			boolean startPhotoPage = false;
			Intent intent = null;
			switch (v.getId()){
				case R.id.CameraButton:
					takePhoto();
					break;
				case R.id.ViewButton:
					showPhotoPreview();
					break;
			}
			if(startPhotoPage){
				startActivity(intent);
				finish();
			}
		}
	};
	private CameraButtonView.OnCameraButtonListener cameraButtonListener = new CameraButtonView.OnCameraButtonListener() {
		// Autofocus runs only for the first photo; for later ones focussed is set at once so they
		// keep the first photo's focus.
		public void OnFocus() {
			if(!focussed && camera != null){
				if(imageCount == 0){
					//Focus
					focussed = false;				
					camera.autoFocus(new Camera.AutoFocusCallback() {
						public void onAutoFocus(boolean success, Camera camera) {
							if(success){
								focussed = true;
							}
						}
					});
				}else{
					focussed = true;
				}
			}
		}
		// Without focus a background thread polls every 50 ms for up to 50 rounds, about 2.5
		// seconds, then shoots whether or not focus arrived.
		public void OnTakePhoto() {
			if(!focussed){
				new Thread() {
					@Override
					public void run() {
						// wait a limited time for the focus before taking the photo
						int i = 50;
						while (!focussed && i > 0){
							try {
								sleep(50);
								i--;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						takePhotoWithoutFocus();
					}
				}.start();
			}else{
				takePhotoWithoutFocus();
			}
		}
	};

	/**
	 * Builds the menu from the camera's "effect-values" and "whitebalance-values" lists, matched
	 * by substring; "none" and "auto" are always added, and with no camera getParameters throws,
	 * is caught, and only those two appear.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Camera.Parameters params= null;
		
		try{
			params = camera.getParameters();
		}catch (Exception exp) {
			exp.printStackTrace();
		}

		SubMenu group = menu.addSubMenu(R.string.menu_effects);
		group.setIcon(R.drawable.menu_wand);
		
		String effects;
		
		if (params != null && params.get("effect-values") != null) {
			effects = params.get("effect-values");
		} else {
			effects = "";
		}
		group.add(MENU_EFFECTS, EFFECT_NONE, EFFECT_NONE, R.string.effect_none);
		if (effects.contains("mono")) {
			group.add(MENU_EFFECTS, EFFECT_MONO, EFFECT_MONO, R.string.effect_mono);
		}
		if (effects.contains("sepia")) {
			group.add(MENU_EFFECTS, EFFECT_SEPIA, EFFECT_SEPIA, R.string.effect_sepia);
		}
		if (effects.contains("aqua")) {
			group.add(MENU_EFFECTS, EFFECT_AQUA, EFFECT_AQUA, R.string.effect_aqua);
		}
		if (effects.contains("negative")) {
			group.add(MENU_EFFECTS, EFFECT_NEGATIVE, EFFECT_NEGATIVE, R.string.effect_negative);
		}
		if (effects.contains("solarize")) {
			group.add(MENU_EFFECTS, EFFECT_SOLARIZE, EFFECT_SOLARIZE, R.string.effect_solarize);
		}
		// Exclusive checking makes each submenu behave as a radio group.
		group.setGroupCheckable(MENU_EFFECTS, true, true);
		
		group = menu.addSubMenu(R.string.menu_whitebalance);
		group.setIcon(R.drawable.menu_sun);
		
		String whites;
		
		if (params != null && params.get("whitebalance-values") != null) {
			whites = params.get("whitebalance-values");
		} else {
			whites = "";
		}
		
		group.add(MENU_WHITE, WHITE_AUTO, WHITE_AUTO, R.string.white_auto);
		if (whites.contains("daylight")) {
			group.add(MENU_WHITE, WHITE_DAYLIGHT, WHITE_DAYLIGHT,R.string.white_daylight);
		}
		if (whites.contains("cloudy")) {
			group.add(MENU_WHITE, WHITE_CLOUDY, WHITE_CLOUDY, R.string.white_cloudy);
		}
		if (whites.contains("shade")) {
			group.add(MENU_WHITE, WHITE_SHADE, WHITE_SHADE, R.string.white_shade);
		}
		if (whites.contains("twilight")) {
			group.add(MENU_WHITE, WHITE_TWILIGHT, WHITE_TWILIGHT, R.string.white_twilight);
		}
		if (whites.contains("incandescent")) {
			group.add(MENU_WHITE, WHITE_INCANDESCENT, WHITE_INCANDESCENT, R.string.white_incandescent);
		}
		if (whites.contains("fluorescent")) {
			group.add(MENU_WHITE, WHITE_FLUORESCENT, WHITE_FLUORESCENT, R.string.white_fluorescent);
		}
		group.setGroupCheckable(MENU_WHITE, true, true);
		
		menu.add(0, MENU_FULL_INFO, MENU_FULL_INFO, R.string.menu_info_light_edition)
		.setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}
	/**
	 * Ticks the stored choices each time the menu opens, relying on item 0 being the effects
	 * submenu and item 1 the white-balance submenu, as built in onCreateOptionsMenu.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		MenuItem item = menu.getItem(0);
		SubMenu group = item.getSubMenu();
		Camera.Parameters params = null;
		try {
			params = camera.getParameters();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String parameter = imageEffect;
		// Null, blank and "none" all tick the None item; a value not listed here leaves nothing
		// ticked.
		if(parameter == null || parameter.trim().equals("") || parameter.trim().equals("none")){
			group.findItem(EFFECT_NONE).setChecked(true);
		}else if("mono".equals(parameter)){
			check(group.findItem(EFFECT_MONO));
		}else if("sepia".equals(parameter)){
			check(group.findItem(EFFECT_SEPIA));
		}else if("aqua".equals(parameter)){
			check(group.findItem(EFFECT_AQUA));
		}else if("negative".equals(parameter)){
			check(group.findItem(EFFECT_NEGATIVE));
		}else if("solarize".equals(parameter)){
			check(group.findItem(EFFECT_SOLARIZE));
		}
		
		item = menu.getItem(1);
		group = item.getSubMenu();

		parameter = imageWhite;
		// Null, blank and "auto" all tick the Auto item.
		if(parameter == null || parameter.trim().equals("") || parameter.trim().equals("auto")){
			group.findItem(WHITE_AUTO).setChecked(true);
		}else if("daylight".equals(parameter)){
			check(group.findItem(WHITE_DAYLIGHT));
		}else if("cloudy".equals(parameter)){
			check(group.findItem(WHITE_CLOUDY));
		}else if("shade".equals(parameter)){
			check(group.findItem(WHITE_SHADE));
		}else if("twilight".equals(parameter)){
			check(group.findItem(WHITE_TWILIGHT));
		}else if("incandescent".equals(parameter)){
			check(group.findItem(WHITE_INCANDESCENT));
		}else if("fluorescent".equals(parameter)){
			check(group.findItem(WHITE_FLUORESCENT));
		}
		
		return super.onMenuOpened(featureId, menu);
	}
	// A stored choice that the camera does not list has no item to check.
	private static void check(MenuItem item){
		if(item != null){
			item.setChecked(true);
		}
	}
	/**
	 * Only the info item is handled here; the super call passes options-menu selections on to
	 * onOptionsItemSelected.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()){
		case MENU_FULL_INFO:
			showDialog(INFO_DIALOG);
			break;				
		}
		return super.onMenuItemSelected(featureId, item);
	}
	/**
	 * Maps the item id to a parameter string; a known effect or white-balance id sets exactly one
	 * of the two, while any other id leaves both null and the camera settings unchanged. For
	 * example id 52 sets "effect" to "sepia".
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
    	String effect = null;
    	String white  = null;
    	switch (item.getItemId()){
    	case EFFECT_NONE:
    		effect = "none";
    		break;
    	case EFFECT_MONO:
    		effect = "mono";
    		break;
    	case EFFECT_SEPIA:
    		effect = "sepia";
    		break;
    	case EFFECT_AQUA:
    		effect = "aqua";
    		break;
    	case EFFECT_NEGATIVE:
    		effect = "negative";
    		break;
    	case EFFECT_SOLARIZE:
    		effect = "solarize";
    		break;
    	case WHITE_AUTO:
    		white = "auto";
    		break;
    	case WHITE_DAYLIGHT:
    		white = "daylight";
    		break;
    	case WHITE_CLOUDY:
    		white = "cloudy";
    		break;
    	case WHITE_SHADE:
    		white = "shade";
    		break;
    	case WHITE_TWILIGHT:
    		white = "twilight";
    		break;
    	case WHITE_INCANDESCENT:
    		white = "incandescent";
    		break;
    	case WHITE_FLUORESCENT:
    		white = "fluorescent";
    		break;
    	}
		
		Camera.Parameters params = null;
		try{
			params = camera.getParameters();
		}catch (Exception exp) {
			exp.printStackTrace();
		}
		// The choice is kept in the field only when the camera parameters could be read, so with
		// no camera a selection is dropped.
		if (params != null && effect != null) {
			params.set("effect", effect);
			imageEffect = effect;
		} else if (params != null && white != null) {
			params.set("whitebalance", white);
			imageWhite = white;
		}
		if (params != null) {
			try{
				camera.setParameters(params);
			}catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return super.onOptionsItemSelected(item);
	}	
	/**
	 * Id passed to showDialog; the activity caches the dialog built for it in onCreateDialog.
	 */
	private final int INFO_DIALOG      = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case INFO_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_info_light_edition)
				.setIcon(R.drawable.icon)
				.setPositiveButton(android.R.string.ok, null);
				// The string resource holds HTML, which Html.fromHtml turns into styled text.
				builder.setMessage(Html.fromHtml(getResources().getString(R.string.translated_by)));
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
		boolean done = false;
		if(!hardwareCameraButton){
			switch (keyCode) {
			// The D-pad centre and the camera key take a photo.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_CAMERA:
				takePhoto();
				// Set only when a camera exists, so with no camera the keys keep working;
				// auto-repeated key-downs while the key is held are then ignored until the picture
				// callback clears it.
				hardwareCameraButton = camera != null;
				done = true;
				break;
			case KeyEvent.KEYCODE_FOCUS:
				autoFocus();
				done = true;
				break;				
			case KeyEvent.KEYCODE_BACK:
				// Back closes the screen here only before the first photo; afterwards it goes to
				// the default handling.
				if(imageCount == 0){
					done = true;
					this.finish();
				}
				break;
			}
		}
		if(!done){
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}
	@Override
    public boolean onKeyUp (int keyCode, KeyEvent event){
		boolean done = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			// Releasing the focus key resets the focus state and the throttle, so the next press
			// focuses again at once.
			timeFocussed = 0;
			focussed = false;
			done = true;
			break;			
		}
		if(!done){
			done = super.onKeyUp(keyCode, event);
		}
		return done;
	}
	
	private void autoFocus(){
		// Example: a press at 1000 ms stores 1000; a press at 1300 is skipped because 1500 is not
		// below 1300; one at 1600 runs. A failed focus stores zero so a retry is allowed
		// immediately.
		if(!focussed && imageCount == 0 && camera != null && timeFocussed + 500 < (new Date()).getTime()){
			timeFocussed = (new Date()).getTime();
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					if(success){
						focussed = true;
						timeFocussed = (new Date()).getTime();
					}else{
						timeFocussed = 0;
					}
				}
			});		
		}
	}
	private void takePhoto(){
		if(camera == null){
			Toast.makeText(this, getResources().getString(R.string.msg_camera_in_use), 
					Toast.LENGTH_LONG).show();
		}else{
			// The first photo is taken only if focusing succeeds; on failure nothing is shot and
			// the key flag is cleared. Later photos shoot immediately.
			if(!focussed && imageCount == 0){
				camera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						if(success){
							takePhotoWithoutFocus();
						}else{
							hardwareCameraButton = false;							
						}
					}
				});		
			}else{
				takePhotoWithoutFocus();
			}
		}
	}
	private void takePhotoWithoutFocus(){
		if(camera != null){
			camera.takePicture(null, null, new Camera.PictureCallback(){
				public void onPictureTaken(final byte[] data, final Camera camera){
					try{
						// The count rises before the write, so the first photo is stored as file
						// 1.
						++imageCount;

						String filename = "photostitch-image-temp-" + imageCount + ".jpg";
						FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
						try{
							fos.write(data);
						}finally{
							fos.close();
						}

						imageAdded = true;
						// Taking a picture stops the preview, so after the first photo it is
						// restarted under the new guide strip; from the second photo on the
						// activity finishes instead.
						if(imageCount == 1){
							UpdateOverlay();
							camera.startPreview();
						}else{
							showPhotoPreview();
						}
						// Cleared once the photo is stored, or below when that fails. While it is set,
						// onKeyDown leaves the shutter, focus and back keys to the default handling.
						hardwareCameraButton = false;
					}catch (Exception exp) {
						hardwareCameraButton = false;
						Log.e("CameraActivity", exp.toString());
						Toast.makeText(CameraActivity.this, exp.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
    private void showPhotoPreview()
    {
    	// Finishing triggers onPause, which saves the count and the added flag.
    	finish();
    }
	private void UpdateOverlay(){
		// The view button appears only once a photo exists.
		findViewById(R.id.ViewButton).setVisibility(imageCount == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.CameraButton).setEnabled(true);
		if(imageCount > 0){
			try{
				String filename = "photostitch-image-temp-" + imageCount + ".jpg";
				FileInputStream fis = openFileInput(filename);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes a quarter of the width and height, so a 2048 by 1536
				// photo loads as 512 by 384 before being stretched to the screen size.
				options.inSampleSize = 4;
				Bitmap bm1 = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				Bitmap bm2 = Bitmap.createScaledBitmap(bm1, Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT, true);
				bm1.recycle();
				
				// show the right edge of the last photo as a guide for the next one
				ImageView imageView = (ImageView) findViewById(R.id.OverlayImage);
				// An alpha of 200 out of 255 lets the live preview show faintly through the strip.
				imageView.setAlpha(200);
				// Cuts the rightmost 100 pixels at full height; on a 480-pixel-wide screen the
				// strip spans x 380 to 479, so the screen must be at least 100 pixels wide.
				bitmapOverlay = Bitmap.createBitmap(bm2, bm2.getWidth() - 100, 0, 100, bm2.getHeight());
				imageView.setImageBitmap(bitmapOverlay);
				imageView.setVisibility(View.VISIBLE);
			}catch (Exception exp) {
				Toast.makeText(this, exp.getMessage(), Toast.LENGTH_LONG).show();
				exp.printStackTrace();
			}
		}else{
			ImageView imageView = (ImageView) findViewById(R.id.OverlayImage);
			imageView.setVisibility(View.GONE);
		}
	}
}
