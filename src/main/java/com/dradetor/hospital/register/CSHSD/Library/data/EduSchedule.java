/*
 * Plain holder of three independent strings, each with its own getter and setter. No method checks
 * or links them, and each is null until set.
 */
package com.dradetor.hospital.register.CSHSD.Library.data;

public class EduSchedule {
    private String HealthEducation;
    private String Vaccination;
    private String Obstetrics;

    public String getHealthEducation() {
        return HealthEducation;
    }

    public void setHealthEducation(String healthEducation) {
        HealthEducation = healthEducation;
    }

    public String getObstetrics() {
        return Obstetrics;
    }

    public void setObstetrics(String obstetrics) {
        Obstetrics = obstetrics;
    }

    public String getVaccination() {
        return Vaccination;
    }

    public void setVaccination(String vaccination) {
        Vaccination = vaccination;
    }
}
