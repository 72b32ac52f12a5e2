package com.dradetor.hospital.register.CSHSD.Library.data;

import java.util.ArrayList;

public class Health_Obstetrics_Data {
    private String insurance;
    private ArrayList<Health_Obstetrics_Pay_Data> pays;

    public String getInsurance() {
        return insurance;
    }

    public ArrayList<Health_Obstetrics_Pay_Data> getPays() {
        return pays;
    }
}
