/*
 * Keeps the user's gender for ad targeting as one shared instance. The constructor restores a
 * gender saved in the private person_data preferences, setAdTargeting refreshes it from the
 * signed-in Plus profile, and getAdmobGender turns it into an AdRequest gender constant.
 */
package by.briretor.balda.ad;

import android.content.Context;
import android.content.SharedPreferences;

import by.briretor.balda.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class PersonData {
    
    private static final String KEY_GENDER = "gender";
    private static final String PERSON_DATA_PREF = "person_data";
    
    /**
     * Stored by constant name, which the constructor parses back with valueOf.
     */
    private static enum Gender { MALE, FEMALE }
    
    private static PersonData instance;
    
    private static final String TAG = PersonData.class.getSimpleName();
    
    /**
     * Null means unknown.
     */
    private Gender mGender;
    
    private SharedPreferences prefs;
    
    private PersonData(Context ctx) {
        prefs = ctx.getSharedPreferences(PERSON_DATA_PREF, Context.MODE_PRIVATE);
        // A missing key leaves mGender null.
        if (prefs.contains(KEY_GENDER)) {
            String genderString = prefs.getString(KEY_GENDER, null);
            if (genderString != null) {
                try {
                    // valueOf throws for a name that is not MALE or FEMALE; the catch then deletes
                    // the bad entry so later starts do not hit it again.
                    mGender = Gender.valueOf(genderString);
                    Log.d(TAG, "have saved gender: " + mGender);
                } catch (Exception ex) {
                    Log.e(TAG, "can't parse gender", ex);
                    final SharedPreferences.Editor ed = prefs.edit();
                    ed.remove(KEY_GENDER);
                    // commit writes synchronously before the constructor returns.
                    ed.commit();
                }
            }
        }
    }
    
    /**
     * Synchronized so concurrent first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized PersonData getInstance(Context ctx) {
        if (instance == null) {
            instance = new PersonData(ctx);
        }
        return instance;
    }
    
    public boolean hasKnownGender() {
        return mGender != null;
    }
    
    /**
     * Returns values equal to AdRequest#GENDER_MALE or
     * AdRequest#GENDER_FEMALE or zero.
     */
    public int getAdmobGender() {
        int admobGender = 0;
        if (mGender != null) {
            switch (mGender) {
                case MALE:
                    admobGender = AdRequest.GENDER_MALE;
                    break;
                case FEMALE:
                    admobGender = AdRequest.GENDER_FEMALE;
                    break;
            }
        }
        return admobGender;
    }
    
    private void saveGender() {
        // Skipping null means nothing here ever removes a saved gender.
        if (mGender != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            // toString gives the constant name, matching what valueOf expects.
            ed.putString(KEY_GENDER, mGender.toString());
            ed.commit();
        }
    }
    
    /**
     * Refreshes the gender from the signed-in Plus profile. A known gender is saved. An unknown
     * gender, a missing profile or a null client clears the value in memory only, so the saved
     * value returns on the next process start.
     */
    public void setAdTargeting(GoogleApiClient client) {
        if (client != null) {
            Person me = Plus.PeopleApi.getCurrentPerson(client);
            // A missing profile is treated as OTHER and falls to the default case.
            int gender = me != null ? me.getGender() : Person.Gender.OTHER;
            switch (gender) {
            case Person.Gender.MALE: // boy
                mGender = Gender.MALE;
                saveGender();
                Log.d(TAG, "my gender: boy");
                break;
            case Person.Gender.FEMALE:// girl
                mGender = Gender.FEMALE;
                saveGender();
                Log.d(TAG, "my gender: girl");
                break;
            // Any gender code other than MALE or FEMALE lands here.
            default:
                mGender = null;
                Log.d(TAG, "my gender: unknown");
                break;
            }
        } else {
            mGender = null;
            Log.e(TAG, "logged but api client is null");
        }
    }
    
}
