package com.dradetor.hospital.register.CSHSD.Library.data;

public class Health_Vaccination_Item {
    private String type;
    private String education;

    public String getType() {
        return type;
    }

    public String getEducation() {
        return education;
    }
}
