/* Stand-in for the MP4 work of the app's absent native "ImiVideoSynthesis" library (com.veldevan.mp4.ImiVideoSynthesis):
 * stubs/native/ImiVideoSynthesis.c hands each native call here, and jcodec's MP4 muxer and demuxer do the work.
 * createFile/writeVideoFrameFile/writeAudioFrameFile/closeFile write a real MP4 (H.264 or H.265 track from the Annex-B
 * frames, AAC track from the ADTS frames; frames are spaced by the frame rate, AAC frames by their 1024 samples);
 * openFile/getVideoFrame/closeFileForOpen read one back, frames in time order, video again as Annex-B (parameter
 * sets before key frames) and AAC again with its ADTS header. jcodec has no H.265 track of its own: here H.265 goes
 * in a plain track as "hev1" (parameter sets kept in the frames too) with an hvcC box built from the first VPS/SPS/PPS
 * (profile, tier, level, chroma format and bit depths read from the SPS). A file whose boxes do not fill it exactly,
 * or that has no movie box (a recording never closed), is refused by openFile. Other containers and codec ids are
 * refused by createFile. Handles: handle[0] is the id of an open file (1-based). */
package standin.media;

import org.jcodec.codecs.aac.ADTSParser;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.BitReader;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.CodecMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.boxes.Box;
import org.jcodec.containers.mp4.boxes.Header;
import org.jcodec.containers.mp4.boxes.VideoSampleEntry;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Mp4Synthesis {
    private static final Map<Integer, Object> OPEN = new HashMap<>();
    private static int lastId;

    private static final class Out {
        FileChannelWrapper channel;
        MP4Muxer muxer;
        MuxerTrack video;
        MuxerTrack audio;
        MP4MuxerTrack hevc;
        ByteBuffer[] hevcParams = new ByteBuffer[3];
        int width;
        int height;
        int fps;
        int channels;
        int sampleRate;
        long frames;
        long audioFrames;
    }

    private static final class In {
        FileChannelWrapper channel;
        CodecMP4DemuxerTrack video;
        CodecMP4DemuxerTrack audio;
        Packet nextVideo;
        Packet nextAudio;
        boolean hevc;
    }

    private Mp4Synthesis() {
    }

    public static synchronized int create(String path, int container, int videoCodec, int audioCodec, int fps,
                                          int width, int height, int channels, int sampleRate, int[] handle) {
        if (path == null || handle == null) return -1;
        if (container != 0 || (videoCodec != 0 && videoCodec != 1) || audioCodec != 0) return -5;
        Out out = new Out();
        try {
            out.channel = NIOUtils.writableChannel(new File(path));
            out.muxer = MP4Muxer.createMP4MuxerToChannel(out.channel);
        } catch (IOException e) {
            NIOUtils.closeQuietly(out.channel);
            return -2;
        }
        if (videoCodec == 0) {
            out.video = out.muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420));
        } else {
            out.video = out.hevc = out.muxer.addTrack(new MP4MuxerTrack(out.muxer.getNextTrackId(), MP4TrackType.VIDEO));
        }
        out.width = width;
        out.height = height;
        out.fps = fps > 0 ? fps : 15;
        out.channels = channels > 0 ? channels : 1;
        out.sampleRate = sampleRate;
        handle[0] = add(out);
        return 0;
    }

    public static synchronized int writeVideo(int[] handle, ByteBuffer data, int len, int ts, boolean key, int[] written) {
        Out out = find(handle, Out.class);
        if (written != null) written[0] = 0;
        if (out == null || data == null || len <= 0 || data.capacity() < len) return -1;
        try {
            if (out.hevc != null) {
                addHevcFrame(out, copy(data, len), key);
            } else {
                // A frame not marked as key is checked for an IDR slice by the muxer.
                out.video.addFrame(Packet.createPacket(copy(data, len), out.frames, out.fps, 1, out.frames,
                        key ? Packet.FrameType.KEY : Packet.FrameType.UNKNOWN, null));
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        out.frames++;
        // Length of the recording this frame adds, in the caller's 5 ms units.
        if (written != null) written[0] = 1000 / out.fps / 5;
        return 0;
    }

    /** One call may carry several ADTS frames (all the encoder had ready); each becomes one AAC sample. */
    public static synchronized int writeAudio(int[] handle, ByteBuffer data, int len, int ts) {
        Out out = find(handle, Out.class);
        if (out == null || data == null || len <= 0 || data.capacity() < len) return -1;
        ByteBuffer all = copy(data, len);
        try {
            while (all.hasRemaining()) {
                ADTSParser.Header h = ADTSParser.read(all.duplicate());
                if (h == null || h.getSize() <= 7 || h.getSize() > all.remaining()) return -1;
                ByteBuffer frame = all.duplicate();
                frame.limit(frame.position() + h.getSize());
                all.position(frame.limit());
                if (out.audio == null) {
                    int rate = out.sampleRate > 0 ? out.sampleRate : h.getSampleRate();
                    out.audio = out.muxer.addCompressedAudioTrack(Codec.AAC,
                            new AudioFormat(rate, 16, out.channels, true, false));
                }
                out.audio.addFrame(Packet.createPacket(frame, out.audioFrames * 1024, h.getSampleRate(), 1024,
                        out.audioFrames, Packet.FrameType.KEY, null));
                out.audioFrames++;
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        return 0;
    }

    public static synchronized int close(int[] handle) {
        Out out = find(handle, Out.class);
        if (out == null) return -1;
        OPEN.remove(handle[0]);
        handle[0] = 0;
        try {
            if (out.hevc != null) {
                if (out.hevcParams[1] == null) return -1;
                VideoSampleEntry entry = VideoSampleEntry.videoSampleEntry("hev1", new Size(out.width, out.height), "");
                entry.add(Box.createLeafBox(Header.createHeader("hvcC", 0), hvcC(out.hevcParams)));
                out.hevc.addSampleEntry(entry);
            }
            out.muxer.finish();
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            NIOUtils.closeQuietly(out.channel);
        }
    }

    public static synchronized int open(String path, int[] container, int[] videoCodec, int[] audioCodec, int[] fps,
                                        int[] width, int[] height, int[] channels, int[] sampleRate, int[] bitrate,
                                        int[] handle) {
        if (path == null || handle == null) return -1;
        File file = new File(path);
        if (!file.isFile()) return -2;
        In in = new In();
        try {
            if (!whole(file)) return -4;
            in.channel = NIOUtils.readableChannel(file);
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in.channel);
            in.video = (CodecMP4DemuxerTrack) demuxer.getVideoTrack();
            List<DemuxerTrack> audio = demuxer.getAudioTracks();
            in.audio = audio.isEmpty() ? null : (CodecMP4DemuxerTrack) audio.get(0);
            if (in.video == null) throw new IOException("no video track");
            in.hevc = "hev1".equals(in.video.getFourcc());
            if (!in.hevc && Codec.codecByFourcc(in.video.getFourcc()) != Codec.H264) throw new IOException("not H.264/5");
            // (jcodec reads no "hev1" sample entry: frame count, duration and size come from the track's own boxes)
            set(container, 0);
            set(videoCodec, in.hevc ? 1 : 0);
            set(fps, (int) Math.round(in.video.getFrameCount() / in.video.getDuration().scalar()));
            set(width, (int) in.video.getBox().getTrackHeader().getWidth());
            set(height, (int) in.video.getBox().getTrackHeader().getHeight());
            if (in.audio != null) {
                AudioCodecMeta am = in.audio.getMeta().getAudioCodecMeta();
                set(audioCodec, 0);
                set(channels, am.getChannelCount());
                set(sampleRate, am.getSampleRate());
                long bytes = 0;
                for (int s : in.audio.getBox().getStsz().getSizes()) bytes += s;
                set(bitrate, (int) (bytes * 8 / Math.max(in.audio.getMeta().getTotalDuration(), 0.001)));
            }
            in.nextVideo = in.video.nextFrame();
            in.nextAudio = in.audio == null ? null : in.audio.nextFrame();
        } catch (IOException | RuntimeException e) {
            NIOUtils.closeQuietly(in.channel);
            return -4;
        }
        handle[0] = add(in);
        return 0;
    }

    /** Reads the next frame (in time order) into data; returns its length, or -1 at the end (or when it does not fit). */
    public static synchronized int next(int[] handle, byte[] data, int[] dataLen, int[] ts, int[] key, int[] isAudio) {
        In in = find(handle, In.class);
        if (in == null || data == null) return -1;
        boolean audio = in.nextAudio != null
                && (in.nextVideo == null || in.nextAudio.getPtsD() < in.nextVideo.getPtsD());
        Packet p = audio ? in.nextAudio : in.nextVideo;
        if (p == null) return -1;
        try {
            // the demuxer's packets come as Annex-B (parameter sets before key frames) and ADTS already
            ByteBuffer frame = p.getData();
            if (!audio && in.hevc) toAnnexB(frame);
            if (frame.remaining() > data.length) return -1;
            int len = frame.remaining();
            frame.get(data, 0, len);
            if (audio) in.nextAudio = in.audio.nextFrame();
            else in.nextVideo = in.video.nextFrame();
            set(dataLen, len);
            set(ts, (int) Math.round(p.getPtsD() * 1000));
            set(key, p.isKeyFrame() ? 1 : 0);
            set(isAudio, audio ? 1 : 0);
            return len;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public static synchronized int closeRead(int[] handle) {
        In in = find(handle, In.class);
        if (in == null) return -1;
        OPEN.remove(handle[0]);
        handle[0] = 0;
        try {
            in.channel.close();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Stores the frame with 4-byte lengths in place of its start codes; keeps the first VPS, SPS and PPS seen. */
    private static void addHevcFrame(Out out, ByteBuffer frame, boolean key) throws IOException {
        List<ByteBuffer> nals = H264Utils.splitFrame(frame);
        int size = 0;
        for (ByteBuffer nal : nals) size += 4 + nal.remaining();
        ByteBuffer mov = ByteBuffer.allocate(size);
        for (ByteBuffer nal : nals) {
            if (!nal.hasRemaining()) continue;
            int type = (nal.get(nal.position()) >> 1) & 0x3F;
            if (type >= 32 && type <= 34 && out.hevcParams[type - 32] == null) out.hevcParams[type - 32] = nal.duplicate();
            key |= type >= 16 && type <= 21; // IRAP pictures
            mov.putInt(nal.remaining()).put(nal.duplicate());
        }
        mov.flip();
        out.hevc.addFrame(Packet.createPacket(mov, out.frames, out.fps, 1, out.frames,
                key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
    }

    /** HEVCDecoderConfigurationRecord (ISO/IEC 14496-15) for the VPS, SPS and PPS (any may be missing but the SPS). */
    private static ByteBuffer hvcC(ByteBuffer[] params) {
        ByteBuffer sps = params[1].duplicate();
        // the SPS without its emulation prevention bytes, after the 2-byte NAL header
        ByteBuffer rbsp = ByteBuffer.allocate(sps.remaining());
        int zeros = 0;
        while (sps.hasRemaining()) {
            byte b = sps.get();
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            rbsp.put(b);
        }
        rbsp.flip();
        int first = rbsp.get(2) & 0xFF; // vps id (4), max_sub_layers_minus1 (3), temporal_id_nesting (1)
        int subLayers = (first >> 1) & 7;
        // after the general profile_tier_level: the sub-layer flags and parts, then the fields the record repeats
        ByteBuffer rest = rbsp.duplicate();
        rest.position(15);
        BitReader bits = BitReader.createBitReader(rest);
        int subParts = 0;
        if (subLayers > 0) {
            for (int i = 0; i < 8; i++) {
                int profilePresent = bits.read1Bit();
                int levelPresent = bits.read1Bit();
                if (i < subLayers) subParts += profilePresent * 88 + levelPresent * 8;
            }
        }
        bits.skip(subParts);
        ue(bits); // sps id
        int chroma = ue(bits);
        if (chroma == 3) bits.read1Bit();
        ue(bits);
        ue(bits); // picture width and height
        if (bits.read1Bit() == 1) for (int i = 0; i < 4; i++) ue(bits); // conformance window
        int lumaDepth = ue(bits);
        int chromaDepth = ue(bits);
        int size = 23;
        for (ByteBuffer p : params) if (p != null) size += 5 + p.remaining();
        ByteBuffer out = ByteBuffer.allocate(size);
        out.put((byte) 1);
        for (int i = 3; i < 15; i++) out.put(rbsp.get(i)); // general profile, compatibility, constraints, level
        out.putShort((short) 0xF000).put((byte) 0xFC).put((byte) (0xFC | chroma));
        out.put((byte) (0xF8 | lumaDepth)).put((byte) (0xF8 | chromaDepth)).putShort((short) 0);
        out.put((byte) (((subLayers + 1) << 3) | ((first & 1) << 2) | 3)); // 4-byte NAL lengths
        int arrays = 0;
        for (ByteBuffer p : params) if (p != null) arrays++;
        out.put((byte) arrays);
        for (int i = 0; i < 3; i++) {
            if (params[i] == null) continue;
            out.put((byte) (0x80 | (32 + i))).putShort((short) 1).putShort((short) params[i].remaining());
            out.put(params[i].duplicate());
        }
        out.flip();
        return out;
    }

    /** Exp-Golomb ue(v). */
    private static int ue(BitReader bits) {
        int zeros = 0;
        while (bits.read1Bit() == 0 && zeros < 31) zeros++;
        return zeros == 0 ? 0 : (1 << zeros) - 1 + bits.readNBit(zeros);
    }

    /** 4-byte NAL lengths back to start codes, in place. */
    private static void toAnnexB(ByteBuffer frame) {
        int pos = frame.position();
        while (pos + 4 <= frame.limit()) {
            int len = frame.getInt(pos);
            frame.putInt(pos, 1);
            pos += 4 + len;
        }
    }

    /** The top-level boxes must fill the file exactly and one of them must be the movie box. */
    private static boolean whole(File file) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            long pos = 0;
            long end = f.length();
            boolean moov = false;
            while (pos + 8 <= end) {
                f.seek(pos);
                long size = f.readInt() & 0xFFFFFFFFL;
                int type = f.readInt();
                if (size == 1 && pos + 16 <= end) size = f.readLong();
                if (size < 8) return false;
                moov |= type == 0x6D6F6F76; // "moov"
                pos += size;
            }
            return pos == end && moov;
        }
    }

    private static ByteBuffer copy(ByteBuffer data, int len) {
        ByteBuffer src = data.duplicate();
        src.clear().limit(len);
        ByteBuffer copy = ByteBuffer.allocate(len);
        copy.put(src).flip();
        return copy;
    }

    private static int add(Object file) {
        do {
            lastId = lastId % 1_000_000 + 1;
        } while (OPEN.containsKey(lastId));
        OPEN.put(lastId, file);
        return lastId;
    }

    private static <T> T find(int[] handle, Class<T> kind) {
        if (handle == null || handle.length == 0) return null;
        Object file = OPEN.get(handle[0]);
        return kind.isInstance(file) ? kind.cast(file) : null;
    }

    private static void set(int[] out, int value) {
        if (out != null && out.length > 0) out[0] = value;
    }
}
