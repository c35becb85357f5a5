/*
 * Imports patients and their examination video files from a disk directory into the database
 * through PatientService. For each patient not yet stored, the files in the patient's pesel folder
 * are grouped by a descriptor parsed from each file name. Each group becomes one Examination,
 * dated from that descriptor. The raw 'surowka_' AVI becomes the examination's main data, and the
 * remaining files are saved as child ExaminationData linked to it. Frame offsets for each data
 * file are read with AviReader and saved as Frame rows. Paths are stored relative to mainDir and
 * resolved back against the mainDirectory system property.
 */
package fenlevio.importer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;
import fenlevio.frameio.AviFrame;
import fenlevio.frameio.AviReader;
import fenlevio.service.PatientService;

public class DiskDataTools {

    private static Logger log = LogManager.getLogger();

    public static void importPatientsDataToDatabase(String mainDir, PatientService patientService) {

        // The manager loads the patient list from the info.xml files under mainDir when it is
        // constructed.
        DiskPatientsManager manager = new DiskPatientsManager(mainDir);
        for (DiskPatient tmpPatient : manager.getPatientsModel().getPatients()) {
            // A patient whose pesel is already stored is skipped; the patients after it are still
            // imported.
            if (patientService.getPatientByPesel(tmpPatient.getPesel()) != null) {
                continue;
            }

            // convert disk patient to DB entity
            Patient dbPatient = asDbPatient(tmpPatient);

            // mainDir is joined directly with the pesel, so it must end with a path separator.
            File[] examinationFiles = manager.loadExaminationFiles(mainDir + tmpPatient.getPesel());

            // Files with the same descriptor, that is the same examination, end up in one list, in
            // directory listing order.
            HashMap<String, LinkedList<File>> filesGroupings = new HashMap<String, LinkedList<File>>();
            for (File examFile : examinationFiles) {

                final String key = parseExamDescriptor(examFile.getName());

                LinkedList<File> list = filesGroupings.get(key);
                if (list == null) {
                    list = new LinkedList<File>();
                    filesGroupings.put(key, list);
                }
                list.add(examFile);
            }

            // Saved before any examination, because each examination below reads
            // dbPatient.getId().
            patientService.savePatient(dbPatient);

            // HashMap iteration order is unspecified, so examinations are saved in no particular
            // order.
            for (String key : filesGroupings.keySet()) {

                LinkedList<File> list = filesGroupings.get(key);
                // Null when the descriptor is shorter than 16 characters or does not parse as a
                // date.
                final Date date = parseDateFromDescriptor(key);

                Examination examination = new Examination();
                examination.setDate(date);
                examination.setPatientId(dbPatient.getId());

                // find main/raw exam data
                File rawFile = null;
                // If several raw files share a descriptor, the last one in listing order wins, and
                // the others are imported as sub-data.
                for (File f : list) {
                    if (isRawFile(f.getName())) {
                        rawFile = f;
                    }
                }

                if (rawFile != null) {
                    // set main/raw exam data for created examination
                    examination.setRawExaminationData(loadExamData(mainDir, rawFile));
                    // Removed so the loop below does not save the raw file a second time as its
                    // own child.
                    list.remove(rawFile);
                } else {
                    // there's no raw/main video file for this examination
                    ExaminationData examData = loadExamData(mainDir, list.get(0));
                    ExaminationData parent = new ExaminationData();
                    parent.setCreatedAt(examData.getCreatedAt());
                    examination.setRawExaminationData(parent);
                }

                // save examination
                patientService.saveExamination(examination);
                // Runs after saveExamination, since each Frame takes the raw data's id.
                importFramesForExamData(examination.getRawExaminationData(), patientService);

                // change parent id exam data for all sub-examination data 
                // and save sub-examination data 
                for (File f : list) {
                    ExaminationData examData = loadExamData(mainDir, f);
                    examData.setParentExamDataId(examination.getRawExaminationData().getId());
                    patientService.saveExaminationData(examData);
                    importFramesForExamData(examData, patientService);
                }

            }

        }
    }

    /**
     * Resolves a stored relative path against the mainDirectory system property, or returns null
     * for null data; e.g. property '/data' and path '/123/a.avi' give '/data/123/a.avi'.
     */
    public static String getPathForExaminationData(ExaminationData e) {
        if (e != null) {
            return System.getProperty("mainDirectory") + e.getPath();
        }

        return null;
    }

