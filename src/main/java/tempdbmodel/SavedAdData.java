/*
 * Keeps five strings of ad settings, terms and a link as one Sugar ORM record, all stored as text;
 * the empty constructor lets the library rebuild records when it reads them.
 */
package tempdbmodel;

import com.orm.SugarRecord;

/**
 * The ad settings last fetched from the server (one row).
 */
public class SavedAdData extends SugarRecord {
    public String id;
    public String recycle_ad;
    public String reward_ad;
    public String terms_and_condition;
    public String artUrl;

    public SavedAdData() {
    }

    public SavedAdData(String id, String recycle_ad, String reward_ad, String terms_and_condition, String artUrl) {
        this.id = id;
        this.recycle_ad = recycle_ad;
        this.reward_ad = reward_ad;
        this.terms_and_condition = terms_and_condition;
        this.artUrl = artUrl;
    }
}
