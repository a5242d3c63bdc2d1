package brivovio.commons.util;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Work with dates!
 *
 */

public class DateParser implements InitializingBean {

    protected Log logger = LogFactory.getLog( this.getClass() );

    /**
     * Patterns used by parseStringToDate(), which can be specified in
     * properties
     * <p/>
     * <pre>
     *          property name="patterns">
     *            list>
     *              value>MM/dd/yyyy/value>
     *              value>MM/dd/yy/value>
     *            /list>
     *          /property>
     * </pre>
     * <p/>
     */

    private List<String> patterns;

    // always have some default
    private String[] formats = new String[]{"MM/dd/yy", "MM/dd/yyyy"};


    public Date parseStringToDate(String sDate) throws ParseException {
        // Patterns are tried in order and the first that parses wins. No match throws
        // ParseException, and a null string is rejected with IllegalArgumentException.
        return DateUtils.parseDate( sDate, formats );
    }

    // use configured patterns if any, otherwise keep the defaults
    public void afterPropertiesSet() throws Exception {
        logger.debug( "afterPropertiesSet()" );
        // A null or empty list keeps the two built-in patterns.
        if( patterns == null || patterns.size() <= 0 ) {
            logger.info( "using default date patterns" );
        }
        else {
            // The list is copied into an array, so later changes to the list do not affect
            // parsing.
            formats = patterns.toArray( new String[patterns.size()] );
            logger.info( "initializing with patterns from properties" );
        }
        if( logger.isDebugEnabled() )
            logger.debug( "date patterns=" + StringUtility
                .getArrayContents( formats ) );
    }

    /**
     * bean injection
     *
     * @param patterns
     */
    public void setPatterns(List<String> patterns) {
        this.patterns = patterns;
    }

    /**
     * @return the configured patterns
     */
    public List<String> getPatterns() {
        return patterns;
    }
}
