/*
 * Tests the AMR encoder and decoder through their static API on 160-sample frames. A 440 Hz tone
 * at 8000 samples per second must survive MR122 encode and decode with high correlation. DTX must
 * shrink frames of silence only after switching to DTX mode. Calls made before init, or with
 * buffers that are too small, must return -1. tearDown calls exit on both, so each test starts
 * with an uninitialised codec.
 */
package com.quadania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmrCodecTest {

    private static final int FRAME = 160;
    private static final int FRAMES = 25;

    @After
    public void tearDown() {
        AmrEncoder.exit();
        AmrDecoder.exit();
    }

    private static short[] tone(int samples) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 stays well inside the short range, and one 440 Hz cycle spans
            // about 18 samples (8000 / 440).
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        return pcm;
    }

    private static short[] frame(short[] pcm, int index) {
        short[] frame = new short[FRAME];
        System.arraycopy(pcm, index * FRAME, frame, 0, FRAME);
        return frame;
    }

    @Test
    public void toneSurvivesEncodeAndDecodeAtMr122() {
        short[] input = tone(FRAMES * FRAME);
        short[] output = new short[FRAMES * FRAME];
        AmrEncoder.init(AmrEncoder.Mode.MR122.ordinal());
        AmrDecoder.init();
        byte[] encoded = new byte[64];
        short[] decoded = new short[FRAME];
        for (int f = 0; f < FRAMES; f++) {
            // MR122 frames are 32 bytes, so the 64-byte buffer is large enough, and each decode
            // must return a full 160-sample frame.
            assertEquals(32, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), frame(input, f), encoded));
            assertEquals(FRAME, AmrDecoder.decode(encoded, decoded));
            System.arraycopy(decoded, 0, output, f * FRAME, FRAME);
        }
        // The codec delays the signal a little: the best lag within one frame must match the tone.
        double best = 0;
        for (int lag = 0; lag < FRAME; lag++) {
            double sum = 0, inputEnergy = 0, outputEnergy = 0;
            // Skips the first ten frames while the codec settles, and stops one frame early so i +
            // lag, at most 3839 + 159 = 3998, stays inside the 4000 output samples.
            for (int i = 10 * FRAME; i < FRAMES * FRAME - FRAME; i++) {
                sum += input[i] * (double) output[i + lag];
                inputEnergy += input[i] * (double) input[i];
                outputEnergy += output[i + lag] * (double) output[i + lag];
            }
            // Normalised correlation lies between -1 and 1, so best starts at 0 and keeps the
            // largest positive match over all lags.
            best = Math.max(best, sum / Math.sqrt(inputEnergy * outputEnergy));
        }
        assertTrue("correlation " + best, best > 0.9);
    }

    @Test
    public void dtxIsOnOnlyInDtxMode() {
        short[] silence = new short[FRAME];
        byte[] encoded = new byte[32];
        AmrEncoder.init(AmrEncoder.Mode.MR122.ordinal());
        for (int f = 0; f < FRAMES; f++) {
            // Without DTX, silence still gives full 32-byte frames.
            assertEquals(32, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), silence, encoded));
        }
        // The encoder is set up again in MRDTX mode and reset, but frames are still encoded with
        // MR122 as the mode argument; the test expects at least one frame under 32 bytes.
        AmrEncoder.init(AmrEncoder.Mode.MRDTX.ordinal());
        AmrEncoder.reset();
        int smallest = 32;
        for (int f = 0; f < FRAMES; f++) {
            smallest = Math.min(smallest, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), silence, encoded));
        }
        assertTrue("smallest frame " + smallest, smallest < 32);
    }

    @Test
    public void badCallsGiveMinusOne() {
        short[] pcm = tone(FRAME);
        byte[] encoded = new byte[32];
        // No init has run since the previous tearDown, so both calls must fail.
        assertEquals(-1, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), pcm, encoded));
        assertEquals(-1, AmrDecoder.decode(encoded, new short[FRAME]));

        AmrEncoder.init(AmrEncoder.Mode.MR475.ordinal());
        AmrDecoder.init();
        // A 159-sample input and a 31-byte output are each one short of what an MR122 frame needs.
        assertEquals(-1, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), new short[FRAME - 1], encoded));
        assertEquals(-1, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), pcm, new byte[31]));
        // MR475 frames are 13 bytes, so a buffer of exactly that size succeeds.
        assertEquals(13, AmrEncoder.encode(AmrEncoder.Mode.MR475.ordinal(), pcm, new byte[13]));
        // An empty input and a 159-sample output both make decode fail.
        assertEquals(-1, AmrDecoder.decode(new byte[0], new short[FRAME]));
        assertEquals(-1, AmrDecoder.decode(encoded, new short[FRAME - 1]));
    }
}
