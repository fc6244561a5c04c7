/*
 * Stand-in for Google Play services' Person: a profile, of which only the gender is kept.
 */
package com.google.android.gms.plus.model.people;

public class Person {

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() {
        }
    }

    private final int mGender;

    public Person(int gender) {
        mGender = gender;
    }

    public int getGender() {
        return mGender;
    }
}
