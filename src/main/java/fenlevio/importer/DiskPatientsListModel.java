/*
 * Holds the list of patients read from disk, one per entry of mainDir, each parsed from that
 * entry's info.xml. The constructor loads the list at once, and loadPatients replaces it with a
 * fresh list. addPatient appends and notifies the registered ListDataListeners with the new
 * entry's index, while delPatient removes without notifying. Callers read the list through an
 * unmodifiable view.
 */
package fenlevio.importer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DiskPatientsListModel {

    /**
     * Not final: loadPatients swaps in a new list, so views taken earlier from getPatients keep
     * showing the old one.
     */
    private List<DiskPatient> patients;
    private final List<ListDataListener> listeners;
    private String mainDir;

    public DiskPatientsListModel(String mainDir) {
        listeners = new ArrayList<>();
        patients = new ArrayList<>();
        this.mainDir = mainDir;
        loadPatients();
    }

    public boolean addPatient(DiskPatient p) {
        patients.add(p);
        for (ListDataListener e : listeners) {
            // The patient is the last entry.
            e.intervalAdded(new ListDataEvent(p, ListDataEvent.INTERVAL_ADDED, patients.size() - 1, patients.size() - 1));
        }
        return true;
    }

    public void delPatient(DiskPatient p) {
        // Removes the first match by equals and fires no event.
        patients.remove(p);
    }

    public int getSize() {
        return patients.size();
    }

    public Object getElementAt(int index) {
        return patients.get(index);
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    public void loadPatients() {

        patients = new ArrayList<>();

        // Every entry of mainDir, including plain files, is tried as a patient folder; an entry
        // whose info.xml is missing or unparsable throws, and the catch below skips it.
        for (File f : new File(mainDir).listFiles()) {

            // One patient per folder: if the file has several patient elements, later ones
            // overwrite earlier fields, and the patient is added even when none was found.
            DiskPatient p = new DiskPatient();

            try {

                File fXmlFile = new File(f.getAbsolutePath() + "/" + "info.xml");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations to keep external entities out
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("patient");

                for (int i = 0; i < nList.getLength(); i++) {

                    Node nNode = nList.item(i);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;

                        // These three tags must be present; a missing one makes item(0) null, and
                        // the resulting NullPointerException is not among the exceptions caught
                        // below.
                        p.setName(eElement.getElementsByTagName("name").item(0).getTextContent());
                        p.setSurname(eElement.getElementsByTagName("surname").item(0).getTextContent());
                        p.setPesel(eElement.getElementsByTagName("pesel").item(0).getTextContent());
                        // A missing optional field stays unset; the fields after it are still read.
                        try {
                            p.setPhoneNumber(optionalText(eElement, "phoneNumber"));
                            p.setDateOfBirth(optionalText(eElement, "dateOfBirth"));
                            p.setCity(optionalText(eElement, "city"));
                            p.setPostalCode(optionalText(eElement, "postalCode"));
                            p.setStreet(optionalText(eElement, "street"));
                        } catch (Exception ex) {
                            // stare pacjenty nie mają zdefiniowanych wszystich kolumn
                            //i dla nich naturalnie będzie wywalony Exception nie mniej jednak dla nich
                            //patient zostanie dodany ale nie będzie miał wszystkich kolumn
                        }

                    }

                }
                patients.add(p);

            } catch (IOException | ParserConfigurationException | SAXException ex) {
            }
        }
    }

    /**
     * Returns the text of the first matching descendant, or null when the tag is absent.
     */
    private static String optionalText(Element element, String tag) {
        Node node = element.getElementsByTagName(tag).item(0);
        return node == null ? null : node.getTextContent();
    }

    public List<DiskPatient> getPatients() {
        // Read-only view over the current list; it does not follow later reloads.
        return Collections.unmodifiableList(patients);
    }

    public int indexOf(DiskPatient e) {
        return patients.indexOf(e);
    }

}
