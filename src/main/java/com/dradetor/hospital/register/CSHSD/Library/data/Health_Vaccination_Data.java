package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;

public class Health_Vaccination_Data {
    private boolean now;
    private ArrayList<Health_Vaccination_Item> items;

    public boolean isNow() {
        return now;
    }

    public ArrayList<Health_Vaccination_Item> getItems() {
        return items;
    }
}
