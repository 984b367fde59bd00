/*
 * Computes an age in years, months and days from a birth date string, parsed by MyDateFormatter,
 * up to the current system time. Months and days are borrowed from the next larger unit when the
 * current month or day is before the birth one. Example: born 20 March 2000, evaluated on 10
 * January 2024, gives 23 years, 9 months, 21 days.
 */
package com.obvetix.catchme.catchme_common.my_af_data.personaldata;

import com.obvetix.catchme.catchme_common.my_af_data.MyDateFormatter;

import java.util.Calendar;
import java.util.Date;

public class AgeCalculator {
    public static Age calculateAge(String birthDate) {
        Date date = MyDateFormatter.convertToDate(birthDate);

        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(date.getTime());

        long nowInMillis = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowInMillis);

        int year = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Adding one to both zero-based months cancels out; the raw difference can be negative.
        // Example: January minus March is -2.
        int month = (now.get(Calendar.MONTH) + 1) - (dob.get(Calendar.MONTH) + 1);
        int day = 0;
        if (month < 0) {
            // Borrows a year: with March birth and January now this gives (12 - 3) + 1 = 10 months
            // and year 23, then one less month because day 10 is before day 20.
            month = (12 - (dob.get(Calendar.MONTH) + 1)) + (now.get(Calendar.MONTH) + 1);
            year--;
            if (now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                month--;
            }
        } else if (month == 0 && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            month = 11;
            year--;
        } else if (month > 0 && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            month--;
        }
        if (now.get(Calendar.DAY_OF_MONTH) > dob.get(Calendar.DAY_OF_MONTH)) {
            day = now.get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH);
        } else if (now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            // Day borrow counts the days left in the previous month after the birth day plus
            // today's day: December has 31, so 31 - 20 + 10 = 21.
            int today = now.get(Calendar.DAY_OF_MONTH);
            now.add(Calendar.MONTH, -1);
            day = (now.getActualMaximum(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH)) + today;
        } else if (month == 12) {
            year++;
            month = 0;
        }
        Age age = new Age(day, month, year);

        return age;
    }
}
