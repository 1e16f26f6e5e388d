/*
 * Keeps an app name and an integer code as one Sugar ORM record; the empty constructor lets the
 * library build the records it reads.
 */
package tempdbmodel;

import com.orm.SugarRecord;

/**
 * The app's name and the ad network code it should use (one row).
 */
public class AppAdData extends SugarRecord {
    public String appName;
    public int code;

    public AppAdData() {
    }

    public AppAdData(String appName, int code) {
        this.appName = appName;
        this.code = code;
    }
}
