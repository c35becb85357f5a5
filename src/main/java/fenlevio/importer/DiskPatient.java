/*
 * Mutable bean with the same eight text fields as the Patient entity, but with no id, no
 * examinations and no JPA annotations. It can therefore hold what a folder's info file says
 * without touching the database. Each field starts as null and stays null unless its setter is
 * called. Nothing is checked or converted, the date of birth included.
 */
package fenlevio.importer;

/**
 * A patient as read from the info.xml of a patient folder.
 */
public class DiskPatient {

    private String name;
    private String surname;
    private String pesel;
    private String phoneNumber;
    /**
     * Text, as in Patient; nothing here parses it.
     */
    private String dateOfBirth;
    private String city;
    private String postalCode;
    private String street;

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
