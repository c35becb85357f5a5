/*
 * Links the Swing patient table and examination tree to PatientService. Selecting a table row
 * rebuilds the examination tree for that patient and fires PATIENT_CHANGED. Selecting a tree node
 * stores its path in treePath and fires EXAM_TREE_SELECTION_CHANGED. Most operations read the
 * current selection from treePath and the table, write through the service, rebuild the tree, and
 * reselect a node that is found again by id. getPatientsSelectionPanel must run before anything
 * that uses patientsTable or patientsModel.
 */
package fenlevio.patient;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.swing.DefaultRowSorter;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import resources.FenlevioFonts;

import fenlevio.FenlevioBundle;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.Frame;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Patient;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.frameio.AviFrame;
import fenlevio.importer.DiskDataTools;
import fenlevio.patient.db.tree.nodes.DBExaminationDataNode;
import fenlevio.patient.db.tree.nodes.DBExaminationNode;
import fenlevio.patient.db.tree.nodes.DBRootNode;
import fenlevio.service.PatientService;
import fenlevio.tools.JPEGTools;
import fenlevio.ui.ExaminationsTreePanel;
import fenlevio.ui.PatientsPanel;
import fenlevio.ui.PatientsTableModel;

/**
 * class responsible for loading and cooperation between user interface and client data structures:
 * Trees for examinations and patients
 */
@Component
public class DataManager implements Manager {

	/**
	 * Names containing this marker sort before all other names in the first two table columns.
	 */
	public static final String EMERGENCY = "_EMERGENCY";
	Logger log = LogManager.getLogger();

	@Autowired
	private PatientService patientService;

	@Autowired
	private EventAggregator eventAggregator;

	private PatientsTableModel patientsModel;

	private JTable patientsTable;

	private TreeNode examinationRootTreeNode;

	private ExaminationsTreePanel examTreePanel;

	private String mainDir;

	/**
	 * Last path selected in the examination tree, or null when nothing is selected.
	 * getSelectedExaminationData and deletion read the current selection from it.
	 */
	private volatile TreePath treePath;
	/**
	 * Type given to examinations made by createNewExamination. It is set through
	 * setNewExaminationType.
	 */
	private ExaminationType newExaminationType;

