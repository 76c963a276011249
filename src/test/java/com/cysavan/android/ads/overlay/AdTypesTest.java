package com.cysavan.android.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cysavan.android.ads.BannerTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileInputStream;

public class AdTypesTest extends BannerTestCase {

	private static Bitmap shownBitmap(ImageView view) {
		BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	@Test
	public void imageAdShowsTheServedPictureAndKeepsItWhenTheNextPictureIsMissing() throws Exception {
		start("adId=i1&adType=1&interval=1&imageUrl=http://ad.adnetwork.example/banner.png&tail=picture");
		waitFor(() -> adView.getCurrentAd() instanceof ImageAdContent);
		ImageAdContent ad = (ImageAdContent) adView.getCurrentAd();
		Bitmap picture = shownBitmap(ad.imageView);
		assertEquals(64, picture.getWidth());
		assertEquals(0xffffa000, picture.getPixel(10, 10));
		assertEquals("picture", shownText());

		server.ads.set(0, "adId=i2&adType=1&interval=1&imageUrl=http://ad.adnetwork.example/missing.png&tail=gone");
		long asked = count("ad request");
		waitFor(() -> count("ad request") >= asked + 2);
		assertSame(ad, adView.getCurrentAd());
		assertSame(picture, shownBitmap(ad.imageView));
		assertEquals("picture", shownText());
	}

	@Test
	public void gifAdStepsThroughItsFramesWithItsCaption() throws Exception {
		start("adId=g1&adType=2&interval=60&imageUrl=http://ad.adnetwork.example/banner.gif&tail=caption");
		waitFor(() -> adView.getCurrentAd() instanceof GifPanel);
		GifImageView view = ((GifPanel) adView.getCurrentAd()).imageView;
		waitFor(() -> shownBitmap(view) != null && shownBitmap(view).getPixel(0, 0) == Color.RED);
		waitFor(() -> shownBitmap(view).getPixel(0, 0) == Color.BLUE);
		assertEquals("caption", shownText());
	}

	@Test
	public void videoAdPlaysTheServedVideo() throws Exception {
		start("adId=v1&adType=4&interval=60&videoUrl=http://ad.adnetwork.example/ad.mp4");
		waitFor(() -> adView.getCurrentAd() instanceof VideoAdContent);
		ShadowVideoView player = shadowOf(((VideoAdContent) adView.getCurrentAd()).videoView);
		assertEquals("http://ad.adnetwork.example/ad.mp4", player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	@Test
	public void gifDecoderGivesEachFrameAndRejectsWhatIsNotAGif() throws Exception {
		GifDecoder decoder = new GifDecoder();
		assertEquals(GifDecoder.STATUS_OK, decoder.read(new FileInputStream("stubs/banner.gif")));
		assertEquals(Color.RED, decoder.getFrame(0).getPixel(15, 7));
		assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(15, 7));
		assertNull(decoder.getFrame(2));

		assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decoder.read(new FileInputStream("stubs/banner.png")));
	}
}
