/*
 * Manages patient folders on disk under mainDir, each named by the patient's pesel and holding an
 * info.xml written by createXML. It keeps a DiskPatientsListModel of the patients and a tree model
 * of the files in one folder, which setTreeModel rebuilds for a selected patient or for mainDir
 * itself. Adding a patient checks the pesel against the list, creates the folder and info.xml, and
 * appends to the list model. Editing renames the folder and rewrites info.xml, and refresh reloads
 * both models from disk. The no-argument constructor takes mainDir from the mainDirectory system
 * property, which must end with a separator because the pesel is appended directly.
 */
package fenlevio.importer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import fenlevio.tools.FileTools;
import fenlevio.ui.FileTreeNode;

@Component
public class DiskPatientsManager {

    private DiskPatientsListModel model;
    private DefaultTreeModel defaultTreeModel;
    private FileTreeNode rootTreeNode;
    private String rootName = null;
    private String mainDir;

    public DiskPatientsManager() {
        this(System.getProperty("mainDirectory"));
    }

    public DiskPatientsManager(String mainDir) {
        this.mainDir = mainDir;
        this.rootName = this.mainDir;

        model = new DiskPatientsListModel(this.mainDir);
        defaultTreeModel = null;
        rootTreeNode = null;
        // Builds the initial tree from the files directly in mainDir.
        setTreeModel(null);
    }

    public final void setTreeModel(DiskPatient p) {
        // A null patient selects mainDir itself.
        final File[] examinationFiles = loadExaminationFiles(getDirectoryPathForPatient(p));
        rootTreeNode = new FileTreeNode(examinationFiles);
        defaultTreeModel = new DefaultTreeModel(rootTreeNode);
    }

    public String getDirectoryPathForPatient(DiskPatient p) {
        if (p == null) {
            return mainDir;
        }
        return mainDir + p.getPesel();
    }

