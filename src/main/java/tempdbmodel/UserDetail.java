/*
 * Keeps two user ids as strings in one Sugar ORM record; the empty constructor is there for the
 * library to rebuild records.
 */
package tempdbmodel;

import com.orm.SugarRecord;

/**
 * The signed-in user: the backend's user id and the sign-in service's id.
 */
public class UserDetail extends SugarRecord {
    public String uid;
    public String social_id;

    public UserDetail() {
    }

    public UserDetail(String uid, String social_id) {
        this.uid = uid;
        this.social_id = social_id;
    }
}
