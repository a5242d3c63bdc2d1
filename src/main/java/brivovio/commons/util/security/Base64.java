/*
 * Encodes bytes as standard Base64 text, gzipping them first when the GZIP bit is set in the
 * options, and decodes such text back. On decoding, the first two bytes are checked for the gzip
 * magic number and only then inflated, so plain and gzipped input both come back as the original
 * bytes. I/O errors are rethrown as UncheckedIOException.
 */
package brivovio.commons.util.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Base64 text of bytes, optionally gzipped first.
 */
public class Base64 {

	/**
	 * Option for {@link #encodeBytes(byte[], int)}: gzip the bytes before encoding them.
	 */
	public static final int GZIP = 2;

	/**
	 * Encodes the bytes as Base64; with the GZIP option they are gzipped first.
	 */
	public static String encodeBytes(byte[] data, int options) {
		// Options is a bit set, so any value with the 2 bit on, such as 3, also gzips.
		if ((options & GZIP) != 0) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing the gzip stream writes its trailer, which is why the bytes are taken only
			// after the try block.
			try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
				gzip.write(data);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			data = bytes.toByteArray();
		}
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes Base64 text; bytes that are gzip data are inflated.
	 */
	public static byte[] decode(String s) {
		byte[] data = java.util.Base64.getDecoder().decode(s);
		// The magic number is read little-endian, byte 0 low and byte 1 high, to match GZIP_MAGIC;
		// fewer than two bytes cannot be gzip and are returned as decoded.
		if (data.length < 2 || ((data[0] & 0xff) | ((data[1] & 0xff) << 8)) != GZIPInputStream.GZIP_MAGIC)
			return data;
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return IOUtils.toByteArray(gzip);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
