package com.news.app.core;

import android.util.Base64;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.entity.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's shipped settings: the city list in res/raw/cities.txt, one "py,cName,pName" a line,
 * sorted by py.
 */
public class AppConfig {

    @Inject
    private AppContext appContext;

    /**
     * baseEncode is Base64 of "pName|cName", for example "重庆|重庆" gives "6YeN5bqGfOmHjeW6hg==".
     * A read failure returns the cities read so far.
     */
    public ArrayList<City> readCityList() {
        ArrayList<City> citys = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                appContext.getResources().openRawResource(R.raw.cities), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                City city = new City();
                city.setPy(fields[0]);
                city.setcName(fields[1]);
                city.setpName(fields[2]);
                city.setBaseEncode(Base64.encodeToString(
                        (fields[2] + "|" + fields[1]).getBytes("UTF-8"), Base64.NO_WRAP));
                citys.add(city);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return citys;
    }
}
