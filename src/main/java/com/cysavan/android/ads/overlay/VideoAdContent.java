package com.cysavan.android.ads.overlay;

import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.cysavan.android.ads.AdView;
import com.cysavan.android.ads.data.AdData;

/**
 * 视频广告
 */
public class VideoAdContent extends AdContent
{
    VideoView videoView;

    public VideoAdContent(AdView adView)
    {
        super(adView);

        videoView = new VideoView(container.getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        container.addView(videoView, params);

        finishLayout();
    }

    @Override
    public boolean loadAd(AdData adData)
    {
        if (adData.videoUrl == null || adData.videoUrl.length() == 0)
        {
            return false;
        }

        videoView.setVideoURI(Uri.parse(adData.videoUrl));

        return true;
    }

    @Override
    public void show()
    {
        super.show();

        videoView.start();
    }

    /** 切换到其它广告或暂停时停止播放 */
    @Override
    public void hide()
    {
        super.hide();

        videoView.pause();
    }

    @Override
    public void release()
    {
        videoView.stopPlayback();
    }
}
