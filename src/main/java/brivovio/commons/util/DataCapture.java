package brivovio.commons.util;

/**
 * Stores string data, optionally keyed by an id that becomes part of the storage name.
 */
public interface DataCapture {

    /**
     * Saves the data, returning the id it was saved under.
     *
     * @param data
     * @return
     */
    public String save(String data);


    /**
     * Saves the data under the given id.
     *
     * @param id
     * @param data
     */
    public void save(String id, String data);
}