    /**
     * Lists the folder's files except patient info (.xml), .mp4 videos and '.opis' description
     * files; listFiles gives null if the path is not a listable directory.
     */
    public File[] loadExaminationFiles(String dirPath) {
        return new File(dirPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File f, String name) {
                return !name.endsWith(".xml") && !name.endsWith(".mp4") && !name.endsWith(".opis");
            }
        });
    }

    /**
     * Finds the index of the file at path among the tree root's direct children by comparing
     * absolute paths; returns -1 when the path is null, absent or not a child, or when any error
     * occurs.
     */
    public int getSelectedFile(String path) {
        try {
            if (path == null || !new File(path).exists()) {
                return -1;
            }
            String absolutePath = new File(path).getAbsolutePath();
            System.out.println("otwarto: " + absolutePath);

            int childCount = defaultTreeModel.getChildCount(rootTreeNode);

            for (int i = 0; i < childCount; i++) {
                FileTreeNode node = (FileTreeNode) defaultTreeModel.getChild(rootTreeNode, i);
                String filePath = node.getFilePath();
                System.out.println(filePath);
                if (absolutePath.equals(filePath)) {
                    System.out.println("match: " + absolutePath);
                    return i;
                }
            }

            return -1;

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1;
    }

    public DiskPatientsListModel getPatientsModel() {
        return model;
    }

    public boolean addPatient(DiskPatient person) {
        File f = null;
        // A pesel already in the list, compared ignoring case, rejects the patient before anything
        // is written to disk.
        if (!checkPesel(person)) {
            return false;
        }

        // On IO and transform errors the patient is not added, and false is returned.
        try {
            f = createPatientDirectory(person.getPesel());
            createPatientInfo(f, person);

        } catch (IOException ex) {
            Logger.getLogger(DiskPatientsListModel.class
                    .getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (TransformerException ex) {
            Logger.getLogger(DiskPatientsManager.class
                    .getName()).log(Level.SEVERE, null, ex);
            return false;
        }

        // Order: disk first, then tree, then list model, so listeners only learn of a patient
        // whose folder and info.xml have been written.
        addObject(rootTreeNode, f, true);

        return getPatientsModel().addPatient(person);
    }

    /**
     * Unlike addPatient, no pesel check is made here.
     */
    public boolean editPatient(DiskPatient person, DiskPatient editedPerson) {
        File f = null;

        try {

            // editedPerson is appended below, and the entry for person stays in the list until refresh.
            // On failure nothing is appended, and false is returned.
            editPatientInfo(person, editedPerson);

        } catch (IOException ex) {
            Logger.getLogger(DiskPatientsListModel.class
                    .getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (TransformerException ex) {
            Logger.getLogger(DiskPatientsManager.class
                    .getName()).log(Level.SEVERE, null, ex);
            return false;
        }

        addObject(rootTreeNode, f, true);

        return getPatientsModel().addPatient(editedPerson);
    }

    /**
     * Deletes the patient's whole folder, and a null patient resolves to mainDir itself; the list
     * model and tree stay unchanged until refresh, and the result is always true.
     */
    public boolean delPatient(DiskPatient person) {
        FileTools.delete(new File(getDirectoryPathForPatient(person)));

        return true;
    }

    /**
     * An existing info.xml is left untouched, so adding into an existing folder does not overwrite
     * it.
     */
    private void createPatientInfo(File f, DiskPatient person) throws TransformerException, IOException {
        File info = new File(f.getPath() + "/" + "info.xml");

        if (!info.exists()) {
            info.createNewFile();
            createXML(info, person);
        }
    }

    private void editPatientInfo(DiskPatient person, DiskPatient editedPerson) throws TransformerException, IOException {
        // Order: the folder is renamed to the new pesel, then its info.xml is deleted and a new one
        // is written with editedPerson's data. Files.move throws if a folder for the new pesel already
        // exists (the same pesel is no move), and Files.delete throws if info.xml is absent; either
        // aborts the edit before info.xml is rewritten.
        Files.move(Paths.get(getDirectoryPathForPatient(person)), Paths.get(getDirectoryPathForPatient(editedPerson)));
        Files.delete(Paths.get(getDirectoryPathForPatient(editedPerson) + "/" + "info.xml"));

        File info = new File(getDirectoryPathForPatient(editedPerson) + "/" + "info.xml");
        info.delete();

        if (!info.exists()) {
            info.createNewFile();
            createXML(info, editedPerson);
        }

    }

    /**
     * Writes one patients/patient document whose tag names match those DiskPatientsListModel
     * reads, plus an addDate holding the current time in Date.toString form, indented by two
     * spaces.
     */
    private void createXML(File info, DiskPatient p) throws TransformerException {
        try {

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root element
            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("patients");
            doc.appendChild(rootElement);

            // patient element
            Element patient = doc.createElement("patient");
            rootElement.appendChild(patient);

            Element name = doc.createElement("name");
            name.appendChild(doc.createTextNode(p.getName()));
            patient.appendChild(name);

            Element surname = doc.createElement("surname");
            surname.appendChild(doc.createTextNode(p.getSurname()));
            patient.appendChild(surname);

            Element pesel = doc.createElement("pesel");
            pesel.appendChild(doc.createTextNode(p.getPesel()));
            patient.appendChild(pesel);

            Element phoneNumber = doc.createElement("phoneNumber");
            phoneNumber.appendChild(doc.createTextNode(p.getPhoneNumber()));
            patient.appendChild(phoneNumber);

            Element dateOfBirth = doc.createElement("dateOfBirth");
            dateOfBirth.appendChild(doc.createTextNode(p.getDateOfBirth()));
            patient.appendChild(dateOfBirth);

            Element city = doc.createElement("city");
            city.appendChild(doc.createTextNode(p.getCity()));
            patient.appendChild(city);

            Element postalCode = doc.createElement("postalCode");
            postalCode.appendChild(doc.createTextNode(p.getPostalCode()));
            patient.appendChild(postalCode);

            Element street = doc.createElement("street");
            street.appendChild(doc.createTextNode(p.getStreet()));
            patient.appendChild(street);

            Date date = new Date();
            Element addDate = doc.createElement("addDate");
            addDate.appendChild(doc.createTextNode(date.toString()));
            patient.appendChild(addDate);

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(info);

            transformer.transform(source, result);

        } catch (ParserConfigurationException | TransformerException ex) {
        }
    }

    /**
     * Uses mkdir, so mainDir itself must already exist; an existing folder is reused.
     */
    private File createPatientDirectory(String pesel) {
        File directory = new File(mainDir + pesel);

        if (!directory.exists()) {
            directory.mkdir();
        }

        return directory;
    }

    public DefaultTreeModel getTreeModel() {
        return defaultTreeModel;
    }

    /**
     * Returns false when any listed patient has the same pesel, ignoring case.
     */
    private boolean checkPesel(DiskPatient p) {
        for (DiskPatient tmpPatient : getPatientsModel().getPatients()) {
            if (tmpPatient.getPesel().equalsIgnoreCase(p.getPesel())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Wraps both objects in new tree nodes and inserts the child at the parent node's last
     * position through the tree model, which notifies the model's listeners.
     */
    private void addObject(FileTreeNode parent, Object child, boolean shouldBeVisible) {
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
        DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(parent);

        defaultTreeModel.insertNodeInto(childNode, parentNode, parentNode.getChildCount());

    }

    /**
     * Rebuilds the list model from disk and resets the tree to mainDir; callers holding the old
     * model or tree must fetch them again.
     */
    public void refresh() {
        model = new DiskPatientsListModel(mainDir);
        setTreeModel(null);
    }
}
