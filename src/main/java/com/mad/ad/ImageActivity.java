/*
 * Shows one downloaded image above a 40-pixel-per-density bottom bar holding an ok button and a
 * close button, all skinned with PNGs read from inside the app's own jar under the current theme
 * folder. onCreate builds the view tree; onStart reads the URL extra, gives the buttons images and
 * listeners, and starts a BitmapLoadTask whose result reaches the image view through ViewTarget.
 * The ok button's listener calls saveImage, which hands the shown bitmap to SaveDialogListener.
 * The fields zoomView and url are package-visible so the listeners can read them.
 */
package com.mad.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import unnamed.AdUtils;

public final class ImageActivity extends Activity {
    
    /**
     * Id given to the bottom bar so the image view's ABOVE rule can point at it; it only has to be
     * unique within this view tree.
     */
    private static final int LAYOUT_ID = 37453;
    /**
     * Intent extra key whose value is the image URL, read in onStart.
     */
    private static final String URL_KEY = "url_to_load";
    
    private static final String TAG = "ImageActivity";

    private ImageButton closeButton;
    private ImageButton okButton;
    /**
     * Set only on Froyo and later; otherwise imageView is created instead, so exactly one of the
     * two is non-null after a layout build.
     */
    ZoomableImageView zoomView;
    private ImageView imageView;
    /**
     * Filled in onStart and opened by SaveOrBrowseListener when storage can't be written.
     */
    String url;
    
    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        RelativeLayout mainLayout = new RelativeLayout(this);

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setId(LAYOUT_ID);
        // Height is 40 times AdUtils.getDensity, truncated to int: a value of 1.5 gives 60 pixels.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (40 * AdUtils.getDensity(this)));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setLayoutParams(bottomParams);
        // The transparent color is replaced below by the theme's background drawable.
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both buttons share these params; with equal weight 1 each takes half of the bar's width.
        buttonParams.weight = 1;

        closeButton = new ImageButton(this);
        // A null background removes the stock button frame so only the state-list image is drawn.
        closeButton.setBackgroundDrawable(null);
        closeButton.setLayoutParams(buttonParams);
        
        okButton = new ImageButton(this);
        okButton.setBackgroundDrawable(null);
        okButton.setLayoutParams(buttonParams);
        
        // Adding order decides placement: ok on the left, close on the right.
        bottomLayout.addView(okButton);
        bottomLayout.addView(closeButton);
        
        Bitmap backgroundBitmap = loadThemeBitmap(this, "bkgrnd.png");
        Drawable background = new BitmapDrawable(backgroundBitmap);

        bottomLayout.setBackgroundDrawable(background);
        
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Keeps the image clear of the bar; this only works because the bar's id was set to
        // LAYOUT_ID first.
        imageParams.addRule(RelativeLayout.ABOVE, LAYOUT_ID);
        
        mainLayout.addView(bottomLayout);
        
