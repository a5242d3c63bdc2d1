/*
 * Supplies six shared Comparators for java.io.File: by pathname, by length and by last-modified
 * time, each ascending and descending. Each implementation casts both arguments to File, so any
 * other element type fails with ClassCastException. The descending variants swap the operands
 * instead of negating the result, and the long-valued ones reduce the difference to -1, 0 or 1
 * through the shared base class.
 */
package brivovio.commons.util;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class returns Comparator objects to compare files using different sort
 * criteria. An alternative implemention would be to create static methods such
 * as <code>getFileNameComparator()</code>,
 * <code>getFileSizeComparator()</code> etc. Comparators with direction can be
 * requested (e.g. <code>getFileNameComparator(false)</code> for Descending
 * order).
 * <p/>
 * An attempt was also made to made it easier to write Comparators (providing
 * the abstract base class) for different comparison criteria.
 * <p/>
 *
 */
public class FileComparatorFactory {

    protected static Log logger =
        LogFactory.getLog( FileComparatorFactory.class );

    /**
     * Private, so the class is reached only through its static fields.
     */
    private FileComparatorFactory() {
        
    }

    public final static Comparator FileNameComparator =
        new FileNameComparatorImpl( false );

    public final static Comparator FileNameComparatorDesc =
        new FileNameComparatorImpl( true );

    public final static Comparator FileSizeComparator =
        new FileSizeComparatorImpl( false );

    public final static Comparator FileSizeComparatorDesc =
        new FileSizeComparatorImpl( true );

    public final static Comparator FileModifyDateComparator =
        new FileModifyDateComparatorImpl( false );

    public final static Comparator FileModifyDateComparatorDesc =
        new FileModifyDateComparatorImpl( true );

    private static abstract class AbstractFileComparator implements Comparator {

        /**
         * Fixed per instance; the no-arg constructors leave it false, meaning ascending.
         */
        protected boolean descending = false;

        public AbstractFileComparator() {
        }

        protected AbstractFileComparator(boolean descending) {
            this.descending = descending;
        }

        /**
         * Reduces a long difference to its sign; casting it straight to int would truncate, e.g. a
         * size difference of 4294967296 bytes would become 0 and the files would compare as equal.
         */
        protected int longToIntCompareValue(long l) {
            return l < 0 ? -1 : l > 0 ? 1 : 0;
        }
    }

    private static class FileNameComparatorImpl
        extends AbstractFileComparator implements Serializable {

        public FileNameComparatorImpl() {
        }

        protected FileNameComparatorImpl(boolean descending) {
            super( descending );
        }

        public int compare(Object o1, Object o2) {
            File f1 = (File) o1;
            File f2 = (File) o2;
            // File.compareTo orders by the whole abstract pathname, not by the last name part
            // alone, and its case sensitivity follows the platform.
            return !descending ?
                   f1.compareTo( f2 ) :
                   f2.compareTo( f1 );
        }
    }

    private static class FileSizeComparatorImpl
        extends AbstractFileComparator implements Serializable {

        public FileSizeComparatorImpl() {
        }

        protected FileSizeComparatorImpl(boolean descending) {
            super( descending );
        }

        public int compare(Object o1, Object o2) {
            File f1 = (File) o1;
            File f2 = (File) o2;
            // Descending computes f2 - f1: a 10-byte and a 30-byte file give -20 ascending and 20
            // descending, returned as -1 and 1.
            long val = !descending ? f1.length() - f2.length() :
                       f2.length() - f1.length();
            return longToIntCompareValue( val );
        }
    }

    private static class FileModifyDateComparatorImpl
        extends AbstractFileComparator implements Serializable {

        public FileModifyDateComparatorImpl() {
        }

        protected FileModifyDateComparatorImpl(boolean descending) {
            super( descending );
        }

        public int compare(Object o1, Object o2) {
            File f1 = (File) o1;
            File f2 = (File) o2;
            // File.lastModified returns 0 for a missing file, so missing files sort as oldest in
            // ascending order.
            long val = !descending ? f1.lastModified() - f2.lastModified() :
                       f2.lastModified() - f1.lastModified();
            return longToIntCompareValue( val );
        }
    }
}
