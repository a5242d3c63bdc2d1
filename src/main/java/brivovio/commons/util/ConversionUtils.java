package brivovio.commons.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Convenience methods for converting between various datatypes.
 *
 */
public class ConversionUtils {

    private static Log logger = LogFactory.getLog( ConversionUtils.class );

    // common DateFormat
    public static final FastDateFormat DefaultDateTimeFormat =
        FastDateFormat.getInstance( "yyyyMMddHHmmssSSS" );

    /**
     * Return an HashMap typed version of the Map that was passed in. If Map is
     * HashMap then it is returned, otherwise it is copied into a new HashMap.
     */
    public static HashMap asHashMap(Map m) {
        // An existing HashMap is returned as the same instance, so changes to the result affect
        // the caller's map. A null map fails in the HashMap copy constructor.
        return m instanceof HashMap ? (HashMap) m : new HashMap( m );
    }

    /**
     * Returns int value of given s Value or the default value if protecting
     * itself from NumberFormatException s is String value to convert to int.
     * defaultValue is value to use if s cant be converted e.g. a null instance
     * returns defaultValue
     *
     * @param s
     * @return
     */
    public static int toInt(Object s, int defaultValue) {
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. Null, "4.0", or a value beyond
            // the int range all return defaultValue.
            return Integer.parseInt( s.toString().trim() );
        }
        catch( Exception e ) {
            // Every fallback is logged at warn level, including the null case.
            logger.warn( "Using default due to " + e.getClass().getName() +
                         " on value=" + s );
            return defaultValue;
        }
    }

    /**
     * Returns int value of given s otherwise zero
     *
     * @param s
     * @return
     */
    public static int toInt(Object s) {
        return toInt( s, 0 );
    }

    public static String getDateTimeInDefaultFormat() {
        return getDateTimeInDefaultFormat( new Date() );
    }


    public static String getDateTimeInDefaultFormat(Date date) {
        // Null is rejected rather than formatting the current time.
        if (date == null)
            throw new IllegalArgumentException("date argument was null");

		// return 16 characters (includes the first two millisecond digits)
        return DefaultDateTimeFormat.format( date ).substring( 0, 16 );
    }

    /**
     * Replaces <, >, & and the double quote. For example, a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;.
     */
    public static String substituteCharEntities(String html) {
        if (html == null)
            throw new IllegalArgumentException("html argument was null");

        // The initial capacity is only the input length. The buffer grows as entities lengthen the
        // text.
        StringBuffer sb = new StringBuffer( html.length() );
        int n = html.length();

        for( int i = 0; i < n; i++ ) {
            char ch = html.charAt( i );
            switch (ch) {
                case '<':
                    sb.append( "&lt;" );
                    break;
                case '>':
                    sb.append( "&gt;" );
                    break;
                case '&':
                    sb.append( "&amp;" );
                    break;
                case '"':
                    sb.append( "&quot;" );
                    break;
                default:
                    sb.append( ch );
                    break;
            }
        }

        return sb.toString();
    }
}