        // Froyo and later get the zoomable view; older releases fall back to a plain ImageView
        // with the same params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            zoomView = new ZoomableImageView(this);
            zoomView.setLayoutParams(imageParams);
            mainLayout.addView(zoomView);
        } else {
            imageView = new ImageView(this);
            imageView.setLayoutParams(imageParams);
            mainLayout.addView(imageView);
        }
        
        setContentView(mainLayout);
    }

    /**
     * Builds the same tree as onCreate and reassigns the button and image fields; the new buttons
     * carry no images or listeners until bindButtons runs on them.
     */
    private void buildLayout() {
        RelativeLayout mainLayout = new RelativeLayout(this);

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setId(LAYOUT_ID);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (40 * AdUtils.getDensity(this)));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setLayoutParams(bottomParams);
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1;

        closeButton = new ImageButton(this);
        closeButton.setBackgroundDrawable(null);
        closeButton.setLayoutParams(buttonParams);
        
        okButton = new ImageButton(this);
        okButton.setBackgroundDrawable(null);
        okButton.setLayoutParams(buttonParams);
        
        bottomLayout.addView(okButton);
        bottomLayout.addView(closeButton);
        
        Bitmap backgroundBitmap = loadThemeBitmap(this, "bkgrnd.png");
        Drawable background = new BitmapDrawable(backgroundBitmap);

        bottomLayout.setBackgroundDrawable(background);
        
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ABOVE, LAYOUT_ID);
        
        mainLayout.addView(bottomLayout);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            zoomView = new ZoomableImageView(this);
            zoomView.setLayoutParams(imageParams);
            mainLayout.addView(zoomView);
        } else {
            imageView = new ImageView(this);
            imageView.setLayoutParams(imageParams);
            mainLayout.addView(imageView);
        }
        
        setContentView(mainLayout);
    }
    
    /**
     * Runs on every start, so each return to the activity creates a fresh task and downloads the
     * image again.
     */
    @Override
    protected final void onStart() {
        super.onStart();

        Bundle b = getIntent().getExtras();
        url = b.getString(URL_KEY);

        // Whichever view onCreate created becomes the target the task will fill.
        Object view = (zoomView != null) ? zoomView : imageView;
        ViewTarget viewTarget = new ViewTarget(this, view);
        BitmapLoadTask task = new BitmapLoadTask(this, viewTarget);

        StateListDrawable closeDrawable = new StateListDrawable();
        BitmapDrawable closeImage = new BitmapDrawable(loadThemeBitmap(this,
                "close.png"));
        // The only state is "not pressed", so while a button is held no entry matches and it draws
        // no image.
        closeDrawable.addState(new int[]{-android.R.attr.state_pressed}, closeImage);
        closeButton.setImageDrawable(closeDrawable);

        StateListDrawable okDrawable = new StateListDrawable();
        BitmapDrawable okImage = new BitmapDrawable(loadThemeBitmap(this,
                "ok.png"));
        okDrawable.addState(new int[]{-android.R.attr.state_pressed}, okImage);
        okButton.setImageDrawable(okDrawable);

        closeButton.setOnClickListener(new CloseClickListener(this));
        okButton.setOnClickListener(new SaveOrBrowseListener(this));

        String href = url;
        // On Honeycomb and later the load goes through executeLoad so it runs on its own thread
        // pool rather than the default AsyncTask executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeLoad(task, href);
        } else {
            task.execute(href);
        }
    }
    
    /**
     * The version check is repeated inside because TargetApi only silences lint; it does not guard
     * the call at run time.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void executeLoad(BitmapLoadTask loadTask, String u) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A new cached pool is made per call; its idle thread is reclaimed after the pool's
            // keep-alive time.
            loadTask.executeOnExecutor(Executors.newCachedThreadPool(), u);
        } else {
            loadTask.execute(u);
        }
    }

    /**
     * Same button setup as in onStart, without starting a load.
     */
    private void bindButtons() {
        StateListDrawable closeDrawable = new StateListDrawable();
        BitmapDrawable closeImage = new BitmapDrawable(loadThemeBitmap(this,
                "close.png"));
        closeDrawable.addState(new int[]{-android.R.attr.state_pressed}, closeImage);
        closeButton.setImageDrawable(closeDrawable);

        StateListDrawable okDrawable = new StateListDrawable();
        BitmapDrawable okImage = new BitmapDrawable(loadThemeBitmap(this,
                "ok.png"));
        okDrawable.addState(new int[]{-android.R.attr.state_pressed}, okImage);
        okButton.setImageDrawable(okDrawable);

        closeButton.setOnClickListener(new CloseClickListener(this));
        okButton.setOnClickListener(new SaveOrBrowseListener(this));
    }

    /**
     * Does nothing while the zoom view has no bitmap yet, for example before the download finishes
     * or after it failed.
     */
    void saveImage() {
        Bitmap bitmap = zoomView.getBitmap();
        if (bitmap != null) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            
            EditText editText = new EditText(this);
            // The listener reads the EditText when Ok is pressed; Cancel has no listener and just
            // closes the dialog.
            SaveDialogListener saveListener = new SaveDialogListener(this, editText, bitmap);
            alertBuilder
                .setTitle("Save image")
                .setMessage("Enter name of file")
                .setPositiveButton("Ok", saveListener)
                .setNegativeButton("Cancel", null)
                .setView(editText)
                .create()
                .show();
        }
    }
    
    // loading //START
    private static Bitmap loadThemeBitmap(Context ctx, String fn) {
        String themesPath = AdUtils.getThemesPath(ctx);
        // With themes path P and current theme T, "close.png" becomes P/T/close.png, which is also
        // the entry name looked up in the jar.
        String bitmapUrl = themesPath + "/" + AdStyleManager.getCurrentTheme() + "/" + fn;
        return loadBitmapFromJar(bitmapUrl);
    }

    /**
     * Finds the jar holding the resource, opens it as a JarFile and decodes the entry of the same
     * name; any failure is logged and yields null.
     */
    private static Bitmap loadBitmapFromJar(final String bitmapUrl) {
        Bitmap result = null;
        InputStream in = null;
        try {
            ClassLoader cLoader = ImageActivity.class.getClassLoader();
            // getResource returns null for a missing entry; the resulting NullPointerException is
            // caught below and the method returns null.
            URL resourceUrl = cLoader.getResource(bitmapUrl);
            String jarName = resourceUrl.getFile();
            // For a jar URL the file part looks like file:/path/app.apk!/P/T/x.png; stripping
            // "file:" and everything from "!" leaves /path/app.apk.
            if (jarName.startsWith("file:")) {
                jarName = jarName.substring(5);
            }
            int excl = jarName.indexOf("!");
            // With no "!" the whole string is used as the jar path.
            if (excl > 0) {
                jarName = jarName.substring(0, excl);
            }
            JarFile jar = new JarFile(jarName);
            JarEntry ent = jar.getJarEntry(bitmapUrl);
            in = jar.getInputStream(ent);
            result = BitmapFactory.decodeStream(in);
            jar.close();
        } catch (Exception e) {
            Log.e("Util", "Cannot extract bitmap: " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                } 
            } catch (Exception ign) {
            }
        }
        return result;
    }
    // loading //END
}
