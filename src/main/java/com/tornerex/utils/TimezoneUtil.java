/*
 * Builds a fixed table, once when the class loads, that maps time zone display names to Android
 * string resource ids, and answers lookups with -1 for names not in it. The static block fills the
 * map before getZoneResId can run, and no shown code writes to it afterwards, so lookups only
 * read. Class initialization completes before any other thread can use the class, so concurrent
 * reads see the full table. Keys are matched by exact string equality, so a caller must pass the
 * very same display name that was stored.
 */
package com.tornerex.utils;

import androidx.annotation.NonNull;

import com.tornerex.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps time zone names to their string resource ids.
 */
public class TimezoneUtil {
    /**
     * The capacity of 249 makes HashMap size its table to 256 slots, with a resize threshold of
     * 256 × 0.75 = 192. The static block stores 150 entries, so the map never resizes while it is
     * filled.
     */
    private static final Map<String, Integer> zoneResIds = new HashMap<>(249);

    static {
        // Each entry pairs a key with a generated R.string constant. A new entry therefore needs a
        // matching string resource, or the build fails because the constant does not exist. Keys
        // are compared with String.equals, so "london" or "London " with a trailing space gets -1.
        zoneResIds.put("American Samoa", R.string.tz_name_american_samoa);
        zoneResIds.put("International Date Line West", R.string.tz_name_international_date_line_west);
        zoneResIds.put("Midway Island", R.string.tz_name_midway_island);
        zoneResIds.put("Hawaii", R.string.tz_name_hawaii);
        zoneResIds.put("Alaska", R.string.tz_name_alaska);
        // The key keeps the ampersand and parentheses, while the resource name spells "and" and
        // drops them. Resource names cannot be derived from keys by simple lower-casing.
        zoneResIds.put("Pacific Time (US & Canada)", R.string.tz_name_pacific_time_us_and_canada);
        zoneResIds.put("Tijuana", R.string.tz_name_tijuana);
        zoneResIds.put("Arizona", R.string.tz_name_arizona);
        zoneResIds.put("Chihuahua", R.string.tz_name_chihuahua);
        zoneResIds.put("Mazatlan", R.string.tz_name_mazatlan);
        zoneResIds.put("Mountain Time (US & Canada)", R.string.tz_name_mountain_time_us_and_canada);
        zoneResIds.put("Central America", R.string.tz_name_central_america);
        zoneResIds.put("Central Time (US & Canada)", R.string.tz_name_central_time_us_and_canada);
        zoneResIds.put("Guadalajara", R.string.tz_name_guadalajara);
        zoneResIds.put("Mexico City", R.string.tz_name_mexico_city);
        zoneResIds.put("Monterrey", R.string.tz_name_monterrey);
        zoneResIds.put("Saskatchewan", R.string.tz_name_saskatchewan);
        zoneResIds.put("Bogota", R.string.tz_name_bogota);
        zoneResIds.put("Eastern Time (US & Canada)", R.string.tz_name_eastern_time_us_and_canada);
        // The parentheses are part of the key, so "Indiana East" without them does not match.
        zoneResIds.put("Indiana (East)", R.string.tz_name_indiana_east);
        zoneResIds.put("Lima", R.string.tz_name_lima);
        zoneResIds.put("Quito", R.string.tz_name_quito);
        zoneResIds.put("Atlantic Time (Canada)", R.string.tz_name_atlantic_time_canada);
        zoneResIds.put("Caracas", R.string.tz_name_caracas);
        zoneResIds.put("Georgetown", R.string.tz_name_georgetown);
        zoneResIds.put("La Paz", R.string.tz_name_la_paz);
        zoneResIds.put("Santiago", R.string.tz_name_santiago);
        zoneResIds.put("Newfoundland", R.string.tz_name_newfoundland);
        zoneResIds.put("Brasilia", R.string.tz_name_brasilia);
        zoneResIds.put("Buenos Aires", R.string.tz_name_buenos_aires);
        zoneResIds.put("Greenland", R.string.tz_name_greenland);
        zoneResIds.put("Montevideo", R.string.tz_name_montevideo);
        zoneResIds.put("Mid-Atlantic", R.string.tz_name_mid_atlantic);
        zoneResIds.put("Azores", R.string.tz_name_azores);
        // The trailing period belongs to the key, as in the other "Is." names below. "Cape Verde
        // Is" without the dot returns -1.
        zoneResIds.put("Cape Verde Is.", R.string.tz_name_cape_verde_is);
        zoneResIds.put("Casablanca", R.string.tz_name_casablanca);
        zoneResIds.put("Dublin", R.string.tz_name_dublin);
        zoneResIds.put("Edinburgh", R.string.tz_name_edinburgh);
        zoneResIds.put("Lisbon", R.string.tz_name_lisbon);
        zoneResIds.put("London", R.string.tz_name_london);
        zoneResIds.put("Monrovia", R.string.tz_name_monrovia);
        // Stored upper-case only, so "utc" or "Utc" returns -1.
        zoneResIds.put("UTC", R.string.tz_name_utc);
        zoneResIds.put("Amsterdam", R.string.tz_name_amsterdam);
        zoneResIds.put("Belgrade", R.string.tz_name_belgrade);
        zoneResIds.put("Berlin", R.string.tz_name_berlin);
        zoneResIds.put("Bern", R.string.tz_name_bern);
        zoneResIds.put("Bratislava", R.string.tz_name_bratislava);
        zoneResIds.put("Brussels", R.string.tz_name_brussels);
        zoneResIds.put("Budapest", R.string.tz_name_budapest);
        zoneResIds.put("Copenhagen", R.string.tz_name_copenhagen);
        zoneResIds.put("Ljubljana", R.string.tz_name_ljubljana);
        zoneResIds.put("Madrid", R.string.tz_name_madrid);
        zoneResIds.put("Paris", R.string.tz_name_paris);
        zoneResIds.put("Prague", R.string.tz_name_prague);
        zoneResIds.put("Rome", R.string.tz_name_rome);
        zoneResIds.put("Sarajevo", R.string.tz_name_sarajevo);
        zoneResIds.put("Skopje", R.string.tz_name_skopje);
        zoneResIds.put("Stockholm", R.string.tz_name_stockholm);
        zoneResIds.put("Vienna", R.string.tz_name_vienna);
        zoneResIds.put("Warsaw", R.string.tz_name_warsaw);
        zoneResIds.put("West Central Africa", R.string.tz_name_west_central_africa);
        zoneResIds.put("Zagreb", R.string.tz_name_zagreb);
        zoneResIds.put("Athens", R.string.tz_name_athens);
        zoneResIds.put("Bucharest", R.string.tz_name_bucharest);
        zoneResIds.put("Cairo", R.string.tz_name_cairo);
        zoneResIds.put("Harare", R.string.tz_name_harare);
        zoneResIds.put("Helsinki", R.string.tz_name_helsinki);
        zoneResIds.put("Jerusalem", R.string.tz_name_jerusalem);
        zoneResIds.put("Kaliningrad", R.string.tz_name_kaliningrad);
        zoneResIds.put("Kyiv", R.string.tz_name_kyiv);
        zoneResIds.put("Pretoria", R.string.tz_name_pretoria);
        zoneResIds.put("Riga", R.string.tz_name_riga);
        zoneResIds.put("Sofia", R.string.tz_name_sofia);
        zoneResIds.put("Tallinn", R.string.tz_name_tallinn);
        zoneResIds.put("Vilnius", R.string.tz_name_vilnius);
        zoneResIds.put("Baghdad", R.string.tz_name_baghdad);
        zoneResIds.put("Istanbul", R.string.tz_name_istanbul);
        zoneResIds.put("Kuwait", R.string.tz_name_kuwait);
        zoneResIds.put("Minsk", R.string.tz_name_minsk);
        zoneResIds.put("Moscow", R.string.tz_name_moscow);
        zoneResIds.put("Nairobi", R.string.tz_name_nairobi);
        zoneResIds.put("Riyadh", R.string.tz_name_riyadh);
        // Both the period and the space after "St." must appear in the caller's string.
        zoneResIds.put("St. Petersburg", R.string.tz_name_st_petersburg);
        zoneResIds.put("Volgograd", R.string.tz_name_volgograd);
        zoneResIds.put("Tehran", R.string.tz_name_tehran);
        zoneResIds.put("Abu Dhabi", R.string.tz_name_abu_dhabi);
        zoneResIds.put("Baku", R.string.tz_name_baku);
        zoneResIds.put("Muscat", R.string.tz_name_muscat);
        zoneResIds.put("Samara", R.string.tz_name_samara);
        zoneResIds.put("Tbilisi", R.string.tz_name_tbilisi);
        zoneResIds.put("Yerevan", R.string.tz_name_yerevan);
        zoneResIds.put("Kabul", R.string.tz_name_kabul);
        zoneResIds.put("Ekaterinburg", R.string.tz_name_ekaterinburg);
        zoneResIds.put("Islamabad", R.string.tz_name_islamabad);
        zoneResIds.put("Karachi", R.string.tz_name_karachi);
        zoneResIds.put("Tashkent", R.string.tz_name_tashkent);
        zoneResIds.put("Chennai", R.string.tz_name_chennai);
        zoneResIds.put("Kolkata", R.string.tz_name_kolkata);
        zoneResIds.put("Mumbai", R.string.tz_name_mumbai);
        zoneResIds.put("New Delhi", R.string.tz_name_new_delhi);
        zoneResIds.put("Sri Jayawardenepura", R.string.tz_name_sri_jayawardenepura);
        zoneResIds.put("Kathmandu", R.string.tz_name_kathmandu);
        zoneResIds.put("Almaty", R.string.tz_name_almaty);
        zoneResIds.put("Astana", R.string.tz_name_astana);
        zoneResIds.put("Dhaka", R.string.tz_name_dhaka);
        zoneResIds.put("Urumqi", R.string.tz_name_urumqi);
        zoneResIds.put("Rangoon", R.string.tz_name_rangoon);
        zoneResIds.put("Bangkok", R.string.tz_name_bangkok);
        zoneResIds.put("Hanoi", R.string.tz_name_hanoi);
        zoneResIds.put("Jakarta", R.string.tz_name_jakarta);
        zoneResIds.put("Krasnoyarsk", R.string.tz_name_krasnoyarsk);
        zoneResIds.put("Novosibirsk", R.string.tz_name_novosibirsk);
        zoneResIds.put("Beijing", R.string.tz_name_beijing);
        zoneResIds.put("Chongqing", R.string.tz_name_chongqing);
        zoneResIds.put("Hong Kong", R.string.tz_name_hong_kong);
        zoneResIds.put("Irkutsk", R.string.tz_name_irkutsk);
        zoneResIds.put("Kuala Lumpur", R.string.tz_name_kuala_lumpur);
        zoneResIds.put("Perth", R.string.tz_name_perth);
        zoneResIds.put("Singapore", R.string.tz_name_singapore);
        zoneResIds.put("Taipei", R.string.tz_name_taipei);
        zoneResIds.put("Ulaanbaatar", R.string.tz_name_ulaanbaatar);
        zoneResIds.put("Osaka", R.string.tz_name_osaka);
        zoneResIds.put("Sapporo", R.string.tz_name_sapporo);
        zoneResIds.put("Seoul", R.string.tz_name_seoul);
        zoneResIds.put("Tokyo", R.string.tz_name_tokyo);
        zoneResIds.put("Yakutsk", R.string.tz_name_yakutsk);
        zoneResIds.put("Adelaide", R.string.tz_name_adelaide);
        zoneResIds.put("Darwin", R.string.tz_name_darwin);
        // The only key containing a slash; it is still looked up as one plain string, not parsed
        // as a region path.
        zoneResIds.put("Australia/NSW", R.string.tz_name_australia_nsw);
        zoneResIds.put("Brisbane", R.string.tz_name_brisbane);
        zoneResIds.put("Canberra", R.string.tz_name_canberra);
        zoneResIds.put("Guam", R.string.tz_name_guam);
        zoneResIds.put("Hobart", R.string.tz_name_hobart);
        zoneResIds.put("Melbourne", R.string.tz_name_melbourne);
        zoneResIds.put("Port Moresby", R.string.tz_name_port_moresby);
        zoneResIds.put("Sydney", R.string.tz_name_sydney);
        zoneResIds.put("Vladivostok", R.string.tz_name_vladivostok);
        zoneResIds.put("Magadan", R.string.tz_name_magadan);
        zoneResIds.put("New Caledonia", R.string.tz_name_new_caledonia);
        zoneResIds.put("Solomon Is.", R.string.tz_name_solomon_is);
        zoneResIds.put("Srednekolymsk", R.string.tz_name_srednekolymsk);
        zoneResIds.put("Auckland", R.string.tz_name_auckland);
        zoneResIds.put("Fiji", R.string.tz_name_fiji);
        zoneResIds.put("Kamchatka", R.string.tz_name_kamchatka);
        zoneResIds.put("Marshall Is.", R.string.tz_name_marshall_is);
        zoneResIds.put("Wellington", R.string.tz_name_wellington);
        zoneResIds.put("Chatham Is.", R.string.tz_name_chatham_is);
        // The key keeps the apostrophe, which the resource name drops, so "Nukualofa" without it
        // misses.
        zoneResIds.put("Nuku'alofa", R.string.tz_name_nukualofa);
        // "Samoa" and "American Samoa" are separate keys with separate ids, since lookup does no
        // substring or prefix matching.
        zoneResIds.put("Samoa", R.string.tz_name_samoa);
        zoneResIds.put("Tokelau Is.", R.string.tz_name_tokelau_is);
    }

    public static int getZoneResId(@NonNull String tzName) {
        if (zoneResIds.containsKey(tzName)) {
            // Unboxing the Integer is safe here because containsKey has just confirmed the key and
            // the table holds no null values. A bare get on a missing name would unbox null and
            // throw NullPointerException.
            return zoneResIds.get(tzName);
        }
        // unknown zone name
        return -1;
    }
}
