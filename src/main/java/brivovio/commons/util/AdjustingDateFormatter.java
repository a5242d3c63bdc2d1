package brivovio.commons.util;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Similar to {@link FastDateFormat} except the formatted date can be
 * adjusted by given days.
 * <p/>
 * The underlying format class used is FastDateFormat.
 *
 */
public class AdjustingDateFormatter {

    /**
     * A positive daysAdjustment normally moves the date forward; alwaysSubtractDays forces the
     * move backward.
     */
    private Log logger = LogFactory.getLog( getClass() );

    // total millis in a day
    private static final long millisInDay = 86400000;

    private int daysAdjustment = 0;

    private String format;

    // truncate formatted date to length
    private int maxFormatLength = -1;

    /**
     * When true, the sign of daysAdjustment is ignored and the adjustment is never added, only
     * subtracted.
     */
    private boolean alwaysSubtractDays = false;

    /**
     * Format current date throws exception if format was not intialized
     *
     * @return
     */
    public String format() {
        return format( System.currentTimeMillis() );
    }

    /**
     * Format given time throws exception if format was not initialized
     *
     * @param time use this time instead of current time
     * @return
     */
    public String format(long time) {
        if( logger.isDebugEnabled() ) {
            logger.debug( "time=" + time );
            logger.debug( "alwaysSubtractDays=" + alwaysSubtractDays );
        }

        long adjustment = getDaysAdjustment();
        // Example: daysAdjustment 3 with alwaysSubtractDays formats three days before the given
        // time. A negative value is used as it is, and zero leaves the time unchanged.
        if( isAlwaysSubtractDays() && adjustment > 0 ) {
            adjustment = -1 * adjustment;
        }

        if( logger.isDebugEnabled() )
            logger.debug( "daysAdjustment=" + getDaysAdjustment() );
        // The product is a long, so 2 days becomes 172800000 ms with no int overflow for large day
        // counts.
        adjustment = adjustment * millisInDay;
        if( logger.isDebugEnabled() )
            logger.debug( "millisAdjustment=" + adjustment );
        time = time + adjustment;
        if( logger.isDebugEnabled() )
            logger.debug( "adjusted time=" + time );
        // The pattern must be set before formatting. A null pattern makes getInstance fail.
        FastDateFormat fastFormat = FastDateFormat.getInstance( getFormat() );
        String s = fastFormat.format( time );
        // truncate to maxFormatLength, defaulting to the pattern length
        if( maxFormatLength <= 0 )
            maxFormatLength = format.length();
        // The default is written back into maxFormatLength, so the length of the pattern in use at
        // the first call is kept for every later call.
        s = StringUtility.getFirstXChars( s, maxFormatLength );
        return s;
    }

    /**
     * Set number of days to adjust current time
     *
     * @param daysAdjustment - the daysAdjustment to set
     */
    public void setDaysAdjustment(int daysAdjustment) {
        this.daysAdjustment = daysAdjustment;
    }

    /**
     * Get daysAdjustment
     *
     * @return the daysAdjustment
     */
    public int getDaysAdjustment() {
        return daysAdjustment;
    }

    /**
     * Set format
     *
     * @param format - the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * return underlying date format
     *
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * Set maxFormatLength
     *
     * @param maxFormatLength - the maxFormatLength to set
     */

    public void setMaxFormatLength(int maxFormatLength) {
        this.maxFormatLength = maxFormatLength;
    }

    /**
     * Get maxFormatLength
     *
     * @return the maxFormatLength
     */
    public int getMaxFormatLength() {
        return maxFormatLength;
    }

    public void setAlwaysSubtractDays(boolean alwaysSubtractDays) {
        this.alwaysSubtractDays = alwaysSubtractDays;
    }

    public boolean isAlwaysSubtractDays() {
        return alwaysSubtractDays;
    }
}
