package com.mad.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    
    private ViewTarget target;
    private ImageActivity activity;
    
    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params[0]);
    }
    
    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

    public BitmapLoadTask(ImageActivity act, ViewTarget target) {
        super();
        this.target = target;
    }

    private Bitmap loadBitmap(String... params) {
        String url = params[0];
        return downloadBitmap(url);
    }

    private void showBitmap(Bitmap bitmap) {
        target.setBitmap(bitmap);
    }

    /**
     * Connects to the URL of the resource, opens an input stream and
     * starts decoding the result to Bitmap.
     * Returns null if the download fails.
     *
     * @param urlString url of the image
     *
     */
    private static Bitmap downloadBitmap(final String urlString) {
        InputStream in = null;
        HttpURLConnection connection = null;
        Bitmap bm = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            in = new BufferedInputStream(connection.getInputStream(), 8192);
            bm = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    // nothing useful could be made from this exception
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (IOException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    // nothing useful could be made from this exception
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (OutOfMemoryError error) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    // nothing useful could be made from this exception
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            bm = null;
        } catch (Throwable t) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    // nothing useful could be made from this exception
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw t;
        }
        
        return bm;
    }
}
