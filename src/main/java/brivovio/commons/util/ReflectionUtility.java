package brivovio.commons.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ReflectionUtils;

/**
 * Provides property getters and setters using reflection.
 * <p/>
 *
 */
public class ReflectionUtility {

    private static Log logger = LogFactory.getLog( ReflectionUtility.class );

    /**
     * Must be set before property access, because buildReflMetaData reads its class.
     */
    private Object o;

    public ReflectionUtility() {
    }

    public ReflectionUtility(Object o) {
        this.o = o;
    }

    public void setObject(Object o) {
        this.o = o;
    }

    public Object getObject() {
        return o;
    }


    public Object getProperty(String property)
        throws SecurityException, NoSuchMethodException {
        // The property name is the part after the get or is prefix, with case as written. For
        // example, getName matches "Name" but not "name".
        ReflMetaData meta = buildReflMetaData( property );
        if( meta == null )
            throw new IllegalArgumentException(
                "property \"" + property + "\" not found" );
        // Checked reflection exceptions come back as runtime exceptions from Spring's
        // ReflectionUtils.
        return ReflectionUtils.invokeMethod( meta.getterMeth, o, new Object[0] );
    }


    public void setProperty(String property, String value)
        throws NoSuchMethodException {
        logger.info( "property=" + property );
        logger.info( "value=" + value );
        if( value == null )
            logger.info( "value is null" );
        ReflMetaData meta = buildReflMetaData( property );
        if( meta == null )
            throw new IllegalArgumentException(
                "property \"" + property + "\" not found" );
        if( logger.isDebugEnabled() )
            logger.debug(
                "propertyType=" + meta.propertyType.getName() );
        // Only boolean and int setters get a converted value. Others receive the String, so a
        // setter taking any other non-String type fails at invoke.
        Object newVal = value;
        // patch stuff for things like boolean/int
        if( "boolean".equals( meta.propertyType.getName() ) )
            newVal = getBoolean( value );
        else if( "int".equals( meta.propertyType.getName() ) )
            newVal = getInteger( value );
        if( logger.isDebugEnabled() )
            logger.debug( "type=" + (
                newVal == null ?
                "null" :
                newVal.getClass() ) );
        ReflectionUtils.invokeMethod( meta.setterMeth, this.o,
                                      new Object[]{newVal} );
    }

    /**
     * Returns null when no public getter matches. A getter without a public setter of the same
     * type throws NoSuchMethodException.
     */
    protected ReflMetaData buildReflMetaData(String property)
        throws SecurityException, NoSuchMethodException {

        // Public methods include inherited ones. The array order is unspecified, so when both getX
        // and isX exist, either may be chosen.
        Method[] meths = o.getClass().getMethods();
        ReflMetaData meta = null;

        for( int i = 0;
            i < meths.length &&
                (meta == null);
            i++ ) {

            // ignore this
            if( "getClass".equals( meths[i].getName() ) )
                continue;

            //  look for get[PROPERTY] or is[PROPERTY]
            int idx = meths[i].getName().startsWith( "get" ) ? 3 :
                      meths[i].getName().startsWith( "is" ) ? 2 :
                      -1;

            // The loop condition stops at the first match.
            if( idx > 0 &&
                property.equals( meths[i].getName().substring( idx ) ) ) {
                meta = new ReflMetaData();
                meta.className = o.getClass().getName();
                meta.primitive = meths[i].getReturnType().isPrimitive();
                meta.propertyName = meths[i].getName().substring( idx );
                meta.propertyType = meths[i].getReturnType();

                // The setter must take exactly the getter's return type. For example, getCount
                // returning int needs setCount(int).
                Method setter = o.getClass()
                    .getMethod( "set" + meta.propertyName,
                                new Class[]{meta.propertyType} );
                meta.setterMeth = setter;
                meta.getterMeth = meths[i];
            }

        } // prop loop

        logger.info( meta );

        return meta;
    }

    /**
     * Wraps the given string in an Integer.
     *
     * @param s
     * @return
     * @throws NumberFormatException
     */
    public Integer getInteger(String s)
        throws NumberFormatException {
        logger.info( "wrapping in Integer" );
        // A null or non-numeric string throws NumberFormatException, which is passed to the
        // caller.
        return new Integer( s );
    }

    /**
     * Wraps the given string in a Boolean.
     *
     * @param s
     * @return
     */
    public Boolean getBoolean(String s) {
        // Only "true", ignoring case, gives true. "yes", "1" and null all give false.
        return new Boolean( s );
    }


    /**
     * Checks if the specified method name is defined as a method name in the
     * class of the specified object using reflection. If the object is null
     * or methodName is null false is returned.
     *
     * @param o
     * @param methodName
     * @return true if specified method found.
     */

    public static boolean isMethodNameDefined(Object o, String methodName) {
        if( (o == null)
            || (methodName == null) ) {
            return false;
        }

        // This matches by name only, over methods of any visibility in the class and its
        // superclasses, ignoring parameter types.
        Method[] methods = ReflectionUtils.getAllDeclaredMethods( o.getClass() );
        if( (methods == null) || (methods.length == 0) ) {
            return false;
        }

        boolean found = false;
        for( int i = 0;
            (!found) &&
                (i < methods.length);
            i++ ) {

            if( methods[i].getName().equals( methodName ) ) {
                found = true;
            }
        }
        return found;
    }


    /**
     * Get the declared method names for the specified Class.
     *
     * @param klass is the Class to find methods for.
     * @return a List of all the declared method names for the specified Class.
     */

    public static List<String> getDeclaredMethodNames(Class klass) {
        Method[] methods = ReflectionUtils.getAllDeclaredMethods( klass );

        if( (methods == null) || (methods.length == 0) ) {
            return new ArrayList<String>( 0 );
        }

        // Overloaded and overridden methods add the same name more than once.
        List<String> names = new ArrayList<String>( methods.length );
        for( int i = 0; i < methods.length; i++ ) {
            names.add( methods[i].getName() );
        }

        return names;
    }


    /**
     * Manage the meta data associated with a property defined in a POJO.
     *
     */
    protected static class ReflMetaData {

        String className;

        String propertyName;

        boolean primitive;

        Class propertyType;

        Method setterMeth;

        Method getterMeth;

        /**
         * propertyType and setterMeth are always set together in buildReflMetaData, so they are
         * non-null here.
         */
        public String toString() {
            return (new ToStringBuilder( this )
                .append( "className", className )
                .append( "propertyName", propertyName )
                .append( "primitive", primitive )
                .append( "propertyType", propertyType.getName() )
                .append( "setterMeth", setterMeth.getName() )
                .toString()
                );
        }
    }
}
