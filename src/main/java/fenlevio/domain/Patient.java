/*
 * JPA entity for a patient in table PATIENT, with a generated id, name, contact and address
 * fields. Its examinations point back to it through their patientId. The cascade is the only
 * mapping with behaviour: removing a patient through JPA also removes its examinations. Every text
 * field, the date of birth included, is a plain String column with no checks here.
 */
package fenlevio.domain;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A patient of the clinic. The PESEL also names the patient's folder under the main directory.
 */
@Entity
@Table(name = "PATIENT")
public class Patient {
    /**
     * Generated when the patient is first saved, and null before that. PatientsTableModel matches
     * its rows by this value.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "SURNAME")
    private String surname;

    /**
     * PatientDAO.getPatientByPesel looks patients up by this value.
     */
    @Column(name = "PESEL")
    private String pesel;

    @Column(name = "PHONE_NUMBER")
    private String phoneNumber;

    /**
     * Kept as text; this class enforces no date format.
     */
    @Column(name = "DATE_OF_BIRTH")
    private String dateOfBirth;

    @Column(name = "CITY")
    private String city;

    @Column(name = "POSTAL_CODE")
    private String postalCode;

    @Column(name = "STREET")
    private String street;

    /**
     * Deleting the patient deletes the examinations, and with them their data and frames.
     */
    @OneToMany(mappedBy = "patientId", cascade = CascadeType.REMOVE)
    private List<Examination> examinations;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPesel() {
        return pesel;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
