/*
 * Reads an entire InputStream into a String with IOUtils, which decodes using the platform default
 * charset, and logs the length. The stream is closed in a finally block, so it is released whether
 * reading succeeds or throws.
 */
package brivovio.commons.util.helper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IoHelper
{
    private static Log logger = LogFactory.getLog(IoHelper.class); 
    
    public static String readStringFromStreamAndClose(InputStream is) throws IOException {
        String s = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("about to read stream");
            }
            s = IOUtils.toString(is);
            if (logger.isDebugEnabled()) {
                // At debug level the whole content is written to the log, not just its size.
                logger.debug(
                    new StringBuilder("read string=")
                        .append(s)
                        .toString()
                );
            }
            logger.info(
                new StringBuilder("Completed reading stream size=")
                    .append((s == null) ? "null" : Integer.valueOf(s.length()))
                    .toString()              
            );
        } finally {
            // closeQuietly ignores errors raised on close and also accepts a null stream.
            IOUtils.closeQuietly(is);
        }
        return s;
    }
}
