/*
 * Locates a classpath resource by trying, in order, the given class's class loader, the class
 * itself, and the current thread's context class loader. It returns the first non-null stream, or
 * null after logging a warning. The array overload tries candidate names until one resolves. Two
 * convenience methods consume the found stream: one reads it fully into a String through IoHelper,
 * which closes it, and the other loads it into a Properties object and closes the stream in a
 * finally block.
 */
package brivovio.commons.util.helper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClassLoaderResourceStreamHelper
{
    private static Log logger = LogFactory.getLog(ClassLoaderResourceStreamHelper.class); 
    
    /**
     * The loop condition stops as soon as a stream is found, so only the first name that resolves
     * is used and later names are never looked up; an empty array returns null.
     */
    public static InputStream getResourceAsStream(Class klass, String [] resourceNames)
    {
        InputStream is = null;        
        for (int i=0; (i < resourceNames.length) && (is == null); i++) {
            is = getResourceAsStream(klass, resourceNames[i]);
        }
        return is;
    }
    
    public static InputStream getResourceAsStream(Class klass, String resourceName)
    {
        // A class loader treats the name as an absolute path without a leading slash, so this
        // lookup and the Class-based one below can resolve the same name to different resources.
        InputStream is = klass.getClassLoader().getResourceAsStream(resourceName);
        // try first with the class's own class loader
        if (is != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    new StringBuilder("Got stream with ").append("getClass().getClassLoader()")
                        .append(" for resource=").append(resourceName).toString()
                );
            }
            return is;
        }
                
        is = klass.getResourceAsStream(resourceName);
        // try next with the class itself
        if (is != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    new StringBuilder("Got stream from ").append("getClass()")
                        .append(" for resource=").append(resourceName).toString()
                );
            }
            return is;
        }
        
        // try next with thread's class loader
        is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
        if (is != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    new StringBuilder("Got stream from ").append("currentThread().getContextClassLoader()")
                        .append(" for resource=").append(resourceName).toString()
                );
            }
            return is;
        }
        
        // The warning is logged on each miss, and null is returned to the caller.
        logger.warn(
            new StringBuilder("Resource not found=").append(resourceName).toString()
        );
        
        // no luck, but will let calling code determine if this is serious or not
        return is;
    }
    
    /**
     * The stream is closed by IoHelper whether or not reading succeeds.
     */
    public static String getResourceContent(Class klass, String resourceName) throws IOException {
        return IoHelper.readStringFromStreamAndClose(getResourceAsStream(klass, resourceName));
    }
    public static Properties getResourceContentAsProperties(Class klass, String resourceName) throws IOException
    {
        InputStream stream = null;
        Properties p = null;
        try {            
            stream = getResourceAsStream(klass, resourceName);
            p = new Properties();
            // When no resource was found, stream is null, and Properties.load rejects a null
            // stream with a NullPointerException before anything is returned.
            p.load(stream);
        } finally {
            IOUtils.closeQuietly(stream);
        }        
        return p;
    }
}
