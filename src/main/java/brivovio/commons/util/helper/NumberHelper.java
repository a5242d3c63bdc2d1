/*
 * Adds one to a BigInteger or a BigDecimal, treating null as zero so that null yields ONE; the
 * argument is immutable and a new value is returned.
 */
package brivovio.commons.util.helper;

import java.math.BigDecimal;
import java.math.BigInteger;

public class NumberHelper {
    
    
    public static BigInteger increment(BigInteger bInteger) {
        if(bInteger == null)
            return BigInteger.ONE;
        
        return bInteger.add(BigInteger.ONE);
    }
    
    public static BigDecimal increment(BigDecimal bDecimal) {
        if(bDecimal == null)
            return BigDecimal.ONE;
        
        return bDecimal.add(BigDecimal.ONE);
    }

}
