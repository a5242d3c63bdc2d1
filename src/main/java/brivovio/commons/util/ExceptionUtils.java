package brivovio.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;

import org.springframework.util.ReflectionUtils;

/**
 * Helpers for exceptions.
 *
 */

public class ExceptionUtils {

    /**
     * Unwraps nested exceptions until the innermost cause is reached.
     *
     * @param exc
     * @return
     */
    public static Throwable coreException(Throwable exc) {
        // Follows RemoteException detail, invocation targets, undeclared throwables and any
        // getRootCause() method until none yields a cause. A null argument fails with
        // NullPointerException.
        Throwable detail = null;
        while( true ) {
            if( exc instanceof RemoteException )
                detail = ((RemoteException) exc).detail;

            else if( exc instanceof InvocationTargetException )
                detail = ((InvocationTargetException) exc).getTargetException();

            else if( exc instanceof UndeclaredThrowableException )
                detail = ((UndeclaredThrowableException) exc).
                    getUndeclaredThrowable();

            else {
                Method m = ReflectionUtils
                    .findMethod( exc.getClass(), "getRootCause" );
                if( m != null ) {
                    detail = (Throwable) ReflectionUtils.invokeMethod( m, exc );
                }
            }

            if( detail == null )
                break;
            else {
                exc = detail;
                // Cleared so that a level with no known cause ends the loop instead of reusing the
                // previous one.
                detail = null;
            }
        }
        return exc;
    }


    /**
     * Returns the stack trace of a given Throwable convenient for debugging
     * exceptions.
     *
     * @param t
     * @return
     */
    public static String throwableToString(Throwable t) {
        // 4000 is only the starting capacity.
        ByteArrayOutputStream baos = new ByteArrayOutputStream( 4000 );
        // Autoflush applies on println, which printStackTrace uses, so the bytes are in baos
        // before toString.
        PrintWriter pw = new PrintWriter( baos, true );
        t.printStackTrace( pw );
        String s = baos.toString();
        pw.close();
        return s;
    }


    /**
     * Returns a simple error message that includes the name of the Exception.
     * This is useful to display error detail back to the client when the
     * client lacks access to the server log.
     *
     * @param e
     * @return
     */
    public static String buildSummarizedErrorMessage(Exception e) {
        if( null == e )
            return "Exception is null";

        String message = null;
        try {
            // Guards against getMessage overrides that throw. A null message yields "ClassName:
            // null".
            message = e.getClass().getName() + ": " + e.getMessage();
        }
        catch( Exception e2 ) {
            message = e2.getClass().getName() + ": " + e2
                .getMessage() + "-occurred during buildErrorMessage()";
        }
        return message.trim();
    }

    /**
     * Returns the root cause message for a given Exception using
     * commons-lang ExceptionUtils.
     *
     * @param e
     * @return
     */
    public static String getRootCauseMessage(Exception e) {
        if( null == e )
            return "Exception is null";
        return org.apache.commons.lang.exception.ExceptionUtils.getRootCauseMessage( e );
    }
}
