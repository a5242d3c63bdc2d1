/*
 * Stands in for DataCapture: writes nothing and returns an empty id.
 */
package brivovio.commons.util;

public class MockDataCaptureImpl implements DataCapture {

    public String save(String data) {
        return "";
    }

    public void save(String id, String data) {

    }
}
