/*
 * Shows a drawable in an ImageView with a 300 ms fade-in and positions it with a fill-the-view
 * matrix. Sizes are read on the main thread in onPreExecute, the scale and offset are computed on
 * the image thread pool, and the matrix is applied back on the main thread.
 */
package com.fenlara.lib.util;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;


public class ImageHelper {


    /**
     * Transform image to cropbottom.
     */
    public static void transformImageToCropBottom(final ImageView thumb,final Drawable img) {
        if (thumb != null && img!=null) {

            new AsyncTask<Void, Void, Void>() {

                public int dwidth;
                public int dheight;
                public int vwidth;
                public int vheight;
                private Matrix mDrawMatrix;


                @Override
                protected void onPreExecute() {

                    // Fades from transparent to the image so it does not pop in.
                    final TransitionDrawable td = new TransitionDrawable(new Drawable[]{

                            new ColorDrawable(Color.TRANSPARENT),
                            img

                    });
                    thumb.setImageDrawable(td);
                    td.startTransition(300);

                    mDrawMatrix = new Matrix();
                    mDrawMatrix.reset();

                    dwidth = img.getIntrinsicWidth();
                    dheight = img.getIntrinsicHeight();
                    img.setBounds(0, 0, dwidth, dheight);

                    vwidth = thumb.getWidth();
                    vheight = thumb.getHeight();
                }

                @Override
                protected Void doInBackground(Void... params) {

                    float scale;
                    float dx = 0, dy = 0;

                    // Compares aspect ratios by cross-multiplying; a drawable wider than the view
                    // is scaled to the view height and centered horizontally, e.g. 200x100 in
                    // 100x100 gives scale 1 and dx -50.
                    if (dwidth * vheight > vwidth * dheight) {

                        scale =  vheight / (float) dheight;
                        dx = (vwidth - dwidth * scale) * 0.5f;

                    } else {

                        scale = vwidth  / (float) dwidth;

                        if(dwidth>dheight){
                            // A landscape drawable gets no vertical offset and keeps its top edge,
                            // e.g. 200x100 in a 400x100 view gives scale 2 and dy 0, cropping the
                            // bottom.
                            dy =  (vheight - dheight * scale) * 0;
                        }
                        else {
                            // Portrait drawables are centered vertically, e.g. 100x200 in 100x100
                            // gives scale 1 and dy -50.
                            dy =  (vheight - dheight * scale) * 0.5f;
                        }

                    }

                    mDrawMatrix.setScale(scale, scale);
                    mDrawMatrix.postTranslate(dx, dy);

                    return null;
                }

                @Override
                protected void onPostExecute(Void res) {

                    if (thumb != null&&mDrawMatrix!=null) {
                        // The matrix takes effect only when the view's scale type is MATRIX.
                        thumb.setImageMatrix(mDrawMatrix);
                    }

                }
            }.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
        }
    }


}
