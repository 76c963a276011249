package com.cysavan.android.ads.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cysavan.android.ads.BannerTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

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

		server.ads.set(0, "adId=i2&adType=1&interval=1&imageUrl=http://ad.adnetwork.example/missing.png&tail=gone"
				+ "&clickType=2&phoneNumber=10010");
		long asked = count("ad request");
		waitFor(() -> count("ad request") >= asked + 2);
		assertSame(ad, adView.getCurrentAd());
		assertSame(picture, shownBitmap(ad.imageView));
		assertEquals("picture", shownText());
		// a tap acts on the shown ad, not on the one that could not be shown
		tap();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void gifAdStepsThroughItsFramesWithItsCaption() throws Exception {
		start("adId=g1&adType=2&interval=2&imageUrl=http://ad.adnetwork.example/banner.gif&tail=caption");
		waitFor(() -> adView.getCurrentAd() instanceof GifPanel);
		GifImageView view = ((GifPanel) adView.getCurrentAd()).imageView;
		waitFor(() -> shownBitmap(view) != null && shownBitmap(view).getPixel(0, 0) == Color.RED);
		waitFor(() -> shownBitmap(view).getPixel(0, 0) == Color.BLUE);
		assertEquals("caption", shownText());

		// hiding stops the frames; the next GIF ad steps through its frames again
		adView.setVisibility(View.GONE);
		adView.setVisibility(View.VISIBLE);
		long asked = count("ad request");
		waitFor(() -> count("ad request") > asked);
		waitFor(() -> shownBitmap(view).getPixel(0, 0) == Color.RED);
		waitFor(() -> shownBitmap(view).getPixel(0, 0) == Color.BLUE);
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

		// a stream that gives one byte a read, as a network stream may
		InputStream slow = new FilterInputStream(new FileInputStream("stubs/banner.gif")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		assertEquals(GifDecoder.STATUS_OK, decoder.read(slow));
		assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(15, 7));

		// 2x1, red and blue; frame 0 red, frame 1 paints the left pixel blue and is then restored to the
		// picture before it, frame 2 paints the right pixel blue
		byte[] gif = { 'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, 0, 0, 0, 0, (byte) 0xff,
				0x21, (byte) 0xf9, 4, 0x04, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x04, 0x0a, 0,
				0x21, (byte) 0xf9, 4, 0x0c, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 0x01, 0,
				0x21, (byte) 0xf9, 4, 0x04, 0, 0, 0, 0, 0x2c, 1, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4c, 0x01, 0, 0x3b };
		assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(gif)));
		assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(0, 0));
		assertEquals(Color.RED, decoder.getFrame(2).getPixel(0, 0));
		assertEquals(Color.BLUE, decoder.getFrame(2).getPixel(1, 0));
	}
}
