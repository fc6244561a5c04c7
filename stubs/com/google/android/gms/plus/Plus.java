/*
 * Stand-in for Google Play services' Plus: the profile API; the current person is the local
 * player, who has not given a gender.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final String API = "plus";
    public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";

    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class People {
        /** The local player's profile. */
        Person currentPerson = new Person(Person.Gender.OTHER);

        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.hasConnectedApi(API)) {
                throw new IllegalStateException("GoogleApiClient is not connected to the Plus API");
            }
            return currentPerson;
        }
    }
}
