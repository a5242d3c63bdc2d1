/*
 * Gzip-compresses one file into another, copying the source through buffered streams into a
 * GZIPOutputStream and logging the time taken and the compressed size as a percentage of the
 * original. The String overloads only build File objects, one naming the target by appending ".gz"
 * to the source path. streamBufsize and compressBufSize set the buffer sizes and can be changed
 * through their setters before a call.
 */
package brivovio.commons.util.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.UnhandledException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Compress your file into Gzip format.
 *
 */
public class GzipHelper {

	protected Log logger = LogFactory.getLog(getClass());

	/**
	 * Buffer for streams after compression.
	 */
	private int streamBufsize = 32768;

	/**
	 * Buffer for GZIPOutputStream.
	 */
	private int compressBufSize = 4096;


	/**
	 * Creates Gzip version of the given original file path.
	 * It simply call {@link #gzipFile(File, File)}.
	 */
	public File gzipFile(String origFile, String gzipFile) {
		return gzipFile(new File(origFile), new File(gzipFile));
	}

	/**
	 * Creates Gzip version of the given original file path
	 * with a ".gz" suffixed to the file path.
	 * @param file
	 * @return a new file built by suffixing the given <code>file</code> with ".gz".
	 */
	public File gzipFile(String file) {
		return gzipFile(new File(file), new File(file + ".gz"));
	}


	/**
	 * Creates Gzip version of the given file .
	 * @param orig the original file
	 * @param gzip
	 * @return the created gzip file
	 */
	public File gzipFile(File orig, File gzip) {

		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(new FileInputStream(orig), streamBufsize);
			// The gzip stream sits under the buffer so bytes reach the deflater in chunks;
			// FileOutputStream replaces any existing target file.
			out = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(gzip), compressBufSize), streamBufsize);

			int c;
			logger.info("start writing file="+gzip.getAbsolutePath());

			long t0 = System.currentTimeMillis();
			// The copy goes one byte at a time; the buffers on both sides keep this from touching
			// the file or the deflater per byte.
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			// Closing out writes the gzip trailer, so gzip.length() below sees the complete file;
			// the closeQuietly calls in finally matter only when an exception skipped these
			// closes.
			out.close();
			t0 = System.currentTimeMillis() - t0;

			logger.info("file=" + gzip.getName() + " " + t0 + " " + divideWithResultAsPercentage(gzip.length(),orig.length())+"%");

			return gzip;
		} catch (Exception e) {
			// Any failure, checked or not, is rethrown unchecked, wrapped in UnhandledException.
			throw new UnhandledException(e);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * @return arg0/arg1*100 such that its precision is only by 1 decimal place.
	 * For example, <code>divideWithResultAsPercentage(3,4) = 75.0f</code>.
	 */
	public float divideWithResultAsPercentage(long numerator,long denominator) {
		// Multiplying by 1000, truncating with intValue and then dividing by 10 keeps one decimal
		// place, e.g. 1/3 gives 333.33, then 333, then 33.3.
		int result = new BigDecimal((float)numerator/denominator*1000).intValue();
		return (float)result/10;
	}

	public int getStreamBufsize() {
		return streamBufsize;
	}

	public void setStreamBufsize(int streamBufsize) {
		this.streamBufsize = streamBufsize;
	}

	public int getCompressBufSize() {
		return compressBufSize;
	}

	public void setCompressBufSize(int compressBufSize) {
		this.compressBufSize = compressBufSize;
	}

}
