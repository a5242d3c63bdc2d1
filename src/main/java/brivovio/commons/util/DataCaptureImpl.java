/*
 * Writes strings to files, one file per save. A file's path is directory, name, optional id and
 * extension joined with no separator, so afterPropertiesSet must run after the setters to give the
 * directory its trailing slash. save(data) picks the id (random or none) and passes it to save(id,
 * data). That method builds the file through createFile and writes the bytes; any exception is
 * logged as a warning and does not reach the caller.
 */
package brivovio.commons.util;

import java.io.File;
import java.util.Random;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.FileCopyUtils;

public class DataCaptureImpl
    implements InitializingBean, BeanNameAware, DataCapture {

    private static String SLASH = "/";

    private Log logger = LogFactory.getLog( this.getClass() );

    // data directory
    private String directory;

    // filename
    private String name;

    // file extension
    private String extension;

    /**
     * When true, save(data) draws a random numeric id; when false the id is null, so every such
     * save writes to the same file.
     */
    private boolean generateId;

    // bean name used in log messages
    private String beanName;

    /**
     * With directory "/tmp/", name "out", extension ".txt" and id "42" the path is /tmp/out42.txt;
     * a null id gives /tmp/out.txt.
     */
    protected File createFile(String id) throws Exception {
        File f = null;
        if( id != null )
            f = new File( getDirectory() + getName() + id + getExtension() );
        else
            f = new File( getDirectory() + getName() + getExtension() );
        if( logger.isDebugEnabled() )
            logger.debug( beanName + " created file=" + f.getPath() );
        return f;
    }

    public String save(String data) {
        String id = null;
        if( generateId ) {
            // The bound Integer.MAX_VALUE - 1 yields ids from 0 to 2147483645; nothing checks for
            // an existing file, so a repeated id reuses its path.
            id = String.valueOf( new Random().nextInt( Integer.MAX_VALUE - 1 ) );
            if( logger.isDebugEnabled() )
                logger.debug( beanName + " generated id=" + id );
        }
        save( id, data );
        // Returns null when generateId is false; a failed write is not reported here either.
        return id;
    }

    public void save(String id, String data) {
        if( logger.isDebugEnabled() )
            logger.debug( beanName + " capturing id=" + id );
        try {
            // there is no point in letting any IOExceptions here
            // bubble up to effect the caller
            FileCopyUtils.copy( data.getBytes(), createFile( id ) );
            if( logger.isDebugEnabled() )
                logger.debug( beanName + " data captured" );
        }
        catch( Exception e ) {
            logger.warn( beanName + " unable to capture data id=" + id + " " +
                         this, e );
        }
    }

    public void afterPropertiesSet() {
        if( logger.isDebugEnabled() )
            logger.debug( "afterPropertiesSet()" );

        // A null directory stays null, and one already ending in "/" is left alone, so calling
        // this twice adds no second slash.
        if( directory != null && !directory.endsWith( SLASH ) ) {
            if( logger.isDebugEnabled() )
                logger.debug( beanName + " appending trailing slash for directory" );
            directory += SLASH;
        }

        logger.info( "initialized as " + this );
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGenerateId(boolean generateId) {
        this.generateId = generateId;
    }

    public boolean isGenerateId() {
        return generateId;
    }

    public String toString() {
        return (new ToStringBuilder( this )
            .append( "beanName", beanName )
            .append( "directory", directory )
            .append( "name", name )
            .append( "extension", extension )
            .append( "generateId", generateId )
            .toString()
            );
    }
}
