package com.ralsarex.mobile72.ah.hs.tools.speex.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ralsarex.mobile72.ah.hs.utils.L;

import org.xiph.speex.SpeexDecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

/**
 * 播放一段 Ogg Speex 语音（.spx）：在自己的线程里用 JSpeex 解码，经 AudioTrack 播出。
 * isAlive 在播放线程运行时为 true。同一时间只播一段：开始新的一段会结束正在播的那段。
 */
public class SpeexPlayer {

    private static final String TAG = "SpeexPlayer";

    /** The clip that is playing now, if any. */
    private static SpeexPlayer sPlaying;

    private final String mFileName;

    private PlayThread mThread;

    public SpeexPlayer(String fileName) {
        mFileName = fileName;
    }

    public void startPlay() {
        synchronized (SpeexPlayer.class) {
            if (sPlaying != null && sPlaying != this) {
                sPlaying.endPlay();
            }
            sPlaying = this;
        }
        endPlay();
        mThread = new PlayThread();
        mThread.start();
    }

    /** Stops playback; does nothing when this player is not playing. */
    public void endPlay() {
        PlayThread t = mThread;
        if (t != null) {
            t.mStopped = true;
        }
    }

    public boolean isAlive() {
        PlayThread t = mThread;
        return t != null && t.isAlive();
    }

    private class PlayThread extends Thread {

        volatile boolean mStopped;

        private SpeexDecoder mDecoder;
        private int mFrames = 1;
        private AudioTrack mTrack;
        private int mPacketNo;
        private byte[] mPcm;

        PlayThread() {
            super("SpeexPlayer");
        }

        @Override
        public void run() {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(mFileName)));
                readPages(in);
            } catch (IOException e) {
                L.e(TAG, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        L.e(TAG, e);
                    }
                }
                if (mTrack != null) {
                    try {
                        mTrack.stop();
                    } catch (IllegalStateException e) {
                        L.e(TAG, e);
                    }
                    mTrack.release();
                }
            }
        }

        /** Ogg pages: a 27-byte header, the segment table, then the segments; a segment under 255 bytes ends a packet. */
        private void readPages(DataInputStream in) throws IOException {
            byte[] header = new byte[27];
            byte[] table = new byte[255];
            byte[] segment = new byte[255];
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            while (!mStopped) {
                try {
                    in.readFully(header);
                } catch (EOFException e) {
                    return;
                }
                if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
                    throw new StreamCorruptedException("not an Ogg page: " + mFileName);
                }
                int segments = header[26] & 0xff;
                in.readFully(table, 0, segments);
                for (int i = 0; i < segments && !mStopped; i++) {
                    int len = table[i] & 0xff;
                    in.readFully(segment, 0, len);
                    packet.write(segment, 0, len);
                    if (len < 255) {
                        onPacket(packet.toByteArray());
                        packet.reset();
                    }
                }
            }
        }

        private void onPacket(byte[] data) throws IOException {
            int no = mPacketNo++;
            if (no == 0) {
                openStream(data);
            } else if (no > 1 && mDecoder != null) {
                // packet 1 is the comment header
                mDecoder.processData(data, 0, data.length);
                for (int j = 1; j < mFrames; j++) {
                    mDecoder.processData(false);
                }
                int n = mDecoder.getProcessedData(mPcm, 0);
                if (n > 0) {
                    mTrack.write(mPcm, 0, n);
                }
            }
        }

        /** The Speex header: "Speex   ", then little-endian rate (36), mode (40), channels (48), frames per packet (64). */
        private void openStream(byte[] h) throws IOException {
            if (h.length < 68 || !new String(h, 0, 8, "US-ASCII").equals("Speex   ")) {
                throw new StreamCorruptedException("not a Speex stream: " + mFileName);
            }
            int rate = readInt(h, 36);
            int mode = readInt(h, 40);
            int channels = readInt(h, 48);
            mFrames = Math.max(1, readInt(h, 64));
            mDecoder = new SpeexDecoder();
            if (!mDecoder.init(mode, rate, channels, true)) {
                throw new StreamCorruptedException("unsupported Speex mode " + mode);
            }
            // at most 640 samples a frame (ultra-wideband), 2 bytes each
            mPcm = new byte[mFrames * channels * 640 * 2];
            int config = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int size = AudioTrack.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT);
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, config, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(size, mPcm.length), AudioTrack.MODE_STREAM);
            mTrack.play();
            L.d(TAG, "play " + mFileName + ": " + rate + " Hz, mode " + mode + ", " + channels + " channel(s)");
        }
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
