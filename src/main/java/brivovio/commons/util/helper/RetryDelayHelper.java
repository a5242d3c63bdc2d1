/*
 * Computes how long to wait before the next retry and the resulting point in time. calcRetryDelay
 * returns delayInterval unchanged when fixedDelay is set. Otherwise calculateDelay doubles
 * delayInterval for each retry after the first, capped at maxDelay. calcNextRetryDate adds that
 * delay to the current clock. The three settings are mutable properties defaulting to five
 * minutes, not fixed, and twelve hours, and they are read on every call.
 */
package brivovio.commons.util.helper;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RetryDelayHelper
{
    /**
     * Named after the runtime class, so a subclass overriding calculateDelay logs under its own
     * name.
     */
    protected Log logger = LogFactory.getLog(getClass());
    
    private boolean fixedDelay = false;
    private long delayInterval = 300000L; // (five minutes)  
    private long maxDelay = 1000L * 60 * 60 * 12; // 12 hours
    
    
    public Date calcNextRetryDate(long numberOfRetries) {
        // The delay is added to the current wall-clock time in milliseconds.
        Date nextDate = new Date(System.currentTimeMillis() + calcRetryDelay(numberOfRetries));
        if (logger.isDebugEnabled()) {
            logger.debug(
                new StringBuilder("nextDate=").append(nextDate).toString()
            );
        }                   
        return nextDate;
    }
    
    public long calcRetryDelay(long numberOfRetries) {
        if (logger.isDebugEnabled()) {
            logger.debug(
                new StringBuilder("numberOfRetries=").append(numberOfRetries).toString()
            );
        }
        
        // In fixed mode maxDelay is not applied, so an interval larger than the cap is returned as
        // is.
        long delay = fixedDelay ? delayInterval : calculateDelay(numberOfRetries);
                
        if (logger.isDebugEnabled()) {
            logger.debug(
                new StringBuilder("delay=").append(delay).toString()
            );
        }            
        return delay;
    }
    
    /**
     * With the defaults, retries 0 or 1 give 300000 ms, retry 3 gives 2^2 times that or 1200000
     * ms, and retry 8 gives 38400000 ms. From retry 9 on, 256 times 300000 exceeds the 43200000 ms
     * cap, so the cap is returned.
     */
    protected long calculateDelay(long numberOfRetries)
    {
        
        long delay = delayInterval;
        /*
         * Exponential back off: delayInterval * 2^n, where n is the
         * retry count reduced by one and kept within 0..30.
         * The result is capped at maxDelay.
         */
        
        if (numberOfRetries < 1) {
            numberOfRetries = 0;        
        } else if (numberOfRetries > 30) {
            numberOfRetries = 30;
        } else { 
            // the first retry uses the plain delayInterval
            numberOfRetries = numberOfRetries-1;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(
                new StringBuilder("revised numberOfRetries=")
                    .append(numberOfRetries)
                    .toString()
            );
        }        

        // n is at most 30 here, so the shift always fits in a long.
        long twoToN = 1L << (int)numberOfRetries;
        if (logger.isDebugEnabled()) {
            logger.debug(
                new StringBuilder("twoToN=")
                    .append(twoToN)
                    .toString()
            );
        }
        // When the multiplier alone already reaches maxDelay, the product is skipped and the cap
        // is returned directly; otherwise the product is computed and then capped.
        if (twoToN < maxDelay) {
            delay = delayInterval * twoToN;              
            if (delay > maxDelay) {
                 delay = maxDelay;
                 if (logger.isDebugEnabled()) {
                    logger.debug(
                        new StringBuilder("proposed delay=")
                            .append(delay)
                            .append(" exceeds maxDelay=")
                            .append(maxDelay)
                            .toString()
                    );
                }
            }
        } else {
            delay = maxDelay;
            if (logger.isDebugEnabled()) {
                logger.debug(
                    new StringBuilder("proposed delay exceeds maxDelay=")
                        .append(maxDelay)
                        .toString()
                );
            }            
        }
        return delay;    
    }
    
    public boolean isFixedDelay()
    {
        return fixedDelay;
    }
    public void setFixedDelay(boolean fixedDelay)
    {
        this.fixedDelay = fixedDelay;
    }
    public long getDelayInterval() {
        return delayInterval;
    }

    public void setDelayInterval(long delayInterval) {
        this.delayInterval = delayInterval;
    }

    public long getMaxDelay() {
        return maxDelay;
    }

    public void setMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
    }
}
