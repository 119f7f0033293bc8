/*
 * Builds a panorama from numbered private photo files written by CameraActivity and shows it. It
 * stitches them with a blended overlap, writing either a reduced preview to a private file or a
 * full-size JPEG under DCIM on external storage, which is then passed to the media scanner. The
 * photo count, the date that names the saved file, and the saved/added flags are written to
 * preferences in onPause and read back in onResume, which decides between opening the camera,
 * restitching the preview, or reloading the preview file. Stitching runs on a background thread,
 * and results, the progress dialog and a follow-up Runnable return to the UI thread through
 * imageView.post. onCreate binds IArmService, and a result other than 1 shows an error dialog that
 * disables the buttons and closes the activity.
 */
package mobi.vallavo.zjad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.skt.arm.aidl.IArmService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoPreviewActivity extends Activity implements MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * Id of the single options-menu item; the three dialog ids below are passed to showDialog and
	 * matched in onCreateDialog.
	 */
	private final int	MENU_NEW				= 0;
	private final int	DIALOG_YES_NO_MESSAGE	= 999;
	private final int	DIALOG_ARM_ERROR		= 888;
	private final int	FULL_EDITION_INFO_DIALOG= 777;

	private ImageView		imageView;
	/**
	 * Formatted by getStitchedFile into the saved file's name, so it is replaced whenever a new
	 * panorama should get a new file.
	 */
	private Date			imageDate;
	/**
	 * Number of photos in the panorama; stitching reads photostitch-image-temp-1.jpg up to
	 * photostitch-image-temp-N.jpg with N equal to this count.
	 */
	private int				imageCount;
	/**
	 * Together with imageWhite, only stored, reloaded and cleared in this class.
	 */
	private String			imageEffect;
	private String			imageWhite;
	/**
	 * Bound service interface, set on first connection and cleared on disconnect or release.
	 */
	private IArmService		service;

	/**
	 * Non-null while a bind is held; runArmService checks it so it binds only once.
	 */
	private ArmServiceConnection dArmCon;

	private String			AID = "OA00031867";
	/**
	 * Last executeArm result other than 1; getArmErrorString picks the dialog text from it.
	 */
	private int				armErrorCode 			= 0;
	@SuppressWarnings("unused")
	private boolean 		armInitialized			= false;
	/**
	 * True after a failed check; the new-panorama menu then finishes the activity instead of
	 * asking to save.
	 */
	private boolean 		armError;
	/**
	 * Only when this is true does a successful check open the camera.
	 */
	private boolean			startCameraOnArmCheck	= false;

	/**
	 * Static, so it outlives recreation of the activity within the process; onResume clears it
	 * after its first run, so the camera opens by itself only on that first resume with no photos.
	 */
	private static boolean	appJustStarted			= true;

	/**
	 * This activity is both context and client: saveImage connects, onMediaScannerConnected scans
	 * savedPath, and onScanCompleted disconnects.
	 */
	private MediaScannerConnection	mediaScanner 	= new MediaScannerConnection(this, this);
	private boolean 		imageSaved				= false;		// Panorama saved to disk?
	private String			savedPath;								// File for the media scanner
	private boolean 		imageAdded				= false;		// New image added since last screen update?

	/**
	 * Private app file holding the latest preview; savePreviewImage writes it and UpdateImageView
	 * reads it.
	 */
	private String			previewFilename			= "photostitch-image-temp-preview.jpg";

	/**
	 * Uses dots in the time part, so a saved name looks like yyyy-MM-dd HH.mm.ss.jpg with no
	 * colons.
	 */
	private SimpleDateFormat formatter				= new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these lines come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.photopreview);

		Constants.init(this);

		// Initialize UI controls
		findViewById(R.id.AddButton).setOnClickListener(buttonClickListener);
		findViewById(R.id.ShareButton).setOnClickListener(buttonClickListener);
		findViewById(R.id.SaveButton).setOnClickListener(buttonClickListener);
		findViewById(R.id.RemoveButton).setOnClickListener(buttonClickListener);

		// Find image view
		imageView = ((ImageView)findViewById(R.id.PhotoPreview));

		// The check result arrives later in ArmServiceConnection.onServiceConnected, not from this
		// call.
		runArmService();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Save settings

		SharedPreferences.Editor editor = PhotoPreviewActivity.this.getSharedPreferences("PhotoStitch", MODE_PRIVATE).edit();

		// imageDate is set in onResume, which runs before every onPause, so it is not null here.
		editor.putInt("image-count", imageCount);
		editor.putLong("image-date", imageDate.getTime());
		editor.putBoolean("image-saved", imageSaved);
		editor.putBoolean("image-added", imageAdded);
		editor.putString("image-effect", imageEffect);
		editor.putString("image-white", imageWhite);

		// Writes synchronously, so the next onResume, even in a new process, sees these values.
		editor.commit();
	}

	/**
	 * Reloads the state saved in onPause. With no saved date, imageDate is now.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {

			// Load settings

			SharedPreferences prefs = PhotoPreviewActivity.this.getSharedPreferences("PhotoStitch", MODE_PRIVATE);

			// With nothing saved, these defaults describe an empty, unsaved panorama.
			imageCount = prefs.getInt("image-count", 0);
			imageDate = new Date(prefs.getLong("image-date", System.currentTimeMillis()));
			imageSaved = prefs.getBoolean("image-saved", false);
			imageAdded = prefs.getBoolean("image-added", false);
			imageEffect = prefs.getString("image-effect", null);
			imageWhite = prefs.getString("image-white", null);


			// If coming back to panorama screen and there are pictures available, just run panorama stitcher

			// On application start up
			if (imageCount == 0 && appJustStarted) {

				startCamera(); // or start camera directly

			} else {

				// If a new image was added to the list, process everything and write stitched file
				if (imageAdded) {

					// A new photo makes any earlier saved file outdated, so the next share or save
					// must stitch again.
					imageSaved = false;

					// Run panorama stitch and write to file
					processStitched(true, new Runnable() { public void run() { imageAdded = false; } } );

				} else {

					// Load screen
					UpdateImageView();

				}

				// Update UI elements
				findViewById(R.id.AddButton).setEnabled(imageCount < Constants.MAX_PHOTO_COUNT);

			}


		// Critical error starting activity (ex. not enough memory)
		} catch (Exception e) {
			showMessage(e.getMessage());
			e.printStackTrace();
		}

		// Cleared even when the block above threw, so the automatic camera start is tried only
		// once.
		appJustStarted = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_NEW, 0, getResources().getText(R.string.new_photo)).setIcon(R.drawable.menu_newpanorama);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Order matters: a saved panorama is simply replaced, a failed check just closes, and
		// otherwise the user is asked whether to save first.
		switch (featureId) {
			case MENU_NEW:

				// Image is saved
				if (imageSaved)
					newPanorama();
				else if (armError)
					finish();
				// Ask before starting new panorama if still not saved
				else
					showDialog(DIALOG_YES_NO_MESSAGE);

				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void newPanorama() {
		// Clear and start over
		imageCount = 0;
		imageView.setImageResource(android.R.drawable.ic_menu_camera);
		imageEffect = null;
		imageWhite = null;
		// A fresh date gives the next saved panorama its own file name instead of overwriting the
		// previous one.
		imageDate = new Date(); // Generate current date (default to today)
		
		// Start right away the camera for picture #1
		startCamera();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and reused, so the ARM error text is read when
		// this dialog is first built.
		Dialog view = null;

		switch (id) {
			case DIALOG_YES_NO_MESSAGE:

				view = new AlertDialog.Builder(PhotoPreviewActivity.this)
					.setTitle(R.string.question_save_panorama)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// Save previous panorama (not saved yet) and start over
								processStitched(false, new Runnable() { public void run() { newPanorama(); } } );
							} catch (Exception e) {
								showMessage(e.getMessage());
								e.printStackTrace();
							}
						}
					})

					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// Do not save previous panorama (leave) and start over
							newPanorama();

						}
					})
					.create();

				break;

			case DIALOG_ARM_ERROR:
				// The buttons are disabled here, as the error dialog is built, so nothing else can
				// be done before Ok closes the activity.
				findViewById(R.id.AddButton).setEnabled(false);
				findViewById(R.id.ShareButton).setEnabled(false);
				findViewById(R.id.SaveButton).setEnabled(false);
				findViewById(R.id.RemoveButton).setEnabled(false);
				view = new AlertDialog.Builder(PhotoPreviewActivity.this)
					.setTitle(getResources().getText(R.string.err_arm))
					.setMessage(getArmErrorString())
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setCancelable(false).create();
				break;

			case FULL_EDITION_INFO_DIALOG:
				view = new AlertDialog.Builder(PhotoPreviewActivity.this)
					.setTitle(R.string.title_info_light_edition)
					.setIcon(R.drawable.icon)
					.setMessage(Html.fromHtml(getResources().getString(R.string.msg_info_light_edition)) )
					.setPositiveButton(android.R.string.ok, null)
					.setNegativeButton(R.string.msg_buy, new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent internalIntent = 
								new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:mobi.vallavo.zjad"));
							startActivity(internalIntent);
						}
					}).create();
				break;
		}

		return view;
	}


	private CharSequence getArmErrorString() {
		// Any code not listed below yields an empty message.
		CharSequence res = "";
		switch( armErrorCode){
			case 0xF0000004:
				res = getResources().getText(R.string.err_04); break;
			case 0xF0000008:
				res = getResources().getText(R.string.err_08); break;
			case 0xF0000009:
				res = getResources().getText(R.string.err_09); break;
			case 0xF000000A:
				res = getResources().getText(R.string.err_0a); break;
			case 0xF000000D:
				res = getResources().getText(R.string.err_0d); break;
			case 0xF000000E:
				res = getResources().getText(R.string.err_0e); break;
			case 0xF0000011:
				res = getResources().getText(R.string.err_11); break;
			case 0xF0000012:
				res = getResources().getText(R.string.err_12); break;
			case 0xF0000013:
				res = getResources().getText(R.string.err_13); break;
			case 0xF0000014:
				res = getResources().getText(R.string.err_14); break;
		}

		return res;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean eventHandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // At the maximum photo count, back is consumed and does not leave this screen.
                if (imageCount >= Constants.MAX_PHOTO_COUNT) {
                    eventHandled = true;
                }
                break;
            case KeyEvent.KEYCODE_CAMERA:
                if (imageCount < Constants.MAX_PHOTO_COUNT) {
                    startCamera();
                }
                // The camera key is always consumed here, and it opens the camera only while below
                // the maximum.
                eventHandled = true;
                break;
            default:
                break;
        }

        if (!eventHandled) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

	private void startCamera() {
		Intent panoramaIntent = new Intent(this, CameraActivity.class);
		PhotoPreviewActivity.this.startActivity(panoramaIntent);
	}

	/**
	 * updateDisplay true builds a reduced preview for the screen; false builds the full-size image
	 * and saves it to external storage. runAfter runs on the UI thread only after success.
	 */
	private void processStitched(boolean updateDisplay, final Runnable runAfter) {

		final Resources resources = getResources();
		final CharSequence msgProcessing;

		// No dialog for a one-photo preview; for example, saving with imageCount 1 shows the
		// saving text, while saving with 3 shows the stitching text.
		if (updateDisplay) {
			if (imageCount == 1)
				msgProcessing = null;
			else
				msgProcessing = resources.getText(R.string.msg_creating_preview);
		} else {
			if (imageCount == 1)
				msgProcessing = resources.getText(R.string.msg_saving_panorama);
			else
				msgProcessing = resources.getText(R.string.msg_stitching_panorama);
		}

		// Stitch pictures into one
		if (imageCount > 0) {
			final boolean isPreview = updateDisplay;

			// Run in its own thread in the background as OutOfMemory needs to throw within itself
			final ProgressDialog progressDialog
				= msgProcessing == null 
					? null
					// Show processing dialog
					: ProgressDialog.show(PhotoPreviewActivity.this, resources.getText(R.string.msg_processing), msgProcessing);

			new Thread() { public void run() {

				try {
					Bitmap stitchedBitmap;
                    int inSampleSize = 1;
                    // Collects garbage before the large decodes to leave room for the bitmaps.
                    Runtime.getRuntime().gc();

					// With a single photo, the file name takes the time of this stitch.
					if (imageCount == 1)
						imageDate = new Date(); // Last image taken... use this name

        			// For the preview pick a lower quality the more photos there are
                    if(Constants.SCREEN_WIDTH > 500){
                        if(isPreview)
                            if(imageCount <= 5) inSampleSize = new int[] { 0, 0, 2, 4, 4, 8 }[imageCount];
                            else inSampleSize = 16;
                    }else{
                        if(isPreview)
                            if(imageCount <= 5) inSampleSize = new int[] { 0, 2, 4, 4, 4, 8 }[imageCount];
                            else inSampleSize = 16;
                    }

					// The pixel-blend stitcher is used only when the release string matches
					// exactly; all others use the alpha-column stitcher.
					if (Build.VERSION.RELEASE.equals("2.2")) {
						stitchedBitmap = stitchBitmapHighQuality(isPreview, inSampleSize);
					} else {
						stitchedBitmap = stitchBitmap(isPreview, inSampleSize);
					}

					// A preview goes to the private preview file and stays alive for display. A
					// full image is written to the public file and then recycled, which is why the
					// posted code below shows the bitmap only for previews.
					if (updateDisplay) {
						savePreviewImage(stitchedBitmap);
					} else {
						saveImage(stitchedBitmap);

						// We no longer need this cruft!
						cleanup(stitchedBitmap);
					}
		
					// Update UI from separate thread
					final Bitmap bitmap = stitchedBitmap;
					// Views and dialogs must be touched on the UI thread, so the result and the
					// follow-up are posted through the image view.
					imageView.post(new Runnable() {
						public void run() {
							if(isPreview) imageView.setImageBitmap(bitmap);
							if ( progressDialog != null )
								progressDialog.dismiss();

							// Run next method
							if (runAfter != null)
								runAfter.run();
						}
					});

				} catch (Exception e) {

					// On failure the dialog is dismissed and the message shown, but runAfter is
					// not called.
					imageView.post(new Runnable() {
						public void run() {
							if ( progressDialog != null )
								progressDialog.dismiss();
							showMessage(e.getMessage());
						}
					});

					e.printStackTrace();

				}

				}; private Bitmap stitchBitmap(boolean isPreview, int inSampleSize) {
					// Every overlap is 100 screen pixels wide, scaled to each size. Example:
					// screen 480, a 1920x1440 source, preview of 3 photos. shadeWidthSrc =
					// 1920*100/480 = 400, imageWidthDst = 480/(3-2*100/480) = 185, height 138,
					// shadeWidthDst = 38. The output is 3*(185-38)+38 = 479 wide, which just fits
					// the screen.
					String filename				= "photostitch-image-temp-1.jpg";
					Paint paint					= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
					Bitmap bm					= decodeBitmap(filename, inSampleSize);
					int imageWidthSrc			= bm.getWidth();
					int imageHeightSrc			= bm.getHeight();
					int shadeWidthSrc			= (int)(imageWidthSrc * 100 / (float)Constants.SCREEN_WIDTH);
					int imageWidthDst			= imageWidthSrc;
					if (isPreview) {
						imageWidthDst			= (int)(imageCount == 1
														// If just one image then use screen width
														? Constants.SCREEN_WIDTH
														// If more than one, reduce target image with in proportion to number of photos taken
														: (Constants.SCREEN_WIDTH / (imageCount - (imageCount - 1) * 100.0f / Constants.SCREEN_WIDTH)));
					}
					int imageHeightDst			= (int)(imageWidthDst / ((float)imageWidthSrc / imageHeightSrc));
					int shadeWidthDst			= (int)(100.0f / Constants.SCREEN_WIDTH * imageWidthDst);
					// Source columns per destination column of the overlap, about 10.5 in the
					// example; the destination step is 1 column.
					float shadePartWidthSrc		= (float)shadeWidthSrc / shadeWidthDst;
					float shadePartWidthDst		= (float)shadeWidthDst / shadeWidthDst;

					// Output bitmap
					Bitmap stitchedBitmap		= createBitmap(imageCount == 1
														// If only one photo then just as wide as it is drawn
														? imageWidthDst
														: (imageCount * (imageWidthDst - shadeWidthDst) + (shadeWidthDst)),
														imageHeightDst,
														bm.getConfig());
					Paint pointPaint			= new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
					Canvas canvas				= new Canvas(stitchedBitmap);
					// Draw first image first (full size)
					canvas.drawBitmap(bm,
										new Rect(0, 0, imageWidthSrc, imageHeightSrc),
										new Rect(0, 0, imageWidthDst, imageHeightDst),
										paint);
					// let's drop reference to first image bitmap cause we don't need it more
					cleanup(bm);

					for (int loop = 2; loop <= imageCount; loop++) {
						filename				= "photostitch-image-temp-" + loop + ".jpg";
						bm						= decodeBitmap(filename, inSampleSize);

						// Calculate region of a second image
						Rect fromRect			= new Rect(shadeWidthSrc, 0, imageWidthSrc, imageHeightSrc);
						int xDst				= (loop - 1) * (imageWidthDst - shadeWidthDst) + shadeWidthDst;
						Rect toRect				= new Rect(xDst, 0, imageWidthDst - shadeWidthDst + xDst, imageHeightDst);
						// Draw photos to the canvas
						canvas.drawBitmap(bm, fromRect, toRect, paint);

						// Draws the left strip one destination column at a time over the previous
						// photo's right strip, with rising alpha. For example, column 19 of 38
						// gets alpha 127 from source columns 200 to 211.
						for (int pixel = 0; pixel < shadeWidthDst; pixel ++) {
							// Start fully transparent and go left to right to end with the image fully opaque
							pointPaint.setAlpha((int)(pixel * (255. / (shadeWidthDst * 1.0))));
							fromRect			= new Rect((int)Math.floor(pixel * shadePartWidthSrc), 0, (int)Math.ceil(pixel * shadePartWidthSrc + shadePartWidthSrc), imageHeightSrc);
							float xf = (loop - 1) * (imageWidthDst - shadeWidthDst) + (pixel * shadePartWidthDst);
							RectF toRectF		= new RectF(xf, 0, xf + shadePartWidthDst, imageHeightDst);
							canvas.drawBitmap(bm, fromRect, toRectF, pointPaint);
						}

						// Each photo is recycled as soon as it is drawn, so at most one source
						// photo is held in memory alongside the output.
						cleanup(bm);
					}

				return stitchedBitmap;
			}; private Bitmap stitchBitmapHighQuality(boolean isPreview, int inSampleSize) throws Exception {
				// Same layout as stitchBitmap, but each overlap is mixed pixel by pixel from two
				// stored strips instead of being drawn with alpha.
				String filename				= "photostitch-image-temp-1.jpg";
				Paint paint					= new Paint(Paint.ANTI_ALIAS_FLAG);
				Bitmap bm					= decodeBitmap(filename, inSampleSize);
				int imageWidthSrc			= bm.getWidth();
				int imageHeightSrc			= bm.getHeight();
				int shadeWidthSrc			= (int)(imageWidthSrc * 100 / (float)Constants.SCREEN_WIDTH);
				int imageWidthDst			= imageWidthSrc;
				if (isPreview) {
					imageWidthDst			= (int)(imageCount == 1
														// If just one image then use screen width
														? Constants.SCREEN_WIDTH
														// If more than one, reduce target image with in proportion to number of photos taken
														: (Constants.SCREEN_WIDTH / (imageCount - (imageCount - 1) * 100.0f / Constants.SCREEN_WIDTH)));
				}
				int imageHeightDst			= (int)(imageWidthDst / ((float)imageWidthSrc / imageHeightSrc));
				int shadeWidthDst			= (int)(100.0f / Constants.SCREEN_WIDTH * imageWidthDst);
				float shadePartWidthSrc		= (float)shadeWidthSrc / shadeWidthDst;
				float shadePartWidthDst		= (float)shadeWidthDst / shadeWidthDst;

				Bitmap stitchedBitmap		= createBitmap(imageCount == 1
														// If only one photo then just as wide as it is drawn
														? imageWidthDst
														: (imageCount * (imageWidthDst - shadeWidthDst) + (shadeWidthDst)),
														imageHeightDst,
														bm.getConfig());
				// The first photo is drawn without its right strip; that strip is kept, scaled to
				// S by H, as overlapLeft for blending with the next photo.
				Canvas canvas				= new Canvas(stitchedBitmap);
				// Draw first image without its overlap area
				canvas.drawBitmap(bm,
									new Rect(0, 0, imageWidthSrc - shadeWidthSrc, imageHeightSrc),
									new Rect(0, 0, imageWidthDst - shadeWidthDst, imageHeightDst),
									paint);
				// Store area for blending
				Bitmap overlapSrcLeft		= Bitmap.createBitmap(bm,
											imageWidthSrc - shadeWidthSrc, 0,
											shadeWidthSrc, imageHeightSrc);
				// let's drop reference to first image bitmap cause we don't need it more
				cleanup(bm);

				Bitmap overlapLeft = Bitmap.createScaledBitmap(overlapSrcLeft, shadeWidthDst, imageHeightDst, true);
				cleanup(overlapSrcLeft);

				// Each later photo's body reaches to its own right edge, so the last photo's right
				// strip is already drawn and needs no blend.
				for (int loop = 2; loop <= imageCount; loop++) {
					filename				= "photostitch-image-temp-" + loop + ".jpg";
					bm						= decodeBitmap(filename, inSampleSize);

					// Draw photos to the canvas
					canvas.drawBitmap(bm,
										new Rect(shadeWidthSrc, 0, bm.getWidth(), bm.getHeight()),
										new Rect((loop - 1) * (imageWidthDst - shadeWidthDst) + 
																	shadeWidthDst, 0, 
																(loop - 1) * (imageWidthDst - shadeWidthDst) + 
																	imageWidthDst, imageHeightDst), 
										paint);

					////// BRUTALLY SLOW //////
					Bitmap overlapSrcRight	= Bitmap.createBitmap(bm, 0, 0, shadeWidthSrc, imageHeightSrc);
					Bitmap overlapRight = Bitmap.createScaledBitmap(overlapSrcRight, shadeWidthDst, imageHeightDst, true);
					cleanup(overlapSrcRight);

					// Blend the overlap pixel by pixel
					Paint pointPaint		= new Paint();
					// Linear mix across the overlap: the weight of the left strip falls from 1 to
					// 0. For example, with S = 400, column 100 takes 0.75 of the left pixel and
					// 0.25 of the right.
					for (int pixelX = 0; pixelX < shadeWidthDst; pixelX ++) {
						for (int pixelY = 0; pixelY < imageHeightDst; pixelY ++) {

							int color1			= overlapLeft.getPixel(pixelX, pixelY);
							int color2			= overlapRight.getPixel(pixelX, pixelY);
							// Alpha is dropped here and set to 255 below, so blended pixels are
							// opaque.
							int r1				= (color1 & 0x00FF0000) >> 16;
							int r2				= (color2 & 0x00FF0000) >> 16;
							int g1				= (color1 & 0x0000FF00) >> 8;
							int g2				= (color2 & 0x0000FF00) >> 8;
							int b1				= (color1 & 0x000000FF);
							int b2				= (color2 & 0x000000FF);

							int r				= (int)(r1 * (1.0 - (pixelX / (shadeWidthDst * 1.0))) + r2 * ((pixelX / (shadeWidthDst * 1.0))));
							int g				= (int)(g1 * (1.0 - (pixelX / (shadeWidthDst * 1.0))) + g2 * ((pixelX / (shadeWidthDst * 1.0))));
							int b				= (int)(b1 * (1.0 - (pixelX / (shadeWidthDst * 1.0))) + b2 * ((pixelX / (shadeWidthDst * 1.0))));

							int color			= (255 << 24) | (r << 16) | (g << 8) | (b);
							pointPaint.setColor(color);
							// Columns are placed from (loop-1)*(W-S), where the previous photo's
							// overlap begins.
							canvas.drawPoint((pixelX + (loop - 1) * (imageWidthDst - shadeWidthDst)), pixelY, pointPaint);

						}
					}
					cleanup(overlapRight);
					// This photo's right strip becomes the left half of the next blend.
					Bitmap overlapSrcLeft1	= Bitmap.createBitmap(bm,
											imageWidthSrc - shadeWidthSrc, 0, 
											shadeWidthSrc, imageHeightSrc);
					cleanup(bm);
					overlapLeft = Bitmap.createScaledBitmap(overlapSrcLeft1, shadeWidthDst, imageHeightDst, true);
					cleanup(overlapSrcLeft1);
				}
				// With one photo no blend draws its overlap area, so it goes in as it is
				if (imageCount == 1)
					canvas.drawBitmap(overlapLeft, imageWidthDst - shadeWidthDst, 0, paint);

				return stitchedBitmap;
			}; private Bitmap cleanup(Bitmap bm) {
				// We no longer need this cruft!
				bm.recycle();
				Runtime.getRuntime().gc();
				return null;
				
			}; private Bitmap decodeBitmap(String filename, int inSampleSize) {
				// Up to three tries; only success breaks the loop. After an OutOfMemoryError it
				// collects garbage and waits 500 ms. Messages are posted because this runs off the
				// UI thread. If all tries fail, null is returned.
				FileInputStream fis = null;
				Bitmap bm = null;
				int MAX_RETRIES = 3;
				for (int loop=1; loop<=MAX_RETRIES; loop++) {

					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = inSampleSize;
						fis = openFileInput(filename);
						bm = BitmapFactory.decodeStream(fis, null, options);
						fis.close();
						if (loop > 1)
							showMessageAsync("Memory allocation succeeded");
						break;
					} catch (OutOfMemoryError e) {
						if (loop < MAX_RETRIES) {
							if (loop > 1)
								showMessageAsync("Memory allocation failed (" + loop + ")");
							// Clean up...
							Runtime.getRuntime().gc();
							try { Thread.sleep(500); } catch (InterruptedException e1) { e1.printStackTrace(); }
						} else {
							showMessageAsync("Could not allocate memory");
						}
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try { if (fis != null) fis.close(); } catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return bm;
			}; private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
				// Same three-try scheme as decodeBitmap for the output bitmap, returning null if
				// every try runs out of memory.
				Bitmap bitmap = null;
				int MAX_RETRIES = 3;
				for (int loop=1; loop<=MAX_RETRIES; loop++) {

					try {
						bitmap = Bitmap.createBitmap(width, height, config);
						if (loop > 1)
							showMessageAsync("Memory allocation succeeded");
						break;
					} catch (OutOfMemoryError e) {
						if (loop < MAX_RETRIES) {
							if (loop > 1)
								showMessageAsync("Memory allocation failed (" + loop + ")");
							// Clean up...
							Runtime.getRuntime().gc();
							try { Thread.sleep(500); } catch (InterruptedException e1) { e1.printStackTrace(); }
						} else {
							showMessageAsync("Could not allocate memory");
						}
						e.printStackTrace();
					}
				}

				return bitmap;
			}
			}.start();
		}
	}

	private File getStitchedFile() {
		// Depends only on imageDate, so sharing after a save finds the same file that saveImage
		// wrote.
		String filename = formatter.format(imageDate) + ".jpg";
		return new File(Environment.getExternalStorageDirectory(),
								"DCIM/PhotoStitch/" + filename);
	}

	private void UpdateImageView() {
		try {
			Bitmap stitchedBitmap = null;
			FileInputStream fis = null;
			int MAX_RETRIES = 3;
	
			// With no photos the camera icon stands in for a preview.
			if (imageCount == 0) {
	
				imageView.setImageResource(android.R.drawable.ic_menu_camera);
	
			} else {
	
				findViewById(R.id.AddButton).setEnabled(imageCount < Constants.MAX_PHOTO_COUNT);
	
				// Show preview
				for (int loop=1; loop<=MAX_RETRIES; loop++) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						fis = openFileInput(previewFilename);
						stitchedBitmap = BitmapFactory.decodeStream(fis, null, options);
						if (loop > 1)
							showMessageAsync("Memory allocation succeeded");
						break;
					} catch (OutOfMemoryError e) {
						fis.close();
						if (loop < MAX_RETRIES) {
							showMessageAsync("Memory allocation failed (" + loop + ")");
							// Clean up...
							Runtime.getRuntime().gc();
							Thread.sleep(500);
						} else {
							showMessageAsync("Giving up");
						}
						e.printStackTrace();
					}
				}
				fis.close();
				imageView.setImageBitmap(stitchedBitmap);
	
			}
		// Preview file gone, start over
		} catch (FileNotFoundException e) {
			// A missing preview file means the session cannot be shown, so the count is reset and
			// the camera opened.
			imageCount = 0;
			startCamera();
		} catch (Exception e) {
			showMessage(e.getMessage());
			e.printStackTrace();
		}
	}

	// Media Scanner Callback Methods

	public void onMediaScannerConnected() {
		// saveImage sets savedPath before connecting, so the path is ready when this callback
		// arrives.
		mediaScanner.scanFile(savedPath, "image/jpg");
	}

	public void onScanCompleted(String path, Uri uri) {
		mediaScanner.disconnect();
	}

	private void savePreviewImage(Bitmap stitchedBitmap) {
		try {

			// Save the compressed JPG to file
			FileOutputStream fostream = openFileOutput(previewFilename, Context.MODE_PRIVATE);
			// The preview is stored at JPEG quality 80 in app-private storage.
			stitchedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fostream);
			fostream.close();

		} catch (Exception e) {
			e.printStackTrace();
			showMessageAsync(e.getMessage());
		}

	}

	private void saveImage(Bitmap stitchedBitmap) {

			try {
				
				File stitchedFile = getStitchedFile();

				// Creates DCIM/PhotoStitch on first use so the stream can be opened.
				stitchedFile.getParentFile().mkdirs();
	
				// Save the compressed JPG to file
				FileOutputStream fostream = new FileOutputStream(stitchedFile);
				stitchedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fostream);
				fostream.close();

				// All OK, image saved
				imageSaved = true;

				// Add photo to media store
				savedPath = stitchedFile.getAbsolutePath();
				// Connecting is asynchronous; the scan itself starts in onMediaScannerConnected.
				mediaScanner.connect();
	
			// Errors
			} catch (Exception e) {
				e.printStackTrace();
				showMessageAsync(e.getMessage());
			}

	}

	private void showMessage(String message) {
			// A Toast must be made on the UI thread; background code goes through
			// showMessageAsync.
			Toast.makeText(PhotoPreviewActivity.this, message, Toast.LENGTH_LONG).show();
	}

	private void showMessageAsync(final String message) {
			// Posting through the image view lets the stitching thread show messages.
			imageView.post(new Runnable() {
				public void run() {
					showMessage(message);
				}
			});
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View src) {

			try {

				switch (src.getId()) {

					// Share saves the full-size image first if needed, then offers the saved file
					// through a chooser.
					case R.id.ShareButton:

						Runnable runAfter = new Runnable() {

							public void run() {
								// Call sharing interface
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("image/jpeg");
								intent.putExtra(Intent.EXTRA_SUBJECT, PhotoPreviewActivity.this.getResources().getText(R.string.mail_subject));
								intent.putExtra(Intent.EXTRA_TEXT, PhotoPreviewActivity.this.getResources().getText(R.string.mail_text));
								intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getStitchedFile()));
								intent = Intent.createChooser(intent, PhotoPreviewActivity.this.getResources().getText(R.string.intent_share_panorama));
								PhotoPreviewActivity.this.startActivity(intent);
							}

						};

						// If original not saved, stitch again to save (and preview will get the final image anyway)
						if (!imageSaved)
							processStitched(false, runAfter);
						else
							runAfter.run();

						break;

					case R.id.AddButton:

						if (imageCount >= 2) {
						}

						startCamera();

						break;

					case R.id.SaveButton:

						// If original not saved, stitch again to save (and preview will get the final image anyway)
						if (!imageSaved)
							processStitched(false, null);
	
						break;

					case R.id.RemoveButton:

						// Go back with the original photo count
						if (imageCount > 0)
							imageCount--;
						// Nothing to go back to
						if (imageCount == 0)
							imageView.setImageResource(android.R.drawable.ic_menu_camera);

						findViewById(R.id.AddButton).setEnabled(imageCount < Constants.MAX_PHOTO_COUNT);
		
						// Switch back one picture... set saved to false (we never saved the current single one)
						imageSaved = false;

						if (imageCount == 0) {
							// Start over
							imageDate = new Date(); // Generate a new name
							Intent panoramaIntent = new Intent(PhotoPreviewActivity.this, CameraActivity.class);
							PhotoPreviewActivity.this.startActivity(panoramaIntent);
						} else {
							// Update active panorama preview
							processStitched(true, null);
						}

						break;

				}

			} catch (Exception e) {
				e.printStackTrace();
				showMessageAsync(e.getMessage());
			}

		}
	};

	// Service Connection Class
	class ArmServiceConnection implements ServiceConnection {

		public ArmServiceConnection() { }

		public void onServiceConnected(ComponentName name, IBinder boundService) {

			// Keeps an interface from an earlier connection if one is still set.
			if( service == null){
				service = IArmService.Stub.asInterface(boundService);
			}

			try {
				int res = service.executeArm( AID);
				switch( res){
					// Only 1 counts as success; any other value is kept as the error code and
					// shown.
					case 1:
						armError = false;
						armInitialized = true;
						if(startCameraOnArmCheck)
							startCamera();
						break;
					default:
						armError = true;
						armErrorCode = res;
						Log.e("PhotoStitch", "ARM Case " + Integer.toHexString( res) + " " + getArmErrorString());
						// Service connection callbacks run on the main thread, so the dialog can
						// be shown directly.
						showDialog(DIALOG_ARM_ERROR);
				}
			} catch(Exception e) {
				Log.e("PhotoStitch", "Service Connect Problem", e);
				releaseService();
				return;
			}

			// The service is unbound after one check, whether it passed or failed.
			releaseService();

		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private boolean runArmService() {
		boolean res = true;

		try {
			// Binds only if no connection is held; otherwise it reports success at once.
			if( dArmCon == null){
				dArmCon = new ArmServiceConnection();
				Intent i = new Intent(IArmService.class.getName());
				int flags = Context.BIND_AUTO_CREATE;
				// Returns whether binding started; the check result arrives later in the callback.
				res = bindService(i, dArmCon, flags);
			}else{
				res = true;
			}

		} catch (Exception e) {
			releaseService();
			res = false;
		}

		return res;
	}

	private void releaseService() {
		if( dArmCon != null){
			// Clears both fields so a later runArmService can bind again.
			unbindService(dArmCon);
			dArmCon = null;
			service = null;
		}
	}

}