    /**
     * Reads the frame index of the data file with AviReader and stores the index, length and
     * position of each frame; an IOException ends this file's import, keeping the frames already
     * saved.
     */
    private static void importFramesForExamData(ExaminationData e, PatientService patientService) {
        try {
            for (AviFrame f : (new AviReader(new File(getPathForExaminationData(e)), null, "Importer")).getFrames()) {
                Frame frame = new Frame();
                frame.setIndex(f.getIndex());
                frame.setLength(f.getLength());
                frame.setPosition(f.getPosition());
                frame.setExaminationDataId(e.getId());
                patientService.saveFrame(frame);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * createdAt is the file's last-modified time in milliseconds, and the description comes from
     * the '.opis' file beside it.
     */
    private static ExaminationData loadExamData(String mainDir, File f) {
        ExaminationData ret = new ExaminationData();
        ret.setCreatedAt(f.lastModified());
        ret.setPath(getRelativePathToFile(mainDir, f.getAbsolutePath()));
        ret.setDescription(loadExaminationDescription(f.getAbsolutePath()));

        return ret;
    }

    /**
     * Returns null for a null path, a directory or a read error, an empty string when no
     * '<path>.opis' file exists, and otherwise the whole file decoded as UTF-8, read one char at a
     * time.
     */
    public static String loadExaminationDescription(String filePath) {

        FileInputStream fis = null;
        InputStreamReader isr = null;

        try {
            if (filePath == null || new File(filePath).isDirectory()) {
                return null;
            }
            File f = new File(filePath + ".opis");

            if (!f.exists()) {
                return "";
            }

            fis = new FileInputStream(f);
            isr = new InputStreamReader(fis, "UTF-8");

            StringBuilder ret = new StringBuilder();
            for (int i = 0; (i = isr.read()) != -1;) {
                ret.append((char) i);
            }

            return ret.toString();

        } catch (IOException ex) {
            log.error("can't load exam description", ex);
        } finally {

            // Each close is guarded separately, so a failure on one still lets the other run.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                log.error("can't close exam description", ex);
            }

            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException ex) {
                log.error("can't close exam description", ex);
            }
        }

        return null;
    }

    /**
     * Strips the absolute mainDir prefix by its length alone, so filePath must lie under mainDir;
     * e.g. mainDir '/data' and '/data/123/a.avi' give '/123/a.avi'.
     */
    public static String getRelativePathToFile(String mainDir, String filePath) {
        return new File(filePath).getAbsolutePath().substring(new File(mainDir).getAbsolutePath().length());
    }

    private static Patient asDbPatient(DiskPatient tmpPatient) {
        Patient dbPatient = new Patient();

        dbPatient.setSurname(tmpPatient.getSurname());
        dbPatient.setName(tmpPatient.getName());
        dbPatient.setCity(tmpPatient.getCity());
        dbPatient.setDateOfBirth(tmpPatient.getDateOfBirth());
        dbPatient.setPesel(tmpPatient.getPesel());
        dbPatient.setPhoneNumber(tmpPatient.getPhoneNumber());

        dbPatient.setPostalCode(tmpPatient.getPostalCode());
        dbPatient.setStreet(tmpPatient.getStreet());
        return dbPatient;
    }

    /**
     * Derives the examination key from a file name by dropping the prefix, the extension and any
     * frame suffix, so that videos and frame images of one examination share a key.
     */
    private static String parseExamDescriptor(String input) {
        String name = input;

        if (name.startsWith("ver")) {
            final int indexOf = name.indexOf("_");
            // A 'ver' name with no underscore is used whole as its own key.
            if (indexOf < 0) {
                return name;
            }

            if (name.endsWith(".avi")) {

                // Everything up to the first underscore and the 4-character '.avi' go, e.g.
                // 'ver2_K.avi' gives 'K'.
                name = name.substring(indexOf + 1, name.length() - 4);
                // Drops one leading underscore, so a double underscore after the prefix gives the
                // same key.
                if (name.startsWith("_")) {
                    name = name.substring(1);
                }

            } else if (name.endsWith(".jpg")) {

                // The '.jpg' form is also cut at '_frame', which must follow the first underscore.
                name = name.substring(indexOf + 1, name.indexOf("_frame"));
                if (name.startsWith("_")) {
                    name = name.substring(1);
                }
            }
            System.out.println("w " + name);
            return name;
        }

        // Raw still frames lose the 8-character 'surowka_' prefix and the '_frame' tail, so they
        // group with the raw video of the same descriptor.
        if (name.startsWith("surowka_") && name.endsWith(".jpg")) {
            name = name.substring(8, name.indexOf("_frame"));
            if (name.startsWith("_")) {
                name = name.substring(1);
            }
        }

        // Raw video drops 'surowka_' (8 characters) and '.avi' (4), e.g. 'surowka_K.avi' gives
        // 'K'.
        if (isRawFile(name)) {
            final String descriptor = name.substring(8, name.length() - 4);
            System.out.println("s " + descriptor);
            return descriptor;
        }
        return name;

    }

    private static boolean isRawFile(String fileName) {
        return fileName.startsWith("surowka_") && fileName.endsWith(".avi");
    }

    private static Date parseDateFromDescriptor(String input) {
        // Uses the last 16 characters, the length of a 'dd_MM_yyyy_HH-mm' value, so any text
        // before the date is ignored; shorter or unparsable input gives null.
        if (input.length() < 16) {
            return null;
        }
        final String trimmed = input.substring(input.length() - 16);

        SimpleDateFormat fmt = new SimpleDateFormat("dd_MM_yyyy_HH-mm");
        try {
            return fmt.parse(trimmed);
        } catch (ParseException ex) {
            return null;
        }
    }

}