	@PostConstruct
	private void initialize() {
		// This directory is joined directly to the patient's pesel in createNewExamination, so it
		// must end with a separator for files to land inside it.
		mainDir = System.getProperty("mainDirectory");
		examTreePanel = new ExaminationsTreePanel();
		examTreePanel.getTree().setFont(FenlevioFonts.EXAMINATION_TREE_FONT);

		examTreePanel.getTree().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				JTree sourceTree = (JTree) e.getSource();
				TreePath path = sourceTree.getSelectionPath();
				examTreeSelectionChanged(path);
			}
		});
		// Starts with an empty root so that tree lookups work before any patient is chosen.
		reloadExaminationTreeModel(null);
	}

	@Override
	public void updateExaminationDescription(String description) {
		// Precondition: a tree node must be selected, because the result is used without a null
		// check.
		ExaminationData selectedExam = getSelectedExaminationData();
		selectedExam.setDescription(description);
		patientService.updateExaminationData(selectedExam);
	}

	@Override
	public ExaminationsTreePanel getExaminationsTreePanel() {
		return examTreePanel;
	}

	@Override
	public PatientsPanel getPatientsSelectionPanel() {

		// Each call builds a new model and table from the service and replaces both fields.
		patientsModel = new PatientsTableModel(patientService.loadPatients());
		patientsTable = new JTable(patientsModel);

		patientsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		patientsTable.setAutoCreateRowSorter(true);
		patientsTable.setAutoscrolls(true);
		patientsTable.setFillsViewportHeight(true);
		patientsTable.setFocusable(false);

		// Orders nulls first, then names containing EMERGENCY, and compares two such names as
		// equal; everything else goes through the locale collator. For example, comparing "Nowak"
		// with "X_EMERGENCY" returns 1, so the emergency entry comes first.
		Comparator<String> namesComparator = new Comparator<String>() {

			Collator collator = Collator.getInstance(FenlevioBundle.locale);

			@Override
			public int compare(String o1, String o2) {
				if (o1 == null && o2 == null) {
					return 0;
				}
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}

				if (o1.contains(EMERGENCY) && o2.contains(EMERGENCY)) {
					return 0;
				}
				if (o1.contains(EMERGENCY)) {
					return -1;
				}
				if (o2.contains(EMERGENCY)) {
					return 1;
				}

				return collator.compare(o1, o2);
			}
		};
		((DefaultRowSorter) patientsTable.getRowSorter()).setComparator(0, namesComparator);
		((DefaultRowSorter) patientsTable.getRowSorter()).setComparator(1, namesComparator);

		// The table opens sorted ascending by the first column.
		patientsTable.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));

		patientsTable.setRowSelectionAllowed(true);
		patientsTable.setFont(FenlevioFonts.PATIENT_LIST_FONT);
		patientsTable.setShowGrid(true);
		patientsTable.setGridColor(Color.LIGHT_GRAY);
		patientsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				Patient patient = null;
				// A cleared selection gives -1 and is ignored, so the tree keeps its content.
				// Otherwise the view row is converted to a model row, because sorting reorders the
				// rows.
				int selectedIndex = patientsTable.getSelectedRow();
				if (selectedIndex >= 0) {
					selectedIndex = patientsTable.convertRowIndexToModel(selectedIndex);
					patient = getPatientsModel().get(selectedIndex);
					// Clearing treePath makes getSelectedExaminationData inside patientSelected
					// return null, so no node from the previous patient is reselected in the new
					// tree.
					treePath = null;
					patientSelected(patient);
				}
			}
		});
		PatientsPanel patientsPanel = new PatientsPanel(patientsTable);
		return patientsPanel;
	}

	@Override
	public Patient getSelectedPatient() {
		int selectedRow = patientsTable.getSelectedRow();
		if (selectedRow < 0) {
			return null;
		}
		// The view row is converted to a model index before the lookup, because sorting changes
		// row order.
		return patientsModel.get(patientsTable.convertRowIndexToModel(selectedRow));
	}

	@Override
	public void deleteSelectedExaminationData() {
		if (treePath == null) {
			return;
		}
		if (treePath.getPath().length < 2) {
			return;
		}
		// Element 0 is the root, so element 1 is the top-level examination node that holds the
		// selection.
		Object examinationNode = treePath.getPath()[1];
		if (examinationNode == null || !(examinationNode instanceof DBExaminationNode)) {
			return;
		}
		Examination examinationToDel = ((DBExaminationNode) examinationNode).getExamination();
		ExaminationData examDataToDel = getSelectedExaminationData();
		// The path is cleared before the emptiness check and before any save, so a record that is
		// kept is stored without a file path.
		examDataToDel.setPath(null);
		if (examDataToDel.isEmpty()) {
			// The neighbour is chosen before deletion because it reads the current treePath and
			// nodes, which the reload replaces.
			ExaminationData next = nextExamDataToSelected();

			if (examinationToDel.isEmpty()) {
				patientService.deleteExamination(examinationToDel);
			} else {
				patientService.deleteExaminationData(examDataToDel);
			}
			reloadExaminationTreeModel(getSelectedPatient());
			selectExaminationData(next);
		} else {

			TreePath pathToExamination = createPathToExamination(getSelectedExaminationData());
			// The parent of the selected node decides the branch. A root parent means the
			// selection is the examination node itself, and that record is only updated and kept.
			Object beforeExamDataNode = pathToExamination.getParentPath().getLastPathComponent();
			if (beforeExamDataNode instanceof DBRootNode) {
				// deleting ExaminationData with children
				patientService.updateExaminationData(examDataToDel);
				reloadExaminationTreeModel(getSelectedPatient());
				selectExaminationData(examDataToDel);
			} else {
				// The children move up one level: to the examination's raw data or to the parent
				// data node's record.
				ExaminationData newParent = null;
				if (beforeExamDataNode instanceof DBExaminationNode) {
					newParent = ((DBExaminationNode) beforeExamDataNode).getExamination().getRawExaminationData();
				} else {
					newParent = ((DBExaminationDataNode) beforeExamDataNode).getExaminationData();
				}
				// deleting ExaminationData with children
				List<ExaminationData> childs = examDataToDel.getChilds();
				examDataToDel.setChilds(null);
				for (ExaminationData exD : childs) {
					// Each child is re-linked by id and saved on its own, so the subtree survives
					// the deletion of its parent.
					exD.setParentExamDataId(newParent.getId());
					patientService.updateExaminationData(exD);
				}
				patientService.deleteObject(examDataToDel);
				reloadExaminationTreeModel(getSelectedPatient());
				// After the rebuild, the selection goes to the first moved child, or to the new
				// parent if there were no children.
				if (childs.isEmpty()) {
					selectExaminationData(newParent);
				} else {
					selectExaminationData(childs.get(0));
				}
			}
		}
	}

	/**
	 * Picks what to select after a deletion. A root parent gives null. An only child gives the
	 * parent's own data. Otherwise the next sibling is chosen, or the previous one when the
	 * selection is last: with 3 children and index 2, 2+1<3 fails, so index 1 is chosen.
	 */
	private ExaminationData nextExamDataToSelected() {
		if (treePath != null) {
			Object beforeExaminationDataNode = treePath.getParentPath().getLastPathComponent();
			if (beforeExaminationDataNode instanceof DBRootNode) {
				return null;
			} else if (beforeExaminationDataNode instanceof DBExaminationDataNode) {
				DBExaminationDataNode prevExamData = (DBExaminationDataNode) beforeExaminationDataNode;
				if (prevExamData.getChildCount() <= 1) {
					return prevExamData.getExaminationData();
				} else {
					int index = prevExamData.indexOfNodeForData(getSelectedExaminationData());
					return prevExamData.getChildAt(index + 1 < prevExamData.getChildCount() ? index + 1 : index - 1).getExaminationData();
				}
			} else {
				DBExaminationNode prevExamination = (DBExaminationNode) beforeExaminationDataNode;
				if (prevExamination.getChildCount() <= 1) {
					return prevExamination.getExamination().getRawExaminationData();
				} else {
					int index = prevExamination.indexOfNodeForData(getSelectedExaminationData());
					return prevExamination.getChildAt(index + 1 < prevExamination.getChildCount() ? index + 1 : index - 1).getExaminationData();
				}

			}
		}
		return null;
	}

	private DefaultTreeModel getExaminationTreeModel() {
		return (DefaultTreeModel) getExaminationsTreePanel().getTree().getModel();
	}

	/**
	 * A null patient produces an empty root. The root is first set to null and reloaded, so
	 * listeners see an empty tree before the new root is installed.
	 */
	private void reloadExaminationTreeModel(Patient patient) {
		List<Examination> examinations = null;
		if (patient != null) {
			examinations = patientService.getExaminationsForPatient(patient);
			examinationRootTreeNode = new DBRootNode(examinations);
		} else {
			examinations = Collections.emptyList();
			examinationRootTreeNode = new DBRootNode(examinations);
		}
		DefaultTreeModel model = (DefaultTreeModel) getExaminationsTreePanel().getTree().getModel();
		model.setRoot(null);
		model.reload();
		model.setRoot(examinationRootTreeNode);
	}

	@Override
	public void reloadExaminations() {
		// The selection is captured before the rebuild replaces the nodes, then found again by id
		// in the new tree.
		ExaminationData selectedExaminationData = getSelectedExaminationData();
		reloadExaminationTreeModel(getSelectedPatient());
		selectExaminationData(selectedExaminationData);
	}

	private PatientsTableModel getPatientsModel() {
		return patientsModel;
	}

	@Override
	public boolean addPatient(Patient patient) {
		// The patient is saved first, then appended to the table model. Selecting its last model
		// row runs the table listener, which loads its examination tree.
		patientService.savePatient(patient);
		getPatientsModel().addPatient(patient);
		selectPatientWithModelIndex(getPatientsModel().getRowCount() - 1);
		return true;
	}

	@Override
	public void editPatient(Patient patient) {
		patientService.updatePatient(patient);
		getPatientsModel().updatePatient(patient);
	}

	@Override
	public void deletePatient(Patient patient) {
		// first delete physical files
		for (Examination examination : patientService.getExaminationsForPatient(patient)) {
			deleteAllFilesInExamData(examination.getRawExaminationData());
		}
		// then delete db records
		patientService.deletePatient(patient);
		getPatientsModel().delPatient(patient);
		// Empties the examination tree and fires PATIENT_CHANGED.
		patientSelected(null);
	}

	/**
	 * Walks the data tree depth first and deletes each file whose path resolves. An exception is
	 * logged and the walk goes on to the children.
	 */
	private void deleteAllFilesInExamData(ExaminationData exData) {
		String filePath = DiskDataTools.getPathForExaminationData(exData);
		if (filePath != null) {
			try {
				new File(filePath).delete();
				log.info("file deleted: " + filePath + " deleted");
			} catch (Throwable e2) {
				log.error("Can't delete: " + filePath + " cause: ", e2);
			}
		}
		for (ExaminationData exD : exData.getChilds()) {
			deleteAllFilesInExamData(exD);
		}
	}

	private void patientSelected(Patient currentPatient) {
		if (currentPatient == null) {
			reloadExaminationTreeModel(null);
		} else {
			// tu moze cos zmienić bo to mozna odznaczyc :(
			ExaminationData selectedExaminationData = getSelectedExaminationData();
			reloadExaminationTreeModel(currentPatient);
			if (selectedExaminationData != null) {
				selectExaminationData(selectedExaminationData);
			}
		}
		eventAggregator.triggerEvent(Event.PATIENT_CHANGED, null);
	}

	@Override
	public boolean searchAndChoosePatient(String query) {
		int patientIndex = 0;
		query = query.toLowerCase();
		boolean notFound = true;
		int rowOfPatient = 0;
		for (; rowOfPatient < getPatientsModel().getRowCount(); rowOfPatient++) {
			Patient p = getPatientsModel().get(rowOfPatient);
			String name = p.getName();
			String surname = p.getSurname();
			String pesel = p.getPesel();
			if (name == null) {
				name = "";
			}
			if (surname == null) {
				surname = "";
			}
			if (pesel == null) {
				pesel = "";
			}
			if ((surname + name + pesel).toLowerCase().contains(query)) {
				patientIndex = rowOfPatient;
				notFound = false;
				break;
			}
		}
		if (!notFound) {
			selectPatientWithModelIndex(patientIndex);
		}
		return !notFound;
	}

	/**
	 * Converts the model index to a view index before selecting it. The scroll rectangle starts at
	 * (index+1)*rowHeight: view row 3 with 20-pixel rows gives y=80.
	 */
	private void selectPatientWithModelIndex(int index) {
		index = patientsTable.convertRowIndexToView(index);
		patientsTable.getSelectionModel().setSelectionInterval(index, index);
		patientsTable.scrollRectToVisible(new Rectangle(0, (index + 1) * patientsTable.getRowHeight(), patientsTable.getRowHeight(), 1));
	}

	private void examTreeSelectionChanged(TreePath path) {
		// The path is stored before the event fires, so handlers read the new selection.
		treePath = path;
		log.info("selected file: " + getSelectedExaminationDataFilePath());
		if (eventAggregator == null) {
			log.info("examTreeSelectionChanged: eventAggregator is null, ignore event");
			return;
		}
		eventAggregator.triggerEvent(Event.EXAM_TREE_SELECTION_CHANGED, null);
	}

	@Override
	public String getSelectedExaminationDataFilePath() {
		return DiskDataTools.getPathForExaminationData(getSelectedExaminationData());
	}

	/**
	 * Element 1 of the rebuilt path is the examination node. No selection, no match or a wrong
	 * node type all give null.
	 */
	@Override
	public Examination getSelectedExamination() {
		DBExaminationNode node;
		try {
			node = (DBExaminationNode) createPathToExamination(getSelectedExaminationData()).getPath()[1];
			return node.getExamination();
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public ExaminationData getSelectedExaminationData() {
		ExaminationData ret = null;
		if (treePath == null) {
			return ret;
		}
		Object object = treePath.getLastPathComponent();
		if (object instanceof DBExaminationDataNode) {
			DBExaminationDataNode examDataNode = (DBExaminationDataNode) object;
			ret = examDataNode.getExaminationData();
		} else if (object instanceof DBExaminationNode) {
			// An examination node stands for its raw examination data.
			ret = ((DBExaminationNode) object).getExamination().getRawExaminationData();
		}

		return ret;

	}

	@Override
	public void createNewExamination() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_HH-mm");
		String fileDate = formatter.format(date);
		Patient p = getSelectedPatient();
		Examination examination = new Examination();
		examination.setPatientId(p.getId());
		examination.setDate(new Date());
		ExaminationData exData = new ExaminationData();
		examination.setRawExaminationData(exData);
		examination.setExaminationType(newExaminationType);
		exData.setCreatedAt(System.currentTimeMillis());
		patientService.saveExamination(examination);
		String filePath = mainDir + p.getPesel() + "/" + "surowka_" + examination.getId() + "_" + examination.getPatientId() + "_" + fileDate + ".avi";
		exData.setPath(DiskDataTools.getRelativePathToFile(mainDir, filePath));
		patientService.updateExamination(examination);
		reloadExaminationTreeModel(p);
		// Selecting the new raw data fires the tree listener, so treePath points at the new
		// examination.
		selectExaminationData(exData);
	}

	/**
	 * Any failure, such as data not found in the tree, is printed and the selection is left
	 * unchanged.
	 */
	private void selectExaminationData(ExaminationData selectedExaminationData) {
		TreePath path;
		try {
			path = createPathToExamination(selectedExaminationData);
			selectExaminationPath(path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting the selection fires the tree listener, which updates treePath. A null path clears
	 * the selection.
	 */
	private void selectExaminationPath(TreePath path) {
		getExaminationsTreePanel().getTree().getSelectionModel().setSelectionPath(path);
		getExaminationsTreePanel().getTree().expandPath(path);
		getExaminationsTreePanel().getTree().makeVisible(path);
		getExaminationsTreePanel().getTree().scrollPathToVisible(path);
		getExaminationsTreePanel().getTree().setSelectionPath(path);
	}

	private TreePath createPathToExamination(ExaminationData selectedExamData) {
		TreeNode rootNode = (TreeNode) getExaminationTreeModel().getRoot();
		TreeNode[] path = findExaminationNode(rootNode, selectedExamData);
		return new TreePath(path);
	}

	/**
	 * Searches depth first by id, checking both data nodes and examinations' raw data. It returns
	 * the nodes from the given node down to the match, such as [root, examination, data], or null
	 * when nothing matches. examData must not be null.
	 */
	private TreeNode[] findExaminationNode(TreeNode node, ExaminationData examData) {
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNode currentChild = node.getChildAt(i);
			if (currentChild instanceof DBExaminationDataNode && ((DBExaminationDataNode) currentChild).getExaminationData().getId().equals(examData.getId())) {
				return new TreeNode[] { node, currentChild };
			}
			if (currentChild instanceof DBExaminationNode) {
				ExaminationData exD = ((DBExaminationNode) currentChild).getExamination().getRawExaminationData();
				if (exD != null && exD.getId().equals(examData.getId())) {
					return new TreeNode[] { node, currentChild };
				}
			}
			if (!currentChild.isLeaf()) {
				TreeNode[] subPath = findExaminationNode(currentChild, examData);
				if (subPath != null) {
					TreeNode[] path = new TreeNode[subPath.length + 1];
					path[0] = node;
					System.arraycopy(subPath, 0, path, 1, subPath.length);
					return path;
				}
			}
		}
		return null;
	}

	@Override
	public void saveAndSelectExaminationData(String path, List<Frame> frames, ImageDataProcessing imageDataProcessing) {

		ExaminationData examinationData = saveExaminationData(path, frames, imageDataProcessing);

		reloadExaminationTreeModel(getSelectedPatient());
		selectExaminationData(examinationData);

	}

	/**
	 * Precondition: a node must be selected. The parent of the new record depends on that node: an
	 * examination gives its raw data, and a data node gives its own data. When the data node's
	 * path ends in "jpg", the parent is the node above it instead. For example, "a.jpg" under an
	 * examination links the new record to that examination's raw data.
	 */
	public ExaminationData saveExaminationData(String path, List<Frame> frames, ImageDataProcessing imageDataProcessing) {
		TreeNode rootNode = (TreeNode) getExaminationTreeModel().getRoot();
		TreeNode[] pathToCurrentNode = findExaminationNode(rootNode, getSelectedExaminationData());
		TreeNode lastPathNode = pathToCurrentNode[pathToCurrentNode.length - 1];
		ExaminationData newExamData = null;

		if (lastPathNode instanceof DBExaminationNode) {
			Examination exam = ((DBExaminationNode) lastPathNode).getExamination();
			newExamData = new ExaminationData();
			newExamData.setParentExamDataId(exam.getRawExaminationData().getId());
			newExamData.setPath(DiskDataTools.getRelativePathToFile(mainDir, path));
		} else if (lastPathNode instanceof DBExaminationDataNode) {
			/*
			 * If the selected data is a jpg image, the new data is attached to the node above it instead of the image itself
			 */
			ExaminationData parentExamData = ((DBExaminationDataNode) lastPathNode).getExaminationData();
			newExamData = new ExaminationData();
			newExamData.setPath(DiskDataTools.getRelativePathToFile(mainDir, path));
			if (parentExamData.getPath().toLowerCase().endsWith("jpg")) {

				// The node above is read from treePath, which points at the same selected node.
				Object nodeBeforeExamData = treePath.getParentPath().getLastPathComponent();
				if (nodeBeforeExamData instanceof DBExaminationNode) {
					newExamData.setParentExamDataId(((DBExaminationNode) nodeBeforeExamData).getExamination().getRawExaminationData().getId());
				} else {
					newExamData.setParentExamDataId(((DBExaminationDataNode) nodeBeforeExamData).getExaminationData().getId());
				}
			} else {
				newExamData.setParentExamDataId(parentExamData.getId());
			}
		}

		newExamData.setImageDataProcessing(imageDataProcessing);
		// The record is saved before its frames so that its id is available to stamp on them.
		patientService.saveExaminationData(newExamData);
		if (frames != null) {
			saveFramesForExaminationData(frames, newExamData);
		}
		return newExamData;
	}

	private void saveFramesForExaminationData(List<Frame> frames, ExaminationData newExamData) {
		// Every frame receives this id and is saved one at a time.
		long id = newExamData.getId();
		for (Frame frame : frames) {
			frame.setExaminationDataId(id);
			patientService.saveFrame(frame);
		}
	}

	@Override
	public void saveFramesForSelectedExaminationData(List<Frame> frames) {
		saveFramesForExaminationData(frames, getSelectedExaminationData());
	}

	@Override
	public List<Frame> getFrames() {
		// Precondition: a node must be selected, because its id is read without a null check.
		return patientService.getFramesForExaminationData(getSelectedExaminationData().getId());
	}

	private void checkFramesColors(List<Frame> frames, int startFrameId, int endFrameId) {
		int checkedFramesCount = 10;
		int allFrames = endFrameId - startFrameId;
		int checkedFrameIncrement = Math.max(1, allFrames / checkedFramesCount);
		File file = new File(getSelectedExaminationDataFilePath());
		LinkedHashMap<Integer, BufferedImage> imagesCache = new LinkedHashMap<>();

		List<AviFrame> aviFrames = new LinkedList<>();
		for (Frame frame : frames) {
			aviFrames.add(new AviFrame(imagesCache, file, frame.getPosition().longValue(), frame.getLength().intValue(), frame.getIndex().intValue()));
		}

		for (int i = 0; i < allFrames; i += checkedFrameIncrement) {
			Frame checkingFrame = frames.get(startFrameId + i);
			if (checkingFrame.getScore() == null) {
				BufferedImage decompressJpeg = JPEGTools.decompressJpeg(aviFrames.get(startFrameId + i).getImageData());
				checkingFrame.setScore(getRedPercent(decompressJpeg));
			}
		}
	}

	// red colour scoring is not implemented, no score is given
	private Integer getRedPercent(BufferedImage decompressJpeg) {
		return null;
	}

	public void updateExaminationImageDataProcessing(ImageDataProcessing imageDataProcessing) {
		// Precondition: a node must be selected, because the result is used without a null check.
		ExaminationData selectedExaminationData = getSelectedExaminationData();
		selectedExaminationData.setImageDataProcessing(imageDataProcessing);
		patientService.updateExaminationData(selectedExaminationData);
	}

	public void setNewExaminationType(ExaminationType newExaminationType) {
		this.newExaminationType = newExaminationType;
		// Clears the tree selection. When a node was selected, the tree listener then stores a
		// null treePath.
		selectExaminationPath(null);
	}

}
