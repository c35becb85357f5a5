/*
 * Contract between the Swing screens and the patient data. It exposes the patients panel and the
 * examinations tree, and gives access to the selected patient, examination and examination data.
 * It also offers operations to create, edit and delete them and to store recordings with their
 * frames. addPatient and searchAndChoosePatient report their outcome as a boolean.
 */
package fenlevio.patient;

import java.util.List;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Patient;
import fenlevio.ui.ExaminationsTreePanel;
import fenlevio.ui.PatientsPanel;

/**
 * What the user interface asks of the patients and examinations it shows.
 */
public interface Manager {

	void updateExaminationDescription(String description);

	ExaminationsTreePanel getExaminationsTreePanel();

	PatientsPanel getPatientsSelectionPanel();

	Patient getSelectedPatient();

	void deleteSelectedExaminationData();

	void reloadExaminations();

	boolean addPatient(Patient patient);

	void editPatient(Patient patient);

	void deletePatient(Patient patient);

	boolean searchAndChoosePatient(String query);

	String getSelectedExaminationDataFilePath();

	Examination getSelectedExamination();

	ExaminationData getSelectedExaminationData();

	void createNewExamination();

	void saveAndSelectExaminationData(String path, List<Frame> frames, ImageDataProcessing imageDataProcessing);

	void saveFramesForSelectedExaminationData(List<Frame> frames);

	List<Frame> getFrames();
}
