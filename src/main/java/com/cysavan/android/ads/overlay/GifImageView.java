/*
 * An ImageView that plays a decoded GIF. load decodes the whole stream with GifDecoder, takes
 * frame 0 as bitmap and makes sure a background thread is running. While running is true, that
 * thread posts ImageUpdateTask to the Handler once per second and then advances bitmap to the
 * decoder's next frame. bitmap is swapped under the view's monitor. stop only clears running, so
 * the thread ends after its current sleep.
 */
package com.cysavan.android.ads.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;

public class GifImageView extends ImageView implements Runnable
{
    public Bitmap          bitmap      = null;

    private GifDecoder     decoder     = null;

    /**
     * Bound to the looper of the thread that creates the view, where ImageUpdateTask then runs.
     */
    final Handler          handler     = new Handler();

    private int            tickCount   = 0;                        // 执行的时间

    private int            loadState   = 0;                        // 加载图片的状态

    volatile boolean       running     = true;

    /**
     * 更新显示图片的任务
     */

    Runnable               updateTask  = new ImageUpdateTask(this);

    public GifImageView(Context context)
    {
        super(context);
    }

    /**
     * 加载GIF图片
     * 
     * @param fis GIF图片的图片流
     */
    public boolean load(InputStream fis)
    {
        synchronized (this)
        {
            try
            {
                decoder = new GifDecoder();

                decoder.read(fis);

                // A thread starts on the first load or after stop; a reload while running reuses
                // the existing thread, which reads from the new decoder on its next tick.
                if (bitmap == null || !running)
                {
                    // 启动显示动画的线程，stop()之后再次启动
                    running = true;
                    new Thread(this).start();
                }

                bitmap = decoder.getFrame(0);

            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                stop();
                System.gc();

                return false;
            }
        }

        loadState = 1; // 成功

        return true;
    }

    @Override
    public void run()
    {
        // 每秒切换一帧

        while (running)
        {
            try
            {
                handler.post(updateTask);
                Thread.sleep(1000);

                synchronized (this)
                {
                    bitmap = decoder.nextFrame();
                }

            }
            catch (Exception e)
            {

            }

            tickCount++;

        }

    }

    public void stop()
    {
        running = false;
    }
}
