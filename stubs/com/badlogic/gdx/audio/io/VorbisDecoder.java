/*
 * Stand-in for VorbisDecoder of the old gdx-audio extension, which no registry serves: called
 * members only. It decodes a whole Ogg Vorbis file with JOrbis into interleaved 16-bit samples.
 */
package com.badlogic.gdx.audio.io;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ShortArray;
import com.badlogic.gdx.utils.StreamUtils;
import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;

public class VorbisDecoder {

	private static final int CHUNK = 4096;
	private final InputStream in;
	private final SyncState sync = new SyncState();
	private final StreamState stream = new StreamState();
	private final Page page = new Page();
	private final Packet packet = new Packet();
	private final Info info = new Info();
	private final Comment comment = new Comment();
	private final DspState dsp = new DspState();
	private final Block block = new Block(dsp);

	public VorbisDecoder(FileHandle file) {
		in = file.read();
		sync.init();
		info.init();
		comment.init();
		int headers = 0;
		while (headers < 3) {
			int result = sync.pageout(page);
			if (result == 0) {
				if (!feed()) throw new GdxRuntimeException("Not an Ogg Vorbis file: " + file);
				continue;
			}
			if (result < 0) continue;
			if (headers == 0) stream.init(page.serialno());
			stream.pagein(page);
			while (headers < 3 && stream.packetout(packet) == 1) {
				if (info.synthesis_headerin(comment, packet) < 0) throw new GdxRuntimeException("Bad Vorbis header: " + file);
				headers++;
			}
		}
		dsp.synthesis_init(info);
		block.init(dsp);
	}

	private boolean feed() {
		int index = sync.buffer(CHUNK);
		int read;
		try {
			read = in.read(sync.data, index, CHUNK);
		} catch (IOException e) {
			throw new GdxRuntimeException(e);
		}
		if (read <= 0) return false;
		sync.wrote(read);
		return true;
	}

	/** Every sample of the file, channels interleaved. */
	public short[] readAllSamples() {
		ShortArray samples = new ShortArray();
		float[][][] pcm = new float[1][][];
		int[] offsets = new int[info.channels];
		boolean end = false;
		while (!end) {
			int result = sync.pageout(page);
			if (result == 0) {
				end = !feed();
				continue;
			}
			if (result < 0) continue;
			stream.pagein(page);
			while ((result = stream.packetout(packet)) != 0) {
				if (result < 0) continue;
				if (block.synthesis(packet) == 0) dsp.synthesis_blockin(block);
				int count;
				while ((count = dsp.synthesis_pcmout(pcm, offsets)) > 0) {
					for (int i = 0; i < count; i++) {
						for (int c = 0; c < info.channels; c++) {
							int value = (int) (pcm[0][c][offsets[c] + i] * 32767);
							samples.add((short) Math.max(-32768, Math.min(32767, value)));
						}
					}
					dsp.synthesis_read(count);
				}
			}
			end = page.eos() != 0;
		}
		return samples.toArray();
	}

	public void dispose() {
		StreamUtils.closeQuietly(in);
		stream.clear();
		block.clear();
		dsp.clear();
		info.clear();
		sync.clear();
	}
}
